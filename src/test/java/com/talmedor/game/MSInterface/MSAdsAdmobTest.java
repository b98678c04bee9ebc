/*
 * Checks that MSAdsAdmob's banner, interstitial and rewarded video report the right callbacks and
 * states. ShadowAds replaces each callback with a recorder into the static calls list. A fresh
 * activity is built for every test. The default screen is 360 × 640 dp at xxhdpi, which is 3 px
 * per dp, i.e. 1080 × 1920 px, and banner pixel sizes follow from it. Loss of network is simulated
 * by setting the shadow ConnectivityManager's active network to null. Asynchronous work is flushed
 * with GLThread.settle, and Thread.sleep covers delayed loads.
 */
package com.talmedor.game.MSInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.talmedor.game.GLThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = MSAdsAdmobTest.ShadowAds.class)
public class MSAdsAdmobTest {

    /**
     * Static and cleared in setUp, so counts start from zero in every test.
     */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @Implements(className = "com.talmedor.game.MSInterface.MSAdsAdmob")
    public static class ShadowAds {
        @Implementation protected void onBannerReceived() { calls.add("onBannerReceived"); }
        @Implementation protected void onBannerFailed() { calls.add("onBannerFailed"); }
        @Implementation protected void onInterstitialLoaded() { calls.add("onInterstitialLoaded"); }
        @Implementation protected void onInterstitialFailed() { calls.add("onInterstitialFailed"); }
        @Implementation protected void onInterstitialDismissed() { calls.add("onInterstitialDismissed"); }
        @Implementation protected void onVideoLoaded() { calls.add("onVideoLoaded"); }
        @Implementation protected void onVideoOpen() { calls.add("onVideoOpen"); }
        @Implementation protected void onVideoReward(int coins) { calls.add("onVideoReward " + coins); }
        @Implementation protected void onVideoDismissed() { calls.add("onVideoDismissed"); }
    }

    private Cocos2dxActivity activity;

