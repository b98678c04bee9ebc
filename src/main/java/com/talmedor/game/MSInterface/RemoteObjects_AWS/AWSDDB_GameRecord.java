/*
 * A game-record item seeded with numeric counters and two placeholder lists, whose syncWithRemote
 * merges remote values into a local JSON snapshot. Most numeric keys take the remote value when it
 * is larger, and the startup stamp and daily day are handled as a pair. The two list keys take the
 * remote list when it is longer, and selectedCloth takes any positive remote value that differs.
 * cashNum, coinNum, the item counts and the reach-barrier keys are not merged. The method returns
 * the updated JSON only when some key changed, and null otherwise.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AWSDDB_GameRecord extends AWSDDBBase {
    public AWSDDB_GameRecord() {
        super();

        mValueMap.put("cashNum", new AttributeValue().withN("0"));

        mValueMap.put("coinNum", new AttributeValue().withN("0"));

        mValueMap.put("barrierStar", new AttributeValue().withN("0"));

        // Starts as a one-element list holding "#"; ownClothes below starts as a one-element list
        // holding 0.
        mValueMap.put("barrierUseStar",
                new AttributeValue().withL(new AttributeValue().withS("#")));

        mValueMap.put("energyUpperLimit", new AttributeValue().withN("0"));

        mValueMap.put("energyFreeTime", new AttributeValue().withN("0"));

        mValueMap.put("extendGameCount", new AttributeValue().withN("0"));

        mValueMap.put("extendGameDay", new AttributeValue().withN("0"));

        mValueMap.put("openLevel", new AttributeValue().withN("0"));

        mValueMap.put("selectedCloth", new AttributeValue().withN("0"));

        mValueMap.put("ownClothes", new AttributeValue().withL(new AttributeValue().withN("0")));

        mValueMap.put("lastStartupDayStamp", new AttributeValue().withN("0"));
        mValueMap.put("dailyStartupDay", new AttributeValue().withN("0"));

        mValueMap.put("item_neverBurn", new AttributeValue().withN("0"));
        mValueMap.put("item_instaCook", new AttributeValue().withN("0"));
        mValueMap.put("item_instantDish", new AttributeValue().withN("0"));

        mValueMap.put("reachBarrierLevel", new AttributeValue().withN("0"));
        mValueMap.put("reachBarrierTime", new AttributeValue().withN("0"));
    }

    @Override
    public String syncWithRemote(String jsonStr) {
        String retStr = null;
        boolean needRestore = false;
        JSONObject localObj = null;
        try {
            localObj = new JSONObject(jsonStr);

            String key = "energyUpperLimit";
            // A key missing from the local JSON counts as 0. Example: local 5 and remote 8 set the
            // local value to 8; local 9 and remote 8 leave it unchanged.
            int localVal = localObj.optInt(key, 0);
            int remoteVal = 0;
            AttributeValue remoteNumEnergy = mValueMap.get(key);
            if (remoteNumEnergy != null) {
                // A remote value that is not a valid int makes parseInt throw
                // NumberFormatException, which is not caught here.
                remoteVal = Integer.parseInt(remoteNumEnergy.getN());
            }
            if (remoteVal > localVal) {
                localObj.put(key, remoteVal);
                needRestore = true;
            }

            key = "energyFreeTime";
            // Read as a long, unlike the int keys around it.
            long localTime = localObj.optLong(key, 0);
            long remoteTime = 0;
            AttributeValue remoteNumFreeTime = mValueMap.get(key);
            if (remoteNumFreeTime != null) {
                remoteTime = Long.parseLong(remoteNumFreeTime.getN());
            }
            if (remoteTime > localTime) {
                localObj.put(key, remoteTime);
                needRestore = true;
            }

            key = "openLevel";
            localVal = localObj.optInt(key, 0);
            remoteVal = 0;
            AttributeValue remoteNumOpenLevel = mValueMap.get(key);
            if (remoteNumOpenLevel != null) {
                remoteVal = Integer.parseInt(remoteNumOpenLevel.getN());
            }
            if (remoteVal > localVal) {
                localObj.put(key, remoteVal);
                needRestore = true;
            }

            key = "barrierStar";
            localVal = localObj.optInt(key, 0);
            remoteVal = 0;
            AttributeValue remoteNumBarrierStar = mValueMap.get(key);
            if (remoteNumBarrierStar != null) {
                remoteVal = Integer.parseInt(remoteNumBarrierStar.getN());
            }
            if (remoteVal > localVal) {
                localObj.put(key, remoteVal);
                needRestore = true;
            }

            key = "lastStartupDayStamp";
            localVal = localObj.optInt(key, 0);
            remoteVal = 0;
            AttributeValue remoteNumStartup = mValueMap.get(key);
            if (remoteNumStartup != null) {
                remoteVal = Integer.parseInt(remoteNumStartup.getN());
            }
            // A newer remote stamp brings the remote daily day with it even when that day is
            // smaller. Example: local stamp 10 with day 7, and remote stamp 12 with day 1, gives
            // local 12 and 1.
            if (remoteVal > localVal) {
                localObj.put(key, remoteVal);
                needRestore = true;

                key = "dailyStartupDay";
                remoteVal = 0;
                AttributeValue remoteNumDailyRestore = mValueMap.get(key);
                if (remoteNumDailyRestore != null) {
                    remoteVal = Integer.parseInt(remoteNumDailyRestore.getN());
                }
                localObj.put(key, remoteVal);
            } else {
                key = "dailyStartupDay";
                localVal = localObj.optInt(key, 0);
                remoteVal = 0;
                AttributeValue remoteNumDaily = mValueMap.get(key);
                if (remoteNumDaily != null) {
                    remoteVal = Integer.parseInt(remoteNumDaily.getN());
                }
                if (remoteVal > localVal) {
                    localObj.put(key, remoteVal);
                    needRestore = true;
                }
            }

            key = "ownClothes";
            // The remote list replaces the local one when the local one is missing or shorter;
            // lists of equal length with different contents are left alone.
            List<AttributeValue> remoteClothes = mValueMap.get(key).getL();
            JSONArray localClothes = localObj.optJSONArray(key);
            JSONArray newLocalArr;
            if (remoteClothes != null) {
                if (localClothes == null || remoteClothes.size() > localClothes.length()) {
                    newLocalArr = new JSONArray();
                    for (int idx = 0; idx < remoteClothes.size(); idx++) {
                        newLocalArr.put(Integer.parseInt(remoteClothes.get(idx).getN()));
                    }
                    localObj.put(key, newLocalArr);
                    needRestore = true;
                }
            }

            // Same replace-when-longer rule as ownClothes, but the items are copied as strings.
            key = "barrierUseStar";
            AttributeValue val = mValueMap.get(key);
            if (val != null) {
                List<AttributeValue> remoteBarrierStars = val.getL();
                newLocalArr = localObj.optJSONArray(key);
                if (remoteBarrierStars != null) {
                    if (newLocalArr == null || remoteBarrierStars.size() > newLocalArr.length()) {
                        JSONArray newBarrierStars = new JSONArray();
                        for (int idx = 0; idx < remoteBarrierStars.size(); idx++) {
                            newBarrierStars.put(remoteBarrierStars.get(idx).getS());
                        }
                        localObj.put(key, newBarrierStars);
                        needRestore = true;
                    }
                }
            }

            key = "selectedCloth";
            localVal = localObj.optInt(key, 0);
            remoteVal = 0;
            AttributeValue remoteNumCloth = mValueMap.get(key);
            if (remoteNumCloth != null) {
                remoteVal = Integer.parseInt(remoteNumCloth.getN());
            }
            // A remote 0 is treated as unset; any other remote value wins when it differs, even
            // when it is smaller.
            if (remoteVal > 0 && remoteVal != localVal) {
                localObj.put(key, remoteVal);
                needRestore = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (needRestore) {
            retStr = localObj.toString();
        }

        return retStr;
    }
}
