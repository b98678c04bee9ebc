/*
 * An item that covers an inclusive range of levels, each a list of five numbers starting at 0,
 * plus helpFriends and madeFoods lists; subclasses fix the range. syncWithRemote raises each local
 * level slot to the remote value when the remote is larger, and copies a whole remote level list
 * when the local JSON lacks that level. helpFriends and madeFoods are replaced when the remote
 * list is longer. It returns the updated JSON when anything changed, and null otherwise.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AWSDDB_LevelMap extends AWSDDBBase {
    /**
     * Inclusive level bounds, used by both the constructor and syncWithRemote.
     */
    protected int mStartLevel;
    protected int mEndLevel;

    protected AWSDDB_LevelMap(int startLevel, int endLevel) {
        mStartLevel = startLevel;
        mEndLevel = endLevel;

        mValueMap.put("helpFriends", new AttributeValue().withL(new AttributeValue().withS("#")));

        mValueMap.put("madeFoods", new AttributeValue().withL(new AttributeValue().withN("0")));

        // Five zero slots per level. Example: the range 1 to 30 creates keys level1 through
        // level30.
        List<AttributeValue> initList = new ArrayList<AttributeValue>(5);
        AttributeValue zeroVal = new AttributeValue().withN("0");
        int i;
        for (i = 0; i < 5; i++) {
            initList.add(zeroVal);
        }
        // When startLevel is greater than endLevel, no level keys are created.
        for (i = startLevel; i <= endLevel; i++) {
            mValueMap.put("level" + i, new AttributeValue().withL(initList));
        }
    }

    @Override
    public String syncWithRemote(String jsonStr) {
        String ret = null;
        boolean needRestore = false;

        JSONObject localObj = null;
        try {
            localObj = new JSONObject(jsonStr);

            int i;
            String key;
            for (i = mStartLevel; i <= mEndLevel; i++) {
                key = "level" + i;
                JSONArray localArr = localObj.optJSONArray(key);
                AttributeValue remoteArr = mValueMap.get(key);
                if (remoteArr != null) {
                    if (localArr != null) {
                        boolean changed = false;
                        // Only the slots that both lists have are compared.
                        for (int j = 0; j < localArr.length() && j < remoteArr.getL().size(); j++) {
                            int localVal = localArr.getInt(j);
                            int remoteVal =
                                    Integer.parseInt(remoteArr.getL().get(j).getN());
                            // Example: local [1,0,0] and remote [2,0,3,0,0] give [2,0,3]; remote
                            // slots 3 and 4 are not appended.
                            if (remoteVal > localVal) {
                                localArr.put(j, remoteVal);
                                changed = true;
                            }
                        }
                        if (changed) {
                            localObj.put(key, localArr);
                            needRestore = true;
                        }
                    } else {
                        // The local JSON has no array for this level, so every remote slot is
                        // copied as an int.
                        JSONArray newLocalArr = new JSONArray();
                        for (int idx = 0; idx < remoteArr.getL().size(); idx++) {
                            newLocalArr.put(Integer.parseInt(remoteArr.getL().get(idx).getN()));
                        }
                        localObj.put(key, newLocalArr);
                        needRestore = true;
                    }
                }
            }

            key = "helpFriends";
            JSONArray localArr = localObj.optJSONArray(key);
            // Expects helpFriends to be in the value map; the remote list replaces the local one
            // only when it has more entries.
            List<AttributeValue> remoteArr = mValueMap.get(key).getL();
            if (remoteArr != null) {
                int remoteCount = remoteArr.size();
                int localCount = 0;
                if (localArr == null) {
                    localCount = 0;
                } else {
                    localCount = localArr.length();
                }
                if (remoteCount > localCount) {
                    localArr = new JSONArray();
                    for (i = 0; i < remoteArr.size(); i++) {
                        localArr.put(remoteArr.get(i).getS());
                    }
                    localObj.put(key, localArr);
                    needRestore = true;
                }
            }

            key = "madeFoods";
            // Expects madeFoods to be in the value map; the same replace-when-longer rule applies,
            // with items parsed as ints.
            remoteArr = mValueMap.get(key).getL();
            localArr = localObj.optJSONArray(key);
            if (remoteArr != null) {
                if (localArr == null || remoteArr.size() > localArr.length()) {
                    JSONArray newLocalArr = new JSONArray();
                    for (int idx = 0; idx < remoteArr.size(); idx++) {
                        newLocalArr.put(Integer.parseInt(remoteArr.get(idx).getN()));
                    }
                    localObj.put(key, newLocalArr);
                    needRestore = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null when nothing changed, including when jsonStr cannot be parsed.
        if (needRestore) {
            ret = localObj.toString();
        }

        return ret;
    }

}
