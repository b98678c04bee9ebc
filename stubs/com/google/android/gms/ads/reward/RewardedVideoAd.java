/*
 * Stand-in for the Google Mobile Ads rewarded video (the ad service is not rebuilt): once loaded,
 * show() opens, starts, rewards and closes it, each reported to the listener. The reward amount
 * is the system property "admob.reward.amount" (10 when unset).
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdServer;

public class RewardedVideoAd {
    private final Context mContext;
    private RewardedVideoAdListener mListener;
    private boolean mLoaded;

    public RewardedVideoAd(Context context) {
        mContext = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final int error = AdServer.requestError(mContext, adUnitId);
        AdServer.onUiThread(new Runnable() {
            @Override
            public void run() {
                mLoaded = error == AdServer.NO_ERROR;
                if (mLoaded) {
                    mListener.onRewardedVideoAdLoaded();
                } else {
                    mListener.onRewardedVideoAdFailedToLoad(error);
                }
            }
        });
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        final int amount = Integer.getInteger("admob.reward.amount", 10);
        AdServer.onUiThread(new Runnable() {
            @Override
            public void run() {
                // Callbacks fire together in one UI post; in the SDK, reward and close wait on the
                // user watching.
                mListener.onRewardedVideoAdOpened();
                mListener.onRewardedVideoStarted();
                mListener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        // Type is fixed here; the real reward type comes from the ad unit's
                        // settings.
                        return "coins";
                    }

                    @Override
                    public int getAmount() {
                        return amount;
                    }
                });
                mListener.onRewardedVideoAdClosed();
            }
        });
    }
}
