/*
 * Checks MSSysUtils against a Robolectric Cocos2dxActivity that is built fresh before each test,
 * together with a new MSSysUtils. The tests cover alert dialogs and the thread their answers
 * arrive on, isHant across Chinese locales, notifications scheduled through AlarmManager and
 * posted by MSNotificationService, store and web-page intents, and the file helpers.
 * ShadowSysUtils replaces the native onAlertClick so each answer is recorded together with the
 * name of the thread it ran on. tearDown restores the default locale that one test changes.
 */
package com.talmedor.game.MSInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.talmedor.game.GLThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MSSysUtilsTest.ShadowSysUtils.class)
public class MSSysUtilsTest {

    /**
     * A plain list, guarded by synchronizing on itself in the shadow and cleared in setUp.
     */
    static final List<String> alertClicks = new ArrayList<>();

    @Implements(className = "com.talmedor.game.MSInterface.MSSysUtils")
    public static class ShadowSysUtils {
        @Implementation
        protected void onAlertClick(boolean confirmed) {
            synchronized (alertClicks) {
                // Entries read as answer@thread, for example true@GLThread.
                alertClicks.add(confirmed + "@" + Thread.currentThread().getName());
            }
        }
    }

    private Cocos2dxActivity activity;
    private MSSysUtils utils;
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void setUp() {
        alertClicks.clear();
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        utils = new MSSysUtils();
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    private AlertDialog showAlert(String cancel) {
        // The dialog is read back only after GLThread.settle, so the latest dialog is the one this
        // call opened.
        utils.showAlert("title", "message", "yes", cancel);
        GLThread.settle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void alertAnswersReachTheGameOnTheGLThread() {
        // The positive button answers true and the negative button answers false, and both answers
        // are recorded on the thread named GLThread.
        showAlert("cancel").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GLThread.settle();
        showAlert("cancel").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GLThread.settle();
        assertEquals(List.of("true@GLThread", "false@GLThread"), alertClicks);

        // With a null cancel label the dialog shows no negative button.
        AlertDialog single = showAlert(null);
        assertEquals("message", shadowOf(single).getMessage());
        assertNotEquals(View.VISIBLE, single.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Back cancels the dialog, which answers false.
        single.cancel();
        GLThread.settle();
        assertEquals(List.of("true@GLThread", "false@GLThread", "false@GLThread"), alertClicks);
    }

    @Test
    public void isHantOnlyForTaiwanAndHongKong() {
        // isHant is expected to be true for zh_TW and zh_HK, and false for zh_CN and for a bare zh
        // locale with no country.
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertTrue(utils.isHant());
        Locale.setDefault(new Locale("zh", "HK"));
        assertTrue(utils.isHant());
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertFalse(utils.isHant());
        Locale.setDefault(new Locale("zh"));
        assertFalse(utils.isHant());
    }

    private Intent runNextAlarm() {
        // Stands in for the alarm firing: it takes the intent saved in the next alarm's pending
        // operation and runs MSNotificationService on it directly.
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildIntentService(MSNotificationService.class, intent).create().handleIntent();
        return intent;
    }

    @Test
    public void scheduledNotificationIsPostedAndCanceled() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        long before = System.currentTimeMillis();
        // Scheduling twice under the same key leaves one alarm, and the later message is the one
        // posted. The alarm must fire at least 90 s, or 90000 ms, after the time captured before
        // the call.
        utils.scheduleNotification("first", "daily", 90);
        utils.scheduleNotification("soup is ready", "daily", 90);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime >= before + 90000);

        Intent intent = runNextAlarm();
        assertEquals(MSNotificationService.class.getName(), intent.getComponent().getClassName());
        // The notification id is the hashCode of the key, and tapping the notification opens
        // Cocos2dxActivity.
        Notification posted = shadowOf(nm).getNotification("daily".hashCode());
        assertEquals("Cooking Game", shadowOf(posted).getContentTitle());
        assertEquals("soup is ready", shadowOf(posted).getContentText());
        assertEquals(Cocos2dxActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancelling by key removes both the pending alarm and the notification already posted.
        utils.cancelNotification("daily");
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(nm).getNotification("daily".hashCode()));
        // Thirty days is 2592000 s, which is 2592000000 ms and larger than the int maximum of
        // 2147483647, so the expected trigger time is computed in long.
        utils.scheduleNotification("come back", "monthly", 30 * 24 * 3600);
        assertTrue(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime >= before + 30L * 24 * 3600 * 1000);

        // This intent carries msg and className but no key extra, and the service then posts
        // nothing.
        Intent withoutKey = new Intent(activity, MSNotificationService.class).putExtra("msg", "m")
                .putExtra("className", Cocos2dxActivity.class.getName());
        Robolectric.buildIntentService(MSNotificationService.class, withoutKey).create().handleIntent();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void storeAndWebPagesOpenTheirIntents() {
        // rateMe opens an ACTION_VIEW intent on the https store page for this game's package.
        utils.rateMe();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.talmedor.game.risingsuperchef2",
                rate.getDataString());

        // An empty package name starts no activity; any other name yields a market URI for that
        // package.
        utils.openAppInStore("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        utils.openAppInStore("com.example.other");
        assertEquals("market://details?id=com.example.other", shadowOf(activity).getNextStartedActivity().getDataString());

        utils.openWebView("https://example.com/news");
        Intent web = shadowOf(activity).getNextStartedActivity();
        // Building MSWebViewActivity from the started intent shows that the URL travels in that
        // intent and is loaded into the WebView found first under the content view.
        MSWebViewActivity page = Robolectric.buildActivity(MSWebViewActivity.class, web).setup().get();
        WebView view = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/news", shadowOf(view).getLastLoadedUrl());

        assertEquals("1.2.0", utils.getVersion());
        assertNotNull(utils.generateRandomUUID());
    }

    @Test
    public void directoryHelpers() {
        File root = new File(activity.getCacheDir(), "helpers");
        String nested = new File(root, "a/b").getPath();
        // createDirectory makes every missing level of a nested path.
        utils.createDirectory(nested);
        assertTrue(utils.isFileExist(nested));

        File file = new File(nested, "save.dat");
        // Even a path ending in save.dat becomes a directory, and removeFile deletes it.
        utils.createDirectory(file.getPath());
        assertTrue(utils.removeFile(file.getPath()));
        assertFalse(utils.isFileExist(file.getPath()));
        // Removing a path that no longer exists still returns true.
        assertTrue(utils.removeFile(file.getPath()));

        utils.createDirectory(new File(root, "c").getPath());
        // clearDirectory deletes the root itself along with its subdirectories, so the root no
        // longer exists afterwards.
        utils.clearDirectory(root.getPath());
        assertFalse(utils.isFileExist(root.getPath()));
    }
}
