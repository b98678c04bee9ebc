/*
 * Stand-in for the AWS Mobile Hub identity manager (Cognito sign-in is not rebuilt). Signing in
 * with a provider succeeds while the provider is signed in, and gives an identity id that stays
 * the same for the same provider user; the results handler and the sign-in listeners are told.
 */
package com.amazonaws.mobile.user;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Derives the identity id locally, as a name-based UUID of provider name and provider user id
 * behind a fixed region prefix, where the real manager gets it from Cognito.
 */
public class IdentityManager {
    public interface SignInStateChangeListener {
        void onUserSignedIn();

        void onUserSignedOut();
    }

    public interface SignInResultsHandler {
        void onSuccess(IdentityProvider provider);

        void onCancel(IdentityProvider provider);

        void onError(IdentityProvider provider, Exception ex);
    }

    public interface IdentityHandler {
        void handleIdentityID(String identityId);

        void handleError(Exception exception);
    }

    private final List<SignInStateChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private SignInResultsHandler mResultsHandler;
    private IdentityProvider mProvider;
    private volatile String mIdentityId;

    public void addSignInStateChangeListener(SignInStateChangeListener listener) {
        mListeners.add(listener);
    }

    public void setResultsHandler(SignInResultsHandler handler) {
        mResultsHandler = handler;
    }

    public void loginWithProvider(IdentityProvider provider) {
        if (!provider.isUserSignedIn()) {
            mResultsHandler.onError(provider, new IllegalStateException("Not signed in to " + provider.getDisplayName()));
            return;
        }
        mProvider = provider;
        String login = provider.getDisplayName() + ":" + provider.getUserId();
        mIdentityId = "us-east-1:" + UUID.nameUUIDFromBytes(login.getBytes(StandardCharsets.UTF_8));
        mResultsHandler.onSuccess(provider);
        for (SignInStateChangeListener listener : mListeners) {
            listener.onUserSignedIn();
        }
    }

    public boolean isUserSignedIn() {
        return mIdentityId != null;
    }

    public String getCachedUserID() {
        return mIdentityId;
    }

    public void getUserID(IdentityHandler handler) {
        String identityId = mIdentityId;
        if (identityId == null) {
            handler.handleError(new IllegalStateException("No identity: not signed in"));
        } else {
            handler.handleIdentityID(identityId);
        }
    }

    public void signOut() {
        if (mProvider != null) {
            mProvider.signOut();
        }
        mProvider = null;
        mIdentityId = null;
        for (SignInStateChangeListener listener : mListeners) {
            listener.onUserSignedOut();
        }
    }
}
