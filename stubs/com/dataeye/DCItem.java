/*
 * Stand-in for the DataEye SDK's item calls: it logs what it is given (see DCLog).
 */
package com.dataeye;

/**
 * Each call only logs through DCLog, whereas the DataEye SDK reports it as analytics.
 */
public class DCItem {
    public static void buyInLevel(String itemId, String itemType, int itemCount, long virtualCurrency,
                                  String currencyType, String consumePoint, String levelId) {
        DCLog.call("DCItem.buyInLevel", itemId, itemType, itemCount, virtualCurrency, currencyType, consumePoint, levelId);
    }

    public static void getInLevel(String itemId, String itemType, int itemCount, String reason, String levelId) {
        DCLog.call("DCItem.getInLevel", itemId, itemType, itemCount, reason, levelId);
    }

    public static void consumeInLevel(String itemId, String itemType, int itemCount, String reason, String levelId) {
        DCLog.call("DCItem.consumeInLevel", itemId, itemType, itemCount, reason, levelId);
    }
}
