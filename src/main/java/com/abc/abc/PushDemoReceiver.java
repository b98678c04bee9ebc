package com.abc.abc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the messages that the push SDK hands over: the extras taskid and messageid, and the
 * payload, a JSON object with title, content, url and subType. Every listener in ListenerManager
 * is told of each message.
 */
public class PushDemoReceiver extends BroadcastReceiver {

    public interface NotificationListener {
        void onNotificationReceive(String title, String content, String scrurl, String subType, PushModel pushModel);
    }

    public static WindowView MainWindowView;

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] payload = intent.getByteArrayExtra("payload");
        if (payload == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject(new String(payload, "UTF-8"));
            PushModel pushModel = new PushModel(intent.getStringExtra("taskid"), intent.getStringExtra("messageid"));
            for (NotificationListener listener : ListenerManager.notificationListener) {
                listener.onNotificationReceive(message.optString("title"), message.optString("content"),
                        message.optString("url"), message.optString("subType"), pushModel);
            }
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            Log.e("PushDemoReceiver", "Bad push payload", e);
        }
    }
}
