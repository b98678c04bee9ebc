/*
 * Stand-in for Firebase Analytics (not served from a registry here): it keeps the user id and logs
 * each event it is given, with its fields, under the tag "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private String mUserId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setUserId(String userId) {
        mUserId = userId;
        Log.i(TAG, "setUserId " + userId);
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> fields = new TreeMap<>();
        for (String key : params.keySet()) {
            fields.put(key, params.get(key));
        }
        Log.i(TAG, "logEvent " + name + " " + fields + " user=" + mUserId);
    }
}
