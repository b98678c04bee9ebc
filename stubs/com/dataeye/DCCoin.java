/*
 * Stand-in for the DataEye SDK's virtual coin calls: it logs what it is given (see DCLog).
 */
package com.dataeye;

public class DCCoin {
    public static void setCoinNum(long total, String coinType) {
        DCLog.call("DCCoin.setCoinNum", total, coinType);
    }

    public static void lostInLevel(String reason, String coinType, long lost, long left, String levelId) {
        DCLog.call("DCCoin.lostInLevel", reason, coinType, lost, left, levelId);
    }

    public static void gainInLevel(String reason, String coinType, long gain, long left, String levelId) {
        DCLog.call("DCCoin.gainInLevel", reason, coinType, gain, left, levelId);
    }
}
