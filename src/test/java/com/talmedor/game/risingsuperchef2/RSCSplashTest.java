/*
 * Tests the splash activity's timed hand-over to RSCActivity and its handling of push messages
 * delivered to PushDemoReceiver. A pushed message becomes a notification, writes feedback lines
 * under the PushManager log tag and, when tapped, opens its URL through ClickReceiver. setUp
 * empties the static listener list and the log before building the splash, so counts in each test
 * start from zero.
 */
package com.talmedor.game.risingsuperchef2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.abc.abc.ClickReceiver;
import com.abc.abc.ListenerManager;
import com.abc.abc.PushDemoReceiver;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RSCSplashTest {

    private RSCSplash splash;

    @Before
    public void setUp() {
        ListenerManager.notificationListener.clear();
        ShadowLog.clear();
        splash = Robolectric.buildActivity(RSCSplash.class).setup().get();
    }

    /**
     * Feedback lines read "feedback taskid messageid code"; other PushManager lines are dropped.
     */
    private static List<String> feedback() {
        return ShadowLog.getLogsForTag("PushManager").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("feedback")).collect(Collectors.toList());
    }

    /**
     * Sends an explicit broadcast to PushDemoReceiver whose extras mimic a push. For example,
     * push("dish", 1) carries task-1, msg-1 and a UTF-8 JSON payload with that subType. Idling the
     * main looper delivers it before the method returns.
     */
    private void push(String subType, int id) {
        Intent message = new Intent().setClass(splash, PushDemoReceiver.class)
                .putExtra("taskid", "task-" + id).putExtra("messageid", "msg-" + id)
                .putExtra("payload", ("{\"title\":\"New dish\",\"content\":\"Try the soup\","
                        + "\"url\":\"https://example.com/soup" + id + "\",\"subType\":\"" + subType + "\"}").getBytes(StandardCharsets.UTF_8));
        splash.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashHandsOverToTheGame() {
        View background = splash.findViewById(R.id.splash_bg);
        assertEquals(View.VISIBLE, background.getVisibility());
        // Back is swallowed while the splash shows.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // At 2000 ms the background is hidden but the game has not been started; it starts after
        // 200 ms more, at 2200 ms in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, background.getVisibility());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals(RSCActivity.class.getName(), game.getComponent().getClassName());
        // Exactly CLEAR_TOP and SINGLE_TOP are set, and the splash finishes itself.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, game.getFlags());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensClickReceiver() {
        // A second onCreate on the same splash still leaves one listener, so repeating create does
        // not register twice.
        splash.onCreate(null);
        assertEquals(1, ListenerManager.notificationListener.size());
        assertEquals(PushDemoReceiver.MainWindowView, RSCSplash.windowView);

        push("dish", 1);
        NotificationManager nm = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
        // Messages are shown under notification id 110, so a later push replaces the earlier one.
        Notification shown = shadowOf(nm).getNotification(110);
        assertEquals("New dish", shadowOf(shown).getContentTitle());
        assertEquals("Try the soup", shadowOf(shown).getContentText());
        assertEquals(List.of("feedback task-1 msg-1 90002"), feedback());

        push("dish", 2);
        // The notification under 110 now belongs to message 2, so the tap carries message 2's URL.
        Intent tapped = shadowOf(shadowOf(nm).getNotification(110).contentIntent).getSavedIntent();
        ClickReceiver click = Robolectric.buildActivity(ClickReceiver.class, tapped).setup().get();
        // The third feedback line comes after message 1 shown and message 2 shown; it records the
        // tap on message 2, each line with its own code.
        assertEquals("feedback task-2 msg-2 90003", feedback().get(2));
        Intent opened = shadowOf(click).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/soup2", opened.getDataString());
        assertTrue(click.isFinishing());
    }

    @Test
    public void boxMessageIsNotShownWhenTheGameCentreIsInstalled() {
        // With a package of this name installed, a box message shows nothing and sends no
        // feedback, while a dish message is still shown.
        PackageInfo gameCentre = new PackageInfo();
        gameCentre.packageName = "com.m4399.gamecenter";
        shadowOf(splash.getPackageManager()).installPackage(gameCentre);

        push("box", 1);
        NotificationManager nm = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        assertTrue(feedback().isEmpty());

        push("dish", 1);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
