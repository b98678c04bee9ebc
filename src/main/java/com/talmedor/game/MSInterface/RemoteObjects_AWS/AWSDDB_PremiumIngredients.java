/*
 * Holds a count for each ingredient and merges those counts into a local JSON save without ever
 * lowering a count. The constructor seeds mValueMap, which comes from AWSDDBBase, with 47
 * ingredient keys set to zero. syncWithRemote then reads the numbers that map holds when it is
 * called and compares them with the JSON passed in, one key at a time. It returns the raised JSON
 * text, or null when no count had to be raised or the input did not parse.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import org.json.JSONException;
import org.json.JSONObject;

public class AWSDDB_PremiumIngredients extends AWSDDBBase {
    /**
     * Every key starts as a DynamoDB number attribute "0", so a key that is never filled in later
     * reads as zero in syncWithRemote. This key set must stay the same as keyList there, or a
     * count is either skipped or never seeded.
     */
    public AWSDDB_PremiumIngredients() {
        mValueMap.put("Bacon", new AttributeValue().withN("0"));
        mValueMap.put("Banana", new AttributeValue().withN("0"));
        mValueMap.put("Beef", new AttributeValue().withN("0"));
        mValueMap.put("Blueberry", new AttributeValue().withN("0"));
        mValueMap.put("Butter", new AttributeValue().withN("0"));
        mValueMap.put("Cheese", new AttributeValue().withN("0"));
        mValueMap.put("Cherry", new AttributeValue().withN("0"));
        mValueMap.put("Chicken", new AttributeValue().withN("0"));
        mValueMap.put("Chicken_wing", new AttributeValue().withN("0"));
        mValueMap.put("Chili", new AttributeValue().withN("0"));
        mValueMap.put("Chocolate", new AttributeValue().withN("0"));
        mValueMap.put("Condensed_milk", new AttributeValue().withN("0"));
        mValueMap.put("Corn", new AttributeValue().withN("0"));
        mValueMap.put("Corn_dough", new AttributeValue().withN("0"));
        mValueMap.put("Crab", new AttributeValue().withN("0"));
        mValueMap.put("Cream", new AttributeValue().withN("0"));
        mValueMap.put("Salad_Dressing", new AttributeValue().withN("0"));
        mValueMap.put("Egg", new AttributeValue().withN("0"));
        mValueMap.put("Flour", new AttributeValue().withN("0"));
        mValueMap.put("Honey", new AttributeValue().withN("0"));
        mValueMap.put("Hot_dog", new AttributeValue().withN("0"));
        mValueMap.put("Ice", new AttributeValue().withN("0"));
        mValueMap.put("Kiwi_Fruit", new AttributeValue().withN("0"));
        mValueMap.put("Lamp_chop", new AttributeValue().withN("0"));
        mValueMap.put("Lettuce", new AttributeValue().withN("0"));
        mValueMap.put("Long_bread", new AttributeValue().withN("0"));
        mValueMap.put("Mango", new AttributeValue().withN("0"));
        mValueMap.put("Milk", new AttributeValue().withN("0"));
        mValueMap.put("Muffin_powder", new AttributeValue().withN("0"));
        mValueMap.put("Mushrooms", new AttributeValue().withN("0"));
        mValueMap.put("Onion", new AttributeValue().withN("0"));
        mValueMap.put("Orange", new AttributeValue().withN("0"));
        mValueMap.put("Paprika", new AttributeValue().withN("0"));
        mValueMap.put("Pepper", new AttributeValue().withN("0"));
        mValueMap.put("Pie", new AttributeValue().withN("0"));
        mValueMap.put("Pineapple", new AttributeValue().withN("0"));
        mValueMap.put("Potato", new AttributeValue().withN("0"));
        mValueMap.put("Raw_chicken", new AttributeValue().withN("0"));
        mValueMap.put("Sauce", new AttributeValue().withN("0"));
        mValueMap.put("Sausage", new AttributeValue().withN("0"));
        mValueMap.put("Shrimp", new AttributeValue().withN("0"));
        mValueMap.put("Sliced_bread", new AttributeValue().withN("0"));
        mValueMap.put("Small_tapie", new AttributeValue().withN("0"));
        mValueMap.put("Strawberry", new AttributeValue().withN("0"));
        mValueMap.put("Tomato", new AttributeValue().withN("0"));
        mValueMap.put("Waffle_powder", new AttributeValue().withN("0"));
        mValueMap.put("Yogurt", new AttributeValue().withN("0"));
    }

    /**
     * Keeps the larger of the local value and the map value for each key. With local {"Bacon":3}
     * and a map Bacon of 5, Bacon becomes 5 and the rewritten JSON is returned. With a map value
     * of 2, Bacon stays 3, and if no other key rose the method returns null.
     */
    @Override
    public String syncWithRemote(String inJsonStr) {
        String retStr = null;
        boolean needRestore = false;
        JSONObject localObj = null;
        try {
            localObj = new JSONObject(inJsonStr);

            // Holds the same 47 keys as the constructor, in the same order; JSON keys outside this
            // list pass through untouched.
            String[] keyList = {
                    "Bacon", "Banana", "Beef", "Blueberry", "Butter",
                    "Cheese", "Cherry", "Chicken", "Chicken_wing", "Chili",
                    "Chocolate", "Condensed_milk", "Corn", "Corn_dough", "Crab",
                    "Cream", "Salad_Dressing", "Egg", "Flour", "Honey",
                    "Hot_dog", "Ice", "Kiwi_Fruit", "Lamp_chop", "Lettuce",
                    "Long_bread", "Mango", "Milk", "Muffin_powder", "Mushrooms",
                    "Onion", "Orange", "Paprika", "Pepper", "Pie",
                    "Pineapple", "Potato", "Raw_chicken", "Sauce", "Sausage",
                    "Shrimp", "Sliced_bread", "Small_tapie", "Strawberry", "Tomato",
                    "Waffle_powder", "Yogurt"
            };
            for (int i = 0; i < keyList.length; i++) {
                String curKey = keyList[i];

                // A key missing from the local JSON counts as 0, so any positive map value adds
                // that key to the output.
                int localValue = localObj.optInt(curKey, 0);

                int remoteValue = 0;
                AttributeValue curValue = mValueMap.get(curKey);
                // A missing map entry counts as 0, which can never win the comparison below.
                if (curValue != null) {
                    remoteValue = Integer.parseInt(curValue.getN());
                }
                // The test is strictly greater, so equal values leave the local entry alone and do
                // not cause a rewrite.
                if (remoteValue > localValue) {
                    localObj.put(curKey, remoteValue);
                    needRestore = true;
                }
            }

        } catch (JSONException e) {
            // A parse failure leaves localObj null and needRestore false, so the method returns
            // null and never calls toString on a null object.
            e.printStackTrace();
        }

        // Serialising only when some value changed is what makes a null result mean no restore is
        // needed.
        if (needRestore) {
            retStr = localObj.toString();
        }
        return retStr;
    }

}
