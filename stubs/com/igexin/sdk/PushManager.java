/*
 * Stand-in for the Getui push SDK's manager (the push service is not rebuilt): it starts nothing
 * and logs the feedback it is sent. Messages reach the app's receiver (PushDemoReceiver) as the
 * push service would hand them over.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager sInstance = new PushManager();

    public static PushManager getInstance() {
        return sInstance;
    }

    public void initialize(Context context) {
        Log.i("PushManager", "initialize " + context.getPackageName());
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.i("PushManager", "feedback " + taskId + " " + messageId + " " + actionId);
        return true;
    }
}
