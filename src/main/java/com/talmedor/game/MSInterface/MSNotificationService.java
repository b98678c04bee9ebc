/*
 * Posts a system notification for each Intent carrying msg, key and className extras, running on
 * the IntentService's worker thread. Tapping the notification opens the activity named by
 * className, and the key decides which earlier notification a new one replaces.
 */
package com.talmedor.game.MSInterface;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.talmedor.game.risingsuperchef2.R;

public class MSNotificationService extends IntentService {
    public MSNotificationService() {
        super("MSNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String msg = intent.getStringExtra("msg");
        String key = intent.getStringExtra("key");
        String className = intent.getStringExtra("className");

        // A missing extra ends the work with no notification.
        if (msg == null || key == null || className == null) {
            return;
        }

        try {
            Intent notificationIntent = new Intent(MSNotificationService.this, Class.forName(className));
            // SINGLE_TOP with CLEAR_TOP reuses a running instance of the activity and clears
            // activities above it instead of stacking a new copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code msg.hashCode() gives each distinct message its own PendingIntent;
            // FLAG_UPDATE_CURRENT refreshes one that already exists for the same code.
            PendingIntent contentIntent = PendingIntent.getActivity(MSNotificationService.this, msg.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(MSNotificationService.this);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(msg);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(contentIntent);
            // Turns on every default: sound, vibration and lights.
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
            // The notification id is key.hashCode(), so a new message under the same key replaces
            // the one already shown.
            nm.notify(key.hashCode(), builder.build());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        }

    }
}
