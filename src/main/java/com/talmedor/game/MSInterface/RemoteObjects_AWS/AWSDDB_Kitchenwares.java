/*
 * A kitchenware item with seventeen numeric attributes seeded at 0. syncWithRemote walks those
 * same keys and raises each local JSON value to the remote one when the remote is larger. It
 * returns the updated JSON when any key was raised, and null otherwise.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import org.json.JSONException;
import org.json.JSONObject;

public class AWSDDB_Kitchenwares extends AWSDDBBase {
    public AWSDDB_Kitchenwares() {
        super();

        mValueMap.put("Bread_mixer", new AttributeValue().withN("0"));
        mValueMap.put("Corn_Popper", new AttributeValue().withN("0"));
        mValueMap.put("Cutting_board", new AttributeValue().withN("0"));
        mValueMap.put("Fryer", new AttributeValue().withN("0"));
        mValueMap.put("Frying_pan", new AttributeValue().withN("0"));
        mValueMap.put("Holding_plate", new AttributeValue().withN("0"));
        mValueMap.put("Icecream_maker", new AttributeValue().withN("0"));
        mValueMap.put("Meat_grinder", new AttributeValue().withN("0"));
        mValueMap.put("Mixer", new AttributeValue().withN("0"));
        mValueMap.put("Mixing_bowl", new AttributeValue().withN("0"));
        mValueMap.put("Oven", new AttributeValue().withN("0"));
        mValueMap.put("Sauce_pan", new AttributeValue().withN("0"));
        mValueMap.put("Stockpot", new AttributeValue().withN("0"));
        mValueMap.put("Vegetable_Grater", new AttributeValue().withN("0"));
        mValueMap.put("Voice_box", new AttributeValue().withN("0"));
        mValueMap.put("Waffle", new AttributeValue().withN("0"));
        mValueMap.put("Work_board", new AttributeValue().withN("0"));
    }

    @Override
    public String syncWithRemote(String jsonStr) {
        String retStr = null;
        boolean needRestore = false;
        JSONObject localObj = null;
        try {
            localObj = new JSONObject(jsonStr);
            // Must list the same seventeen keys the constructor seeds; a key missing from the
            // value map counts as remote 0 and is never copied.
            String[] keys = {"Bread_mixer", "Corn_Popper", "Cutting_board", "Fryer", "Frying_pan",
                    "Holding_plate", "Icecream_maker", "Meat_grinder", "Mixer", "Mixing_bowl",
                    "Oven", "Sauce_pan", "Stockpot", "Vegetable_Grater", "Voice_box", "Waffle",
                    "Work_board"};

            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                // A key missing from the local JSON counts as 0. Example: local Oven 2 and remote
                // Oven 3 give 3.
                int localVal = localObj.optInt(key, 0);
                int remoteVal = 0;
                AttributeValue remoteNum = mValueMap.get(key);
                if (remoteNum != null) {
                    // A remote value that is not a valid int throws NumberFormatException, which
                    // this catch does not handle.
                    remoteVal = Integer.parseInt(remoteNum.getN());
                }

                if (remoteVal > localVal) {
                    localObj.put(key, remoteVal);
                    needRestore = true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null when no key was raised, including when jsonStr cannot be parsed.
        if (needRestore) {
            retStr = localObj.toString();
        }

        return retStr;
    }
}
