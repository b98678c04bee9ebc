/*
 * Builds the attribute map for a restore record. The numeric coin, cash, level, energy and restore
 * fields default to 0, and ownClothes and restoreLevelMaps start as lists that each hold a single
 * numeric 0.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

public class AWSDDB_Restore extends AWSDDBBase {
    public AWSDDB_Restore() {
        // Drops the userId entry, so it is not part of this record's map.
        mValueMap.remove("userId");
        mValueMap.put("coinNum", new AttributeValue().withN("0"));
        mValueMap.put("cashNum", new AttributeValue().withN("0"));
        mValueMap.put("openLevel", new AttributeValue().withN("0"));
        mValueMap.put("energyUpperLimit", new AttributeValue().withN("0"));
        mValueMap.put("energyFreeTime", new AttributeValue().withN("0"));
        mValueMap.put("ownClothes", new AttributeValue().withL(new AttributeValue().withN("0")));
        mValueMap.put("restoreLevelMaps", new AttributeValue().withL(new AttributeValue().withN("0")));
        mValueMap.put("restoreGameRecord", new AttributeValue().withN("0"));
        mValueMap.put("restoreKitchenwares", new AttributeValue().withN("0"));
    }
}
