package com.talmedor.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program under Robolectric, Android's stand-in here, and prints the app's log. It
 * does the host's part only: it launches the activity that the manifest names as launcher, lets
 * the splash hand over, and runs the game activity through create, resume, pause and destroy.
 * Run by the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    public static void main(String[] args) {
        RobolectricTestRunner runner = (RobolectricTestRunner) Request.aClass(StartGame.class).getRunner();
        runner.run(new RunNotifier());
        // the GL view's thread and the SDKs' timers would keep the process alive
        System.exit(0);
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        System.out.println("start: launching " + launch.getComponent().getClassName());
        ActivityController<? extends Activity> splash = launch(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        System.out.println("start: the splash hands over to " + next.getComponent().getClassName());
        ActivityController<? extends Activity> game = launch(next);
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("start: pausing and closing the game");
        game.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("start: done");
    }

    private static ActivityController<? extends Activity> launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
