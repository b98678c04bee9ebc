/*
 * Stand-in for the DataEye SDK's account calls: it logs what it is given (see DCLog).
 */
package com.dataeye;

public class DCAccount {
    public static void setLevel(int level) {
        DCLog.call("DCAccount.setLevel", level);
    }
}
