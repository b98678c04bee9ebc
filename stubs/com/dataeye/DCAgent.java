/*
 * Stand-in for the DataEye SDK's session agent: it logs what it is given (see DCLog).
 */
package com.dataeye;

import android.content.Context;

public class DCAgent {
    public static void setReportMode(int mode) {
        DCLog.call("DCAgent.setReportMode", mode);
    }

    public static void onResume(Context context) {
        DCLog.call("DCAgent.onResume");
    }

    public static void onPause(Context context) {
        DCLog.call("DCAgent.onPause");
    }

    public static void onKillProcessOrExit() {
        DCLog.call("DCAgent.onKillProcessOrExit");
    }
}
