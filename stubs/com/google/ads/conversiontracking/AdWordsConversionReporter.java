/*
 * Stand-in for the AdWords conversion reporter (the ad service is not rebuilt): it logs the
 * conversion it is given.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label,
                                              String value, boolean isRepeatable) {
        Log.i("AdWordsConversion", conversionId + " " + label + " " + value + " repeatable=" + isRepeatable);
    }
}
