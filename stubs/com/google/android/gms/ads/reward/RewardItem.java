/*
 * Stand-in for the Google Mobile Ads reward (the ad service is not rebuilt).
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
