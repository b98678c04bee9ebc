package com.abc.abc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.igexin.sdk.PushManager;

/**
 * Opened when a push notification is tapped: it reports the click to the push service, opens the
 * message's url (or the game when there is none) and finishes.
 */
public class ClickReceiver extends Activity {
    // Feedback action for a tapped notification; 90002 reports one shown.
    private static final int FEEDBACK_CLICKED = 90003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        PushManager.getInstance().sendFeedbackMessage(this, intent.getStringExtra("getTaskid"),
                intent.getStringExtra("getMessageid"), FEEDBACK_CLICKED);

        String url = intent.getStringExtra("url");
        Intent open = (url == null || url.isEmpty())
                ? getPackageManager().getLaunchIntentForPackage(getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (open != null) {
            startActivity(open);
        }
        finish();
    }
}
