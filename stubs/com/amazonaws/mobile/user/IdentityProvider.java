/*
 * Stand-in for the AWS Mobile Hub identity provider: a sign-in (here Facebook) that Cognito turns
 * into an identity.
 */
package com.amazonaws.mobile.user;

public interface IdentityProvider {
    String getDisplayName();

    boolean isUserSignedIn();

    /** The provider's own id of the signed-in user. */
    String getUserId();

    void signOut();
}
