/*
 * Shows AdMob banner, interstitial and rewarded video ads over a Cocos2d-x activity and forwards
 * ad events to native code. The constructor schedules creation of all three ads on the UI thread.
 * Public calls post their SDK work to the UI thread, and listener events reach the native methods
 * through runOnGLThread. The banner sits in a full-screen RelativeLayout over the content view and
 * starts hidden until showBanner. Interstitial state lives in mLoadingIntsl and mIntslReady. The
 * rewarded video tracks its state with a lock-guarded loading flag and reloads itself after it is
 * closed, or 10 seconds after a failed load.
 */
package com.talmedor.game.MSInterface;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.talmedor.game.risingsuperchef2.R;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MSAdsAdmob {

    private AdView mAdView = null;
    private int mAdWidth = 0, mAdHeight = 0;
    private RelativeLayout mAdHolder = null;
    private InterstitialAd mIntstl;
    private RewardedVideoAd mRewardedVideo;
    private Cocos2dxActivity mAct = null;
    /**
     * Remembered separately so a banner rebuilt by reloadBanner keeps the visibility last chosen
     * by showBanner or hideBanner.
     */
    private boolean mAdHidden = true;

    // Admob banner
    private final AdListener adviewListener = new AdListener() {
        @Override
        public void onAdClosed() {
        }

        // A failed banner load is only reported; nothing here retries it.
        @Override
        public void onAdFailedToLoad(int errCode) {
            mAct.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onBannerFailed();
                }
            });
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdLoaded() {
            mAct.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onBannerReceived();
                }
            });
        }

        @Override
        public void onAdOpened() {
        }
    };

    // Admob intersitial
    private boolean mLoadingIntsl = false;
    /**
     * mIntslReady is what isInterstitialReady returns and is set only by onAdLoaded; mLoadingIntsl
     * stops loadInterstitial from scheduling a second request while one is pending.
     */
    private boolean mIntslReady = false;
    private final AdListener interAdListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            mIntslReady = true;
            mLoadingIntsl = false;
            mAct.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onInterstitialLoaded();
                }
            });
        }

        @Override
        public void onAdFailedToLoad(int errCode) {
            // Clearing the loading flag on failure lets the next loadInterstitial call schedule a
            // fresh request.
            mIntslReady = false;
            mLoadingIntsl = false;
            mAct.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onInterstitialFailed();
                }
            });
        }

        @Override
        public void onAdClosed() {
            // Nothing here reloads the interstitial after it closes; a further loadInterstitial
            // call is needed before it is ready again.
            mIntslReady = false;
            mAct.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onInterstitialDismissed();
                }
            });
        }
    };

    // Admob rewarded video
    private boolean mIsRewardedVideoLoading = false;
    private boolean mRewardVideoLoaded = false;
    /**
     * Guards mIsRewardedVideoLoading, which is touched from the UI thread, SDK callbacks and the
     * retry Timer thread.
     */
    private final Object mRewardedVideoLock = new Object();
    private RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            synchronized (mRewardedVideoLock) {
                mIsRewardedVideoLoading = false;
            }
            // The SDK's isLoaded is re-read on the UI thread; if it reports no video despite the
            // loaded event, another load is started instead of notifying native code.
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    mRewardVideoLoaded = mRewardedVideo.isLoaded();
                    if (mRewardVideoLoaded) {
                        mAct.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                onVideoLoaded();
                            }
                        });
                    } else {
                        loadRewardedVideo();
                    }
                }
            });
        }

        @Override
        public void onRewardedVideoAdOpened() {
            // Opening or starting playback clears the cached flag, so isVideoReady returns false
            // while a video is in use.
            mRewardVideoLoaded = false;
            mAct.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onVideoOpen();
                }
            });

        }

        @Override
        public void onRewardedVideoStarted() {
            mRewardVideoLoaded = false;
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // The next video is requested before the native side hears of the dismissal, so a
            // replacement may already be loading.
            loadRewardedVideo();
            mAct.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onVideoDismissed();
                }
            });
        }

        @Override
        public void onRewarded(final RewardItem rewardItem) {
            mAct.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    onVideoReward(rewardItem.getAmount());
                }
            });
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        // A failed load is not reported to native code; instead a Timer thread retries after 10000
        // ms, and this repeats on every failure.
        @Override
        public void onRewardedVideoAdFailedToLoad(int errCode) {
            synchronized (mRewardedVideoLock) {
                mIsRewardedVideoLoading = false;
            }

            Timer th = new Timer();
            th.schedule(new TimerTask() {
                @Override
                public void run() {
                    loadRewardedVideo();
                }
            }, 10000);
        }

    };

    /**
     * Must be constructed while the Cocos2d-x context is the activity; the ad objects are created
     * later on the UI thread, so they stay null until that runnable has run.
     */
    public MSAdsAdmob() {
        mAct = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initAdmobBanner();
                initAdmobIntsl();
                initAdmobRewardedVideo();
            }
        });
    }

    /**
     * Picks the largest standard size whose width fits both screen dimensions in dp. Example:
     * 1080x1920 px at density 3 is 360x640 dp, below 468, so BANNER at 960x150 px. It is then
     * centred at the bottom with left (1080-960)/2 = 60 and top 1920-150 = 1770.
     */
    protected void initAdmobBanner() {
        float density = mAct.getResources().getDisplayMetrics().density;
        int sw = mAct.getResources().getDisplayMetrics().widthPixels;
        int sh = mAct.getResources().getDisplayMetrics().heightPixels;

        int width = Math.round(sw / density);
        int height = Math.round(sh / density);
        AdSize size;
        // Both dimensions must reach the threshold, so the smaller screen side decides the size
        // whatever the orientation.
        if (width >= 728 && height >= 728) {
            size = AdSize.LEADERBOARD;
            mAdWidth = Math.round(728 * density);
            mAdHeight = Math.round(90 * density);
        } else if (width >= 468 && height >= 468) {
            size = AdSize.FULL_BANNER;
            mAdWidth = Math.round(468 * density);
            mAdHeight = Math.round(60 * density);
        } else {
            size = AdSize.BANNER;
            mAdWidth = Math.round(320 * density);
            mAdHeight = Math.round(50 * density);
        }

        mAdView = new AdView(mAct);
        mAdView.setAdUnitId(mAct.getString(R.string.admob_banner_id));
        mAdView.setAdSize(size);
        mAdView.setAdListener(adviewListener);

        mAdHolder = addView(mAdView,
                new Rect((sw - mAdWidth) / 2, sh - mAdHeight, (sw + mAdWidth) / 2, sh));

        AdRequest request = new AdRequest.Builder().build();
        mAdView.loadAd(request);
        // The ad is requested even while hidden, so showBanner can reveal an already filled
        // banner.
        if (mAdHidden) {
            mAdHolder.setVisibility(View.INVISIBLE);
        } else {
            mAdHolder.setVisibility(View.VISIBLE);
        }
    }

    protected void initAdmobIntsl() {
        mIntstl = new InterstitialAd(mAct);
        mIntstl.setAdUnitId(mAct.getString(R.string.admob_interstitial_id));
        mIntstl.setAdListener(interAdListener);

        AdRequest request = new AdRequest.Builder().build();
        mIntslReady = false;
        mIntstl.loadAd(request);
        mLoadingIntsl = true;
    }

    protected void initAdmobRewardedVideo() {
        mRewardedVideo = MobileAds.getRewardedVideoAdInstance(mAct);
        mRewardedVideo.setRewardedVideoAdListener(rewardedVideoAdListener);
        loadRewardedVideo();
    }

    /**
     * All SDK access happens on the UI thread; the loading flag is set under the lock before the
     * request, so repeated calls while one load is in flight do nothing.
     */
    protected void loadRewardedVideo() {
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                synchronized (mRewardedVideoLock) {
                    if (mIsRewardedVideoLoading == false) {
                        mIsRewardedVideoLoading = true;
                        mRewardVideoLoaded = mRewardedVideo.isLoaded();
                        if (!mRewardVideoLoaded) {
                            mRewardedVideo.loadAd(mAct.getString(R.string.admob_video_id), new AdRequest.Builder().build());
                        }
                    }
                }
            }
        });
    }

    /**
     * relativelayout창으 bannerview를 두고 해당 relativelayout 창으를 부모viewgroup가 가장 아래에 부분에 add하는
     * 방법의 Java함수
     *
     * @param v    : bannerview
     * @param rect : relativelayout의 위치(사각형)
     * @return : relativelayout창으 반환
     */
    protected RelativeLayout addView(View v, Rect rect) {
        // The holder fills the parent; the view is placed by top and left margins at rect's
        // corner, sized to rect's width and height.
        RelativeLayout rl = new RelativeLayout(mAct);

        ViewGroup contentView = (ViewGroup) mAct.findViewById(android.R.id.content);
        // The first child of the content view is taken as the Cocos2d-x frame layout the holder is
        // added to.
        ViewGroup frameLayout = (ViewGroup) contentView.getChildAt(0);

        frameLayout.addView(rl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Log.i("addView", "relativelayout size:" + rl.getWidth() + "x" + rl.getHeight());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
        params.setMargins(rect.left, rect.top, 0, 0);
        rl.addView(v, params);

        return rl;
    }

    /**
     * Keeps the view's current layout size and only moves it, so rect's right and bottom are
     * ignored.
     */
    protected void positionAndResizeView(View v, Rect rect) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(v.getLayoutParams().width,
                v.getLayoutParams().height);
        params.setMargins(rect.left, rect.top, 0, 0);
        v.setLayoutParams(params);
    }

    /**
     * Admob광고를 해제하는 java함수
     */
    private void destroyAdBanner() {
        // The holder is removed from its parent before the AdView is destroyed, and both fields
        // are nulled so initAdmobBanner can rebuild them.
        if (mAdHolder != null) {
            mAdHolder.removeAllViews();
            ((ViewGroup) mAdHolder.getParent()).removeView(mAdHolder);
            mAdHolder = null;
        }
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    /**
     * 배너의 좌표를 변경하는 함수
     *
     * @param x : 배너의 X좌표값
     * @param y : 배너의 Y좌표값
     */
    public void setBannerPos(final int x, final int y) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // x and y are pixel offsets of the top-left corner inside the full-screen holder;
                // the current view size is kept.
                positionAndResizeView(mAdView, new Rect(x, y, x + mAdView.getWidth(), y + mAdView.getHeight()));
            }
        });
    }

    /**
     * 배너광고를 보이는 함수
     */
    public void showBanner() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdHidden = false;
                // Every show requests a new ad in addition to making the holder visible.
                mAdHolder.setVisibility(View.VISIBLE);
                AdRequest request = new AdRequest.Builder().build();
                mAdView.loadAd(request);
            }
        });
    }

    /**
     * 배너광고를 숨기는 함수
     */
    public void hideBanner() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdHidden = true;
                // Hiding only changes visibility; the AdView and its holder stay in place.
                mAdHolder.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 배너를 리로드하는 함수
     */
    public void reloadBanner() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilding recomputes the size from the current screen metrics and reapplies
                // mAdHidden.
                destroyAdBanner();
                initAdmobBanner();
            }
        });
    }

    /**
     * 전광광고를 요청하는 함수
     */
    protected void loadInterstitialNow() {

        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest request = new AdRequest.Builder().build();
                mIntstl.loadAd(request);
                // The flags are updated on the UI thread after the request; a load outcome resets
                // them through interAdListener.
                mIntslReady = false;
                mLoadingIntsl = true;
            }
        });
    }

    /**
     * 전광광고를 일정시간(sec)후에 요청하는 java함수
     *
     * @param sec
     */
    public void loadInterstitial(int sec) {
        // The loading flag is set at once, so calls during the delay are ignored. A negative delay
        // becomes 0. Example: sec 3 gives 3000 ms, after which the Timer thread posts
        // loadInterstitialNow to the UI thread.
        if (!mLoadingIntsl) {
            mLoadingIntsl = true;
            if (sec < 0) {
                sec = 0;
            }
            int sec_ms = 1000;
            int delayMs = sec * sec_ms;
            Timer th = new Timer();
            th.schedule(new TimerTask() {
                @Override
                public void run() {
                    loadInterstitialNow();
                }
            }, delayMs);

        }
    }

    /**
     * 전광광고를 보이는 함수
     */
    public void showInterstitial() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the SDK has nothing loaded, the call does nothing and no native callback
                // follows.
                if (mIntstl.isLoaded()) {
                    mIntslReady = false;
                    mIntstl.show();
                }
            }
        });

    }

    /**
     * Returns the listener-maintained flag rather than asking the SDK, and false until
     * initAdmobIntsl has created the ad.
     */
    public boolean isInterstitialReady() {
        boolean ret = false;
        if (mIntstl != null) {
            ret = mIntslReady;
        }
        return ret;
    }

    /**
     * Both lifecycle hooks are empty.
     */
    public static void onResume() {
    }

    public static void onPause() {
    }

    protected native void onBannerReceived();

    protected native void onBannerFailed();

    protected native void onInterstitialLoaded();

    protected native void onInterstitialFailed();

    protected native void onInterstitialDismissed();

    protected native void onVideoLoaded();

    protected native void onVideoFailed();

    protected native void onVideoOpen();

    protected native void onVideoReward(int coins);

    protected native void onVideoDismissed();

    public void playVideo() {

        System.gc();

        mAct.runOnUiThread(new Runnable() {
            public void run() {
                // With no loaded video nothing is shown and no native callback is made.
                if (mRewardedVideo.isLoaded()) {
                    mRewardedVideo.show();
                }
            }
        });
    }


    public boolean isVideoReady() {
        // Blocks the caller in 1 ms sleeps until the constructor's UI-thread work has set
        // mRewardedVideo, then returns the cached flag without querying the SDK.
        while (mRewardedVideo == null) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return mRewardVideoLoaded;
    }
}
