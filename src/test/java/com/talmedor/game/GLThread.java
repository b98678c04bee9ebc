package com.talmedor.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxActivity;

/** Lets tests wait for the work the bridges post to the UI and GL threads. */
public class GLThread {
    /** Runs the UI thread's due work, then waits until the GL thread has run what was queued. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(done::countDown);
        try {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Settles again and again, for at least 10 s, until the condition holds (for work on threads).
     * The waits are real: Robolectric's clock does not move by itself.
     */
    public static void settleUntil(BooleanSupplier condition) {
        for (int round = 0; round < 1000; round++) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                new CountDownLatch(1).await(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
