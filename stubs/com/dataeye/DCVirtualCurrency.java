/*
 * Stand-in for the DataEye SDK's payment calls: it logs what it is given (see DCLog).
 */
package com.dataeye;

public class DCVirtualCurrency {
    public static void paymentSuccessInLevel(String orderId, String iapId, double currencyAmount,
                                             String currencyType, String paymentType, String levelId) {
        DCLog.call("DCVirtualCurrency.paymentSuccessInLevel", orderId, iapId, currencyAmount, currencyType, paymentType, levelId);
    }
}
