/*
 * Part of the DataEye SDK stand-in (the SDK is not served from a registry here): every call that
 * reaches the stand-in is logged under the tag "DataEye", as its name and arguments.
 */
package com.dataeye;

import android.util.Log;

import java.util.Arrays;

public final class DCLog {
    public static void call(String name, Object... args) {
        Log.i("DataEye", name + " " + Arrays.deepToString(args));
    }
}