    @Before
    public void setUp() {
        calls.clear();
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    /**
     * Settling after construction lets the first banner and the first video load report back; the
     * tests then expect one onBannerReceived and one onVideoLoaded.
     */
    private MSAdsAdmob createAds() {
        MSAdsAdmob ads = new MSAdsAdmob();
        GLThread.settle();
        return ads;
    }

    /**
     * Walks from the content view to its first child's last child, the container whose child 0 is
     * the AdView; it is fetched again after reloads.
     */
    private ViewGroup holder() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) content.getChildAt(0);
        return (ViewGroup) frame.getChildAt(frame.getChildCount() - 1);
    }

    /**
     * Kept from the first call, so setNetwork(true) can restore the original connected network
     * after it has been set to null.
     */
    private NetworkInfo network;

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(connected ? network : null);
    }

    /**
     * Counts exact matches, so repeated callbacks such as onVideoLoaded can be checked step by
     * step.
     */
    private static int count(String call) {
        return Collections.frequency(calls, call);
    }

    @Test
    public void bannerIsSizedPlacedShownAndHidden() {
        MSAdsAdmob ads = createAds();
        assertEquals(1, count("onBannerReceived"));

        ViewGroup holder = holder();
        AdView banner = (AdView) holder.getChildAt(0);
        // The holder stays invisible until showBanner runs.
        assertEquals(View.INVISIBLE, holder.getVisibility());
        ads.showBanner();
        GLThread.settle();
        assertEquals(View.VISIBLE, holder.getVisibility());
        // 320 × 50 dp at 3 px per dp gives 960 × 150 px. Left 60 = (1080 − 960) / 2 centres it,
        // and top 1770 = 1920 − 150 puts it at the bottom.
        assertEquals(960, banner.getWidth());
        assertEquals(150, banner.getHeight());
        assertEquals(60, banner.getLeft());
        assertEquals(1770, banner.getTop());
        // setBannerPos is called on the GL thread, and the values land directly as the banner's
        // left and top in pixels.
        activity.runOnGLThread(() -> ads.setBannerPos(10, 20));
        GLThread.settle();
        assertEquals(10, banner.getLeft());
        assertEquals(20, banner.getTop());

        // Reloading keeps the current visibility: visible stays visible, and after hideBanner,
        // whose effect is seen without a settle, it stays invisible.
        ads.reloadBanner();
        GLThread.settle();
        assertEquals(View.VISIBLE, holder().getVisibility());
        ads.hideBanner();
        assertEquals(View.INVISIBLE, holder().getVisibility());
        ads.reloadBanner();
        assertEquals(View.INVISIBLE, holder().getVisibility());

        // Offline, showBanner yields exactly one onBannerFailed.
        setNetwork(false);
        ads.showBanner();
        GLThread.settle();
        assertEquals(1, count("onBannerFailed"));
    }

    @Test
    public void widerScreensGetWiderBanners() {
        // mdpi is 1 px per dp. A 600 dp wide screen gets a 468 px banner, and an 800 dp one gets a
        // 728 × 90 leaderboard.
        RuntimeEnvironment.setQualifiers("w600dp-h960dp-mdpi");
        createAds();
        assertEquals(468, ((AdView) holder().getChildAt(0)).getMeasuredWidth());

        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
        createAds();
        AdView leaderboard = (AdView) holder().getChildAt(0);
        assertEquals(728, leaderboard.getMeasuredWidth());
        assertEquals(90, leaderboard.getMeasuredHeight());
    }

    @Test
    public void interstitialLoadsShowsAndReloads() throws InterruptedException {
        // Built without createAds; the 300 ms sleep before settling gives the load time to
        // complete.
        MSAdsAdmob ads = new MSAdsAdmob();
        ads.loadInterstitial(0);
        Thread.sleep(300);
        GLThread.settle();
        assertEquals(1, count("onInterstitialLoaded"));
        assertTrue(ads.isInterstitialReady());

        // Showing and then settling ends with a dismissal, and the used interstitial is no longer
        // ready.
        ads.showInterstitial();
        GLThread.settle();
        assertEquals(1, count("onInterstitialDismissed"));
        assertFalse(ads.isInterstitialReady());

        // The test expects a load started with 3 to still be pending after 1.5 s and to be ready
        // after 4 s.
        ads.loadInterstitial(3);
        Thread.sleep(1500);
        GLThread.settle();
        assertFalse(ads.isInterstitialReady());
        Thread.sleep(2500);
        GLThread.settle();
        assertTrue(ads.isInterstitialReady());
        assertEquals(2, count("onInterstitialLoaded"));

        // Offline, the load fails once and leaves the interstitial not ready.
        setNetwork(false);
        ads.loadInterstitial(0);
        Thread.sleep(300);
        GLThread.settle();
        assertEquals(1, count("onInterstitialFailed"));
        assertFalse(ads.isInterstitialReady());
    }

    @Test
    public void rewardedVideoPlaysRewardsAndRetries() throws InterruptedException {
        MSAdsAdmob ads = createAds();
        assertEquals(1, count("onVideoLoaded"));
        assertTrue(ads.isVideoReady());

        ads.playVideo();
        GLThread.settle();
        // Starting at the first onVideoLoaded and keeping only entries containing "Video" drops
        // the banner callbacks. The expected order is open, reward of 10, dismiss, and then an
        // automatic reload.
        assertEquals(List.of("onVideoLoaded", "onVideoOpen", "onVideoReward 10", "onVideoDismissed", "onVideoLoaded"),
                calls.subList(calls.indexOf("onVideoLoaded"), calls.size()).stream()
                        .filter(c -> c.contains("Video")).collect(java.util.stream.Collectors.toList()));
        assertTrue(ads.isVideoReady());

        // Playing while offline leaves no ready video. After reconnecting, the test expects a
        // second load within 9 s and a third within a further 2.5 s.
        setNetwork(false);
        ads.playVideo();
        GLThread.settle();
        assertFalse(ads.isVideoReady());
        setNetwork(true);
        Thread.sleep(9000);
        GLThread.settle();
        assertEquals(2, count("onVideoLoaded"));
        Thread.sleep(2500);
        GLThread.settle();
        assertEquals(3, count("onVideoLoaded"));
        assertTrue(ads.isVideoReady());
    }
}
