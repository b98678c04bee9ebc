/*
 * Runs the analytics bridges under Robolectric. Third-party SDK calls and the DataEye provider's
 * native hooks are replaced by shadows that each append a line to calls. Each test compares those
 * lines, or the messages logged under a tag, with the expected events. setUp clears both records
 * and starts a Cocos2dxActivity, which GLThread.settle needs in order to reach the GL thread.
 */
package com.talmedor.game.MSInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talmedor.game.GLThread;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * instrumentedPackages lists the packages whose classes Robolectric rewrites, so the shadows below
 * can take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.talmedor.game", "com.umeng", "com.appsflyer"},
        shadows = {AnalyticsTest.ShadowDataEye.class, AnalyticsTest.ShadowMobclickAgent.class,
                AnalyticsTest.ShadowUMGameAgent.class, AnalyticsTest.ShadowAppsFlyerLib.class})
public class AnalyticsTest {

    // Synchronized because the DataEye init shadow writes from the GL thread while the test thread
    // reads the list.
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @Implements(className = "com.talmedor.game.MSInterface.MSAnalyticsProvider_DataEye")
    public static class ShadowDataEye {
        @Implementation
        protected void onInit(int nativeIndex) {
            // The thread name lets dataEyeInitParametersAndLevels check that init ran on the GL
            // thread.
            calls.add("onInit " + nativeIndex + " " + Thread.currentThread().getName());
        }

        @Implementation
        protected void onUpdateOnlineParameters(int nativeIndex) {
            calls.add("onUpdateOnlineParameters " + nativeIndex);
        }
    }

    @Implements(className = "com.umeng.analytics.MobclickAgent")
    public static class ShadowMobclickAgent {
        @Implementation
        protected static void onEvent(Context context, String eventId) {
            calls.add("umeng " + eventId);
        }

        @Implementation
        protected static void onEvent(Context context, String eventId, Map<String, String> attributes) {
            // The attributes are copied into a TreeMap, so the recorded line lists keys in sorted
            // order and compares as a fixed string.
            calls.add("umeng " + eventId + " " + new TreeMap<>(attributes));
        }
    }

    @Implements(className = "com.umeng.analytics.game.UMGameAgent")
    public static class ShadowUMGameAgent {
        @Implementation
        protected static void init(Context context) {
            calls.add("umeng init");
        }

        @Implementation
        protected static void finishLevel(String level) {
            calls.add("umeng finishLevel " + level);
        }
    }

    @Implements(className = "com.appsflyer.AppsFlyerLib")
    public static class ShadowAppsFlyerLib {
        @Implementation
        protected void trackEvent(Context context, String eventName, Map<String, Object> values) {
            calls.add("appsflyer " + eventName + " " + new TreeMap<>(values));
        }
    }

    private static List<String> logs(String tag) {
        // Keeps only the message of each log entry, in logging order.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Before
    public void setUp() {
        calls.clear();
        ShadowLog.clear();
        // Builds and resumes a fresh activity for each test; GLThread.settle reaches it through
        // Cocos2dxActivity.getContext.
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
    }

    @Test
    public void firebaseEvents() {
        MSAnalyticsProvider_Firebase firebase = new MSAnalyticsProvider_Firebase();
        firebase.trackPayment("u1", "GPA.1234", "gem_pack", "gems", "USD", 0.99f, 3, 5);
        // An empty order id must turn the event into invalid_transaction with a placeholder id, as
        // the second set of assertions checks.
        firebase.trackPayment("u1", "", "gem_pack", "gems", "USD", 0.99f, 3, 5);
        firebase.trackUnlockBarrier("coins", 12);

        List<String> events = logs("FirebaseAnalytics");
        assertEquals(3, events.size());
        // create_time depends on the clock, so the event is checked in pieces around it.
        assertTrue(events.get(0), events.get(0).startsWith("logEvent ecommerce_purchase {amount=3, "));
        assertTrue(events.get(0), events.get(0).contains("coupon=gem_pack, create_time="));
        assertTrue(events.get(0), events.get(0).contains("currency=USD, level=5, transaction_id=GPA.1234, userId=u1, value=0.99"));
        assertTrue(events.get(1), events.get(1).startsWith("logEvent invalid_transaction "));
        assertTrue(events.get(1), events.get(1).contains("transaction_id=invalid_order_id"));
        assertEquals("logEvent unlock_achievement {achievement_id=level_12, unlock_method=coins} user=null", events.get(2));
    }

    @Test
    public void appsFlyerEvents() {
        MSAnalyticsProvider_AppsFlyer appsFlyer = new MSAnalyticsProvider_AppsFlyer();
        // A null user id and an empty one must log the same anonymous login.
        appsFlyer.trackLogin(null, 4);
        appsFlyer.trackLogin("", 4);
        appsFlyer.trackPayment("u2", "", "gem_pack", "gems", "USD", 1.5f, 1, 8);

        assertEquals("appsflyer af_login {af_customer_user_id=anonymous, af_level=4}", calls.get(0));
        assertEquals(calls.get(0), calls.get(1));
        assertTrue(calls.get(2), calls.get(2).startsWith("appsflyer af_purchase {"));
        // An empty order id is sent as af_receipt_id=null.
        assertTrue(calls.get(2), calls.get(2).contains("af_receipt_id=null"));
        assertTrue(calls.get(2), calls.get(2).contains("af_customer_user_id=u2"));
    }

    @Test
    public void umengEvents() {
        MSAnalyticsUmeng umeng = new MSAnalyticsUmeng();
        // Arguments after the event id pair up as key then value; the unpaired last one is
        // dropped, so only dish=soup and pot=red are sent.
        umeng.logEvent("Cook", new String[]{"dish", "soup", "pot", "red", "dropped"});
        umeng.logEvent("Cook", null);
        // A single unpaired argument, like a null array, sends the event with no attributes.
        umeng.logEvent("Cook", new String[]{"dish"});
        // Level 7 is reported under the name level7.
        umeng.finishLevel(7);

        assertEquals(List.of("umeng Cook {dish=soup, pot=red}", "umeng Cook", "umeng Cook", "umeng finishLevel level7"), calls);
    }

    @Test
    public void dataEyeInitParametersAndLevels() throws IOException {
        File params = File.createTempFile("dataeye", ".properties");
        try (FileWriter out = new FileWriter(params)) {
            out.write("daily_bonus=250\n");
        }
        // Points the provider at the parameter file through this property; it is cleared in
        // finally so that later tests don't see it.
        System.setProperty("dataeye.params", params.getPath());
        try {
            MSAnalyticsProvider_DataEye dataEye = new MSAnalyticsProvider_DataEye(42);
            GLThread.settle();
            // The order shows that the parameter update is recorded before init, and init's entry
            // shows it ran on the GL thread.
            assertEquals(List.of("onUpdateOnlineParameters 42", "onInit 42 GLThread"), calls);
            assertEquals("250", dataEye.getOnlineParameter("daily_bonus"));
            // A key that isn't in the file gives null.
            assertNull(dataEye.getOnlineParameter("weekly_bonus"));

            dataEye.failLevel(3, null);
            // A null reason is logged as failed.
            assertTrue(logs("DataEye").contains("DCLevels.fail [level3, failed]"));
        } finally {
            System.clearProperty("dataeye.params");
        }
    }
}
