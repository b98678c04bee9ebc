/*
 * Stand-in for the AWS Mobile Hub Facebook sign-in provider: signed in while the Facebook token
 * is valid; signing out logs out of Facebook.
 */
package com.amazonaws.mobile.user.signin;

import android.content.Context;

import com.amazonaws.mobile.user.IdentityProvider;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

public class FacebookSignInProvider implements IdentityProvider {
    public FacebookSignInProvider(Context context) {
    }

    @Override
    public String getDisplayName() {
        return "Facebook";
    }

    @Override
    public boolean isUserSignedIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    @Override
    public String getUserId() {
        return AccessToken.getCurrentAccessToken().getUserId();
    }

    @Override
    public void signOut() {
        LoginManager.getInstance().logOut();
    }
}
