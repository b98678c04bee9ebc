/*
 * Stand-in for the Facebook SDK's login manager. Login goes through the Facebook screen
 * (FacebookActivity) under the login request code; RESULT_OK makes the current token, with the
 * permissions granted so far and those asked for, for the local graph's "me", and its profile.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
    private static LoginManager sInstance;

    private final List<String> mAskedPermissions = new ArrayList<>();

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).registerCallback(FacebookSdk.LOGIN_REQUEST_CODE,
                new CallbackManager.ResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, android.content.Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            FacebookActivity.logIn(mAskedPermissions);
                            // This result is empty; the SDK's holds the new token and permission
                            // sets.
                            callback.onSuccess(new LoginResult());
                        } else {
                            callback.onCancel();
                        }
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Permissions are not checked by kind; the SDK throws FacebookException when a read login asks
     * for publish permissions or the reverse.
     */
    private void logIn(Activity activity, Collection<String> permissions) {
        mAskedPermissions.clear();
        mAskedPermissions.addAll(permissions);
        FacebookActivity.start(activity, FacebookSdk.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
