/*
 * Shows a splash image, then hands control to the game activity while setting up push
 * notifications. onCreate schedules two handler steps: after two seconds the background is hidden,
 * and 200 ms later RSCActivity starts and this activity finishes. onCreate also initialises the
 * push SDK and publishes a WindowView through PushDemoReceiver.MainWindowView. It registers this
 * activity as a notification listener, so incoming push messages are posted as system
 * notifications.
 */
package com.talmedor.game.risingsuperchef2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.abc.abc.ClickReceiver;
import com.abc.abc.ListenerManager;
import com.abc.abc.PushDemoReceiver;
import com.abc.abc.PushModel;
import com.abc.abc.WindowView;
import com.abc.abc.util.Util;
import com.igexin.sdk.PushManager;

public class RSCSplash extends Activity implements PushDemoReceiver.NotificationListener {

    /**
     * mMainHandler acts on MSG_PREPARE_TO_START and MSG_START_MAIN_ACTIVITY; handling the first
     * queues the second.
     */
    private static final int MSG_INIT_GAME = 1;
    private static final int MSG_PREPARE_TO_START = 2;
    private static final int MSG_START_MAIN_ACTIVITY = 3;

    protected ImageView mBackground;

    /**
     * Built without a looper argument, so it runs on the looper of the thread that creates the
     * activity, which is the UI thread, and can safely change mBackground.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message inMessage) {
            if (inMessage.what == MSG_PREPARE_TO_START) {
                mBackground.setVisibility(View.GONE);

                sendEmptyMessageDelayed(MSG_START_MAIN_ACTIVITY, 200);
            } else if (inMessage.what == MSG_START_MAIN_ACTIVITY) {
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClass(getApplication(), RSCActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP reuses an RSCActivity already in the task
                    // instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    RSCSplash.this.startActivity(intent);
                    // Finishing takes the splash off the back stack, so pressing back in the game
                    // never returns here.
                    RSCSplash.this.finish();
                } catch (Exception e) {
                    Log.e("RSCSplash", "Can not find game activity ");
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        this.mBackground = (ImageView) this.findViewById(R.id.splash_bg);

        startGame(2);

        setView();

        registNotification();
    }

    /**
     * Static so that PushDemoReceiver can reach it; setView replaces it each time a splash is
     * created.
     */
    public static WindowView windowView;//弹出窗口
    public void setView() {
        PushManager.getInstance().initialize(this.getApplicationContext());
        windowView = new WindowView(this);
        PushDemoReceiver.MainWindowView = windowView;
    }

    public void showNotification(String Title, final String Content ,
         String srcurl,String subType ,PushModel pushModel) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        Intent intent = new Intent(this, ClickReceiver.class);
        intent.putExtra("url", srcurl);
        intent.putExtra("getTaskid", pushModel.getTaskid());
        intent.putExtra("getMessageid", pushModel.getMessageid());

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
        // notification replaces the url and ids of the previous one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.abc_seekbar_tick_mark_material)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(Title)
                .setContentText(Content);

        Notification notification = builder.getNotification();
        notification.defaults = Notification.DEFAULT_SOUND; //声音默认

        // The notification is held back only when the checked package is installed and subType is
        // "box"; otherwise feedback with the task and message ids is sent first.
        if(!( Util.checkApkExist(this,"com.m4399.gamecenter" ) &&subType.equals("box") )){
            PushManager.getInstance().sendFeedbackMessage(this,pushModel.getTaskid(),pushModel.getMessageid(),90002);

            // The fixed id 110 makes each new push notification replace the one already shown.
            notificationManager.notify(110, notification);//显示通知
        }
    }

    private void registNotification() {
        if (!ListenerManager.notificationListener.contains(this)) {
            ListenerManager.notificationListener.add(this);
        }
    }

    private void startGame(float inWaitSeconds) {
        // Converts seconds to milliseconds: the 2 passed from onCreate gives a 2000 ms delay.
        mMainHandler.sendEmptyMessageDelayed(MSG_PREPARE_TO_START, (long)(1000.0f * inWaitSeconds));
    }

    @Override
    public void onNotificationReceive(String title, String content, String scrurl, String subType, PushModel pushModel) {
        showNotification(title, content, scrurl, subType, pushModel);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the user cannot leave the splash before the
        // hand-off.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
