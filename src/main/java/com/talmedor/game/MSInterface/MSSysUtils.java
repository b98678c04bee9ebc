/*
 * Bridges native game code to Android features: alert dialogs, a locale check, scheduled local
 * notifications, store and web pages, the package version, file and directory helpers, and random
 * UUIDs. Dialogs are built on the main thread through a Handler on the main looper, and each
 * answer is posted back to the GL thread as the native onAlertClick. Calls that launch activities
 * hop to the UI thread with runOnUiThread; the remaining calls run on the calling thread.
 */
package com.talmedor.game.MSInterface;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MSSysUtils {

    /**
     * Message code the alert handler acts on; other codes are ignored.
     */
    private static final int SHOW_DIALOG = 1;

    private Cocos2dxActivity mAct;
    /**
     * Bound to the main looper, so dialogs are created on the UI thread whatever thread showAlert
     * runs on.
     */
    private Handler mAlertHandler;

    /**
     * Dialog texts carried in Message.obj from showAlert to the handler. A null cancelStr means
     * the dialog gets no negative button.
     */
    private class AlertDlgConfig {
        public String title;
        public String msg;
        public String yesStr;
        public String cancelStr;
    }

    public MSSysUtils() {
        mAct = (Cocos2dxActivity) Cocos2dxActivity.getContext();

        initAlertHandler();
    }

    /**
     * Must run before showAlert, which the constructor ensures.
     */
    protected void initAlertHandler()
    {
        mAlertHandler = new Handler(mAct.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOW_DIALOG:
                        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mAct);
                        AlertDlgConfig cfg = (AlertDlgConfig) msg.obj;

                        dlgBuilder.setTitle(cfg.title);
                        dlgBuilder.setMessage(cfg.msg);

                        dlgBuilder.setPositiveButton(cfg.yesStr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dialog clicks arrive on the UI thread, so the answer is moved to
                                // the GL thread before the native call.
                                mAct.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onAlertClick(true);
                                    }
                                });
                            }
                        });

                        if (cfg.cancelStr != null) {
                            dlgBuilder.setNegativeButton(cfg.cancelStr, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mAct.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onAlertClick(false);
                                        }
                                    });
                                }
                            });
                        }

                        // Back or a touch outside cancels the dialog, which answers false.
                        dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mAct.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onAlertClick(false);
                                    }
                                });
                            }
                        });

                        AlertDialog alert = dlgBuilder.create();
                        alert.show();
                        break;
                }
            }
        };
    }

    /**
     * Gets true for the positive button, and false for the negative button or a cancel.
     */
    protected native void onAlertClick(boolean confirmed);

    /**
     * Callable from any thread. obtainMessage takes a pooled Message that targets mAlertHandler,
     * and sendToTarget queues it for the main looper.
     */
    public void showAlert(String title, String contentMsg, String yesStr, String cancelStr) {
        Message msg = mAlertHandler.obtainMessage();
        msg.what =  SHOW_DIALOG;

        AlertDlgConfig cfg = new AlertDlgConfig();
        cfg.title = title;
        cfg.msg = contentMsg;
        cfg.yesStr = yesStr;
        cfg.cancelStr = cancelStr;

        msg.obj = cfg;

        msg.sendToTarget();
    }

    /**
     * True only for the Chinese language with a Taiwan or Hong Kong country: zh_TW and zh_HK give
     * true, while zh_CN and en_TW give false. The country is lowercased, so "TW" matches.
     */
    public boolean isHant() {
        boolean ret = false;

        Locale l = Locale.getDefault();

        String language = l.getLanguage();
        String country  = l.getCountry().toLowerCase();

        if("zh".equals(language)) {
            if("tw".equals(country) || "hk".equals(country)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Schedules MSNotificationService to start inSeconds from now, with the message, the key and
     * the activity class name as extras. The request code is key.hashCode(), so scheduling the
     * same key again reuses the PendingIntent, replaces its extras through FLAG_UPDATE_CURRENT and
     * replaces the earlier alarm.
     */
    public void scheduleNotification(String msg, String key, long inSeconds) {

        Intent notificationIntent = new Intent(mAct, MSNotificationService.class);
        notificationIntent.putExtra("msg", msg);
        notificationIntent.putExtra("key", key);
        notificationIntent.putExtra("className", mAct.getClass().getName());

        PendingIntent pendingIntent = PendingIntent.getService(mAct, key.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mAct.getSystemService(Context.ALARM_SERVICE);

        Calendar alarmStartTime = Calendar.getInstance();
        // inSeconds is narrowed to int. RTC uses wall-clock time and does not wake a sleeping
        // device.
        alarmStartTime.add(Calendar.SECOND, (int)inSeconds);

        alarmManager.set(AlarmManager.RTC, alarmStartTime.getTimeInMillis(), pendingIntent);
    }

    public void cancelNotification(String key) {
        // Extras can be left out because PendingIntent matching ignores them; the same service and
        // request code find the scheduled one.
        Intent notificationIntent = new Intent(mAct, MSNotificationService.class);
        PendingIntent pendingIntent = PendingIntent.getService(mAct, key.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mAct.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        NotificationManager nm = (NotificationManager) mAct.getSystemService(Context.NOTIFICATION_SERVICE);
        // Also removes any shown notification whose id is key.hashCode().
        nm.cancel(key.hashCode());
    }

    /**
     * Opens the store page for this package, built from the package name, on the UI thread.
     */
    public void rateMe() {
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                String prefix = "https://play.google.com/store/apps/details?id=";
                String uriStr = prefix + mAct.getPackageName();
                Uri u = Uri.parse(uriStr);
                Intent i = new Intent(Intent.ACTION_VIEW,u);
                mAct.startActivity(i);
            }
        });
    }

    public String getVersion() {
        // Returned if the package lookup throws.
        String version = "1.0.0";
        try {
            PackageManager manager = mAct.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mAct.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    public void openWebView(String url)
    {
        final String web_url = url;
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(mAct, MSWebViewActivity.class);
                intent.putExtra("url", web_url);
                mAct.startActivity(intent);
            }
        });
   }

    /**
     * Deletes children depth-first before the entry itself, because a directory must be empty
     * before it can be deleted.
     */
    protected void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    public void createDirectory(String dir) {
        File fd = new File(dir);
        if (!fd.exists()) {
            fd.mkdirs();
        }
    }

    public void clearDirectory(String path) {
        File fd = new File(path);
        if (fd.exists()) {
            deleteRecursive(fd);
        }
    }

    public boolean isFileExist(String path) {
        File fd = new File(path);
        return fd.exists();
    }

    /**
     * True when the file is absent or was deleted; false only when the delete fails.
     */
    public boolean removeFile(String path) {
        File fd = new File(path);
        if (fd.exists()) {
            return fd.delete();
        }

        return true;
    }

    /**
     * A null or empty id does nothing.
     */
    public void openAppInStore(String appId) {
        if(appId != null && appId.length() > 0) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    String uriStr = "market://details?id=" + appId;
                    Uri u = Uri.parse(uriStr);
                    Intent i = new Intent(Intent.ACTION_VIEW,u);
                    mAct.startActivity(i);
                }
            });
        }
    }

    /**
     * Random version 4 UUID in its standard 36-character string form.
     */
    public String generateRandomUUID() {
        return UUID.randomUUID().toString();
    }
}
