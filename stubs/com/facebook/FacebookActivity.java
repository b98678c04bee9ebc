/*
 * Stand-in for the Facebook SDK's screens (login, dialogs): nothing is shown, and the answer goes
 * back as an activity result under the Facebook request code it was started with; RESULT_OK
 * accepts.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class FacebookActivity extends Activity {
    public static void start(Activity from, int requestCode) {
        from.startActivityForResult(new Intent(from, FacebookActivity.class), requestCode);
    }

    /**
     * An accepted login: the current token, with the permissions granted so far and those asked
     * for, and the profile, both for the local graph's "me".
     */
    public static void logIn(Collection<String> askedPermissions) {
        JSONObject me = LocalGraph.get().me();
        Set<String> permissions = new HashSet<>(askedPermissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && !current.isExpired()) {
            permissions.addAll(current.getPermissions());
        }
        AccessToken token = new AccessToken(me.optString("id"), permissions,
                new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(me.optString("id"), me.optString("name")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
