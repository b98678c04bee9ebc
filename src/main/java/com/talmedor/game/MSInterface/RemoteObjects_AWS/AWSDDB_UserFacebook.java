/*
 * Adds email, name and version string entries to the base attribute map, each seeded with the
 * placeholder "#".
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

public class AWSDDB_UserFacebook extends AWSDDBBase {

    public AWSDDB_UserFacebook() {
        mValueMap.put("email", new AttributeValue().withS("#"));
        mValueMap.put("name", new AttributeValue().withS("#"));
        mValueMap.put("version", new AttributeValue().withS("#"));
    }

}
