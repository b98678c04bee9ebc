/*
 * Part of the Google Mobile Ads stand-in (the ad service is not rebuilt). It decides the outcome
 * of an ad request: an empty ad unit id is an invalid request and no active network is a network
 * error; anything else loads. Outcomes are reported on the UI thread, as the SDK does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

public final class AdServer {
    public static final int NO_ERROR = -1;

    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    public static int requestError(Context context, String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return AdRequest.ERROR_CODE_INVALID_REQUEST;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
            return AdRequest.ERROR_CODE_NETWORK_ERROR;
        }
        return NO_ERROR;
    }

    public static void onUiThread(Runnable runnable) {
        sUiHandler.post(runnable);
    }
}
