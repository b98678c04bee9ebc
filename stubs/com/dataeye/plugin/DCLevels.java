/*
 * Stand-in for the DataEye SDK's level plug-in: it logs what it is given (see DCLog).
 */
package com.dataeye.plugin;

import com.dataeye.DCLog;

public class DCLevels {
    public static void begin(String levelId) {
        DCLog.call("DCLevels.begin", levelId);
    }

    public static void complete(String levelId) {
        DCLog.call("DCLevels.complete", levelId);
    }

    public static void fail(String levelId, String failPoint) {
        DCLog.call("DCLevels.fail", levelId, failPoint);
    }
}
