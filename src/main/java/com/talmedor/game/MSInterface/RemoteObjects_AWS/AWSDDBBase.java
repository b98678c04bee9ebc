/*
 * Holds one DynamoDB item as a map of attribute values and tracks the edits made to it that have
 * not been written yet. Every write goes through putValue, which changes the value map and records
 * a PUT or DELETE in the update map only when the value really changes, setting the dirty flag.
 * JSON text comes in through setWithJSONString and getValueForObject, and goes out through
 * getJSONString and getValue. setWithValueMap loads remote values without recording them as edits.
 * syncWithRemote returns null here; the subclasses override it to merge remote values into a local
 * JSON string.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.ExpectedAttributeValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AWSDDBBase {
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_SNS_ID = "facebookId";
    public static final String KEY_CREATE_TIME = "create_time";
    public static final String KEY_UPDATE_TIME = "update_time";
    /**
     * Set by putValue whenever a real change is recorded, and by setCreateNew; cleared only by
     * resetUpdateState.
     */
    protected boolean mIsDirty = false;
    /**
     * True only between setCreateNew and the next resetUpdateState; read through isForcePut.
     */
    protected boolean mForcePut = false;
    /**
     * Current attribute values keyed by attribute name; subclass constructors add their own
     * defaults on top of the four seeded here.
     */
    protected HashMap<String, AttributeValue> mValueMap;
    /**
     * Pending changes since the last reset, with at most one entry per key; a later write to a key
     * replaces its earlier entry.
     */
    protected HashMap<String, AttributeValueUpdate> mUpdateMap;

    public AWSDDBBase() {
        mValueMap = new HashMap<String, AttributeValue>();
        mUpdateMap = new HashMap<String, AttributeValueUpdate>();

        mValueMap.put(KEY_USER_ID, new AttributeValue().withS(""));
        mValueMap.put(KEY_SNS_ID, new AttributeValue().withS(""));

        // A zero create time is what setUpdateTime treats as never set.
        mValueMap.put(KEY_CREATE_TIME, new AttributeValue().withN("0"));
        mValueMap.put(KEY_UPDATE_TIME, new AttributeValue().withN("0"));
    }

    /**
     * Returns the live map, so edits made through it bypass the update map and the dirty flag.
     */
    public Map<String, AttributeValue> getValueMap() {
        return mValueMap;
    }

    /**
     * The map is cleared before stamping, so the stamp entries are the only pending updates
     * afterwards. Example: on a new object, setCreateNew(500) sets both create_time and
     * update_time to "500".
     */
    public void setCreateNew(long timeStamp) {
        mIsDirty = true;
        mForcePut = true;
        mUpdateMap.clear();
        setUpdateTime(timeStamp);
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    public boolean isForcePut() {
        return mForcePut;
    }

    public Map<String, AttributeValueUpdate> getUpdateValueMap() {
        return mUpdateMap;
    }

    /**
     * Builds a conditional-write expectation that every current attribute except the user and SNS
     * ids still holds its local value; keys already removed are not included.
     */
    public Map<String, ExpectedAttributeValue> getExpectedMap() {
        Map<String, ExpectedAttributeValue> expectedAttributeValueMap =
                new HashMap<String, ExpectedAttributeValue>();

        Set<String> allKeys = mValueMap.keySet();
        for (String key : allKeys) {
            if (key.equals(KEY_USER_ID) || key.equals(KEY_SNS_ID)) {
                continue;
            }

            expectedAttributeValueMap.put(key,
                    new ExpectedAttributeValue().withValue(mValueMap.get(key)));
        }

        return expectedAttributeValueMap;
    }

    /**
     * Clears both flags and every pending update; setWithValueMap calls it so that loaded remote
     * values are not counted as local edits.
     */
    public void resetUpdateState() {
        mIsDirty = false;
        mForcePut = false;
        mUpdateMap.clear();
    }

    /**
     * Expects the create_time entry to be present. Example: with create_time "0",
     * setUpdateTime(500) sets both times to "500"; with create_time "300", only update_time
     * changes.
     */
    public void setUpdateTime(final long time) {
        String timeStr = String.valueOf(time);

        String createTimeStr = null;
        createTimeStr = mValueMap.get(KEY_CREATE_TIME).getN();
        long createTime = 0;
        try {
            if (createTimeStr != null) {
                createTime = Long.parseLong(createTimeStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (createTime == 0) {
            putValue(KEY_CREATE_TIME, new AttributeValue().withN(timeStr));
        }

        putValue(KEY_UPDATE_TIME, new AttributeValue().withN(timeStr));
    }

    /**
     * A null key or value is ignored and never deletes anything; use removeValue to delete.
     */
    public void putString(String key, String value) {
        if (key == null || value == null) {
            return;
        }

        putValue(key, new AttributeValue().withS(value));
    }

    /**
     * Null both for a missing key and for a key whose value is not a string.
     */
    public String getString(String key) {
        AttributeValue value = mValueMap.get(key);
        return (value != null ? value.getS() : null);
    }

    public void putNumber(String key, String num) {
        putValue(key, new AttributeValue().withN(num));
    }

    /**
     * Single write path: a null val removes an existing key and records DELETE, and does nothing
     * for an absent key; a val equal to the current one is a no-op, so writing the same value
     * again leaves the dirty flag alone.
     */
    protected void putValue(String key, AttributeValue val) {
        AttributeValue oldVal = mValueMap.get(key);
        if (val == null) {
            if (oldVal != null) {
                mValueMap.remove(key);
                mUpdateMap.put(key, new AttributeValueUpdate().withAction(AttributeAction.DELETE));
                mIsDirty = true;
            }
        } else if (!val.equals(oldVal)) {
            mValueMap.put(key, val);
            mUpdateMap.put(key, new AttributeValueUpdate(val, AttributeAction.PUT));
            mIsDirty = true;
        }
    }

    /**
     * Maps org.json values to attributes: String to S, the four boxed number types to N through
     * toString, Boolean to BOOL, and JSONArray to L by recursion. Any other type, such as
     * JSONObject, gives null. An empty array, or one whose elements all give null, also gives
     * null. Example: [1, "a", {}] becomes L of N "1" and S "a".
     */
    protected AttributeValue getValueForObject(Object obj) {
        AttributeValue val = null;
        if (obj != null) {
            if (obj instanceof String) {
                val = new AttributeValue().withS(obj.toString());
            } else if (obj instanceof Integer || obj instanceof Long || obj instanceof Double
                    || obj instanceof Float) {
                val = new AttributeValue().withN(obj.toString());
            } else if (obj instanceof Boolean) {
                val = new AttributeValue().withBOOL((Boolean) obj);
            } else if (obj instanceof JSONArray) {
                JSONArray array = (JSONArray) obj;
                int len = array.length();
                List<AttributeValue> list = new ArrayList<AttributeValue>(len);
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        try {
                            Object element = array.get(i);
                            AttributeValue elementValue = getValueForObject(element);
                            if (elementValue != null) {
                                list.add(elementValue);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (list.size() > 0) {
                        val = new AttributeValue().withL(list);
                    }
                }
            }
        }
        return val;
    }

    /**
     * Null both for a missing key and for a key whose value is not a number.
     */
    public String getNumber(String key) {
        AttributeValue value = mValueMap.get(key);
        return (value != null ? value.getN() : null);
    }

    /**
     * Reverse mapping, tried in this order: S, then N ("." gives Double, otherwise Long), then
     * BOOL, then L by recursion, then SS, then NS. Example: N "3" becomes Long 3 and N "3.5"
     * becomes Double 3.5.
     */
    private Object getValue(AttributeValue value) {
        Object result = null;
        if (value == null) {
            result = null;
        } else {
            result = value.getS();
            if (result == null) {
                String numStr = value.getN();
                if (numStr != null) {
                    if (numStr.contains(".")) {
                        result = Double.parseDouble(numStr);
                    } else {
                        result = Long.parseLong(numStr);
                    }
                } else {
                    Boolean boolVal = value.getBOOL();
                    if (boolVal != null) {
                        result = boolVal;
                    } else {
                        List<AttributeValue> list = value.getL();
                        // A list that is empty, or whose items all map to null, falls through to
                        // the set checks below.
                        if (list != null && list.size() > 0) {
                            List<Object> itemObjs = new ArrayList<Object>(list.size());
                            for (AttributeValue item : list) {
                                Object itemObj = getValue(item);
                                if (itemObj != null) {
                                    itemObjs.add(itemObj);
                                }
                            }

                            if (itemObjs.size() > 0) {
                                return new JSONArray(itemObjs);
                            }
                        }

                        // An SS set becomes a JSONArray even when it is empty, while an empty NS
                        // set leaves the result null.
                        List<String> setValues = value.getSS();
                        if (setValues != null) {
                            result = new JSONArray(setValues);
                        } else {
                            setValues = value.getNS();
                            if (setValues != null && setValues.size() > 0) {
                                List<Number> ns = new ArrayList<Number>(setValues.size());
                                for (String numText : setValues) {
                                    if (numText.contains(".")) {
                                        ns.add(Double.parseDouble(numText));
                                    } else {
                                        ns.add(Long.parseLong(numText));
                                    }
                                }
                                result = new JSONArray(ns);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Wraps one converted value as {"value": ...}; gives null for a missing key.
     */
    public String getValueJsonString(String key) {
        String str = null;

        AttributeValue value = mValueMap.get(key);
        if (value != null) {
            Object obj = getValue(value);

            JSONObject jso = new JSONObject();
            try {
                jso.put("value", obj);

                str = jso.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Serializes every attribute except the two timestamps; attributes that map to null are left
     * out.
     */
    public String getJSONString() {
        JSONObject jsonObject = new JSONObject();
        Set<String> keys = mValueMap.keySet();
        if (keys.size() > 0) {
            for (String key : keys) {
                if (key.equals(KEY_CREATE_TIME) || key.equals(KEY_UPDATE_TIME)) {
                    continue;
                }

                AttributeValue value = mValueMap.get(key);
                Object obj = getValue(value);
                if (obj != null) {
                    try {
                        jsonObject.put(key, obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return jsonObject.toString();
    }

    /**
     * Only keys whose values differ become pending updates, and keys absent from the JSON are
     * kept. A value getValueForObject cannot map becomes null, which deletes that key. If the text
     * cannot be parsed, nothing changes.
     */
    public void setWithJSONString(String jsonString) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            for (Iterator it = jsonObj.keys(); it.hasNext();) {
                String key = it.next().toString();

                Object value = jsonObj.get(key);

                AttributeValue newVal = getValueForObject(value);
                putValue(key, newVal);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or overwrites the given attributes without recording updates; local keys not in
     * valueMap stay as they are.
     */
    public void setWithValueMap(Map<String, AttributeValue> valueMap) {
        mValueMap.putAll(valueMap);
        resetUpdateState();
    }

    /**
     * Records a DELETE only when the key is present.
     */
    public void removeValue(String key) {
        putValue(key, null);
    }

    /**
     * Null means the local JSON needs no change, the same meaning the subclass overrides use.
     */
    public String syncWithRemote(String jsonStr) {
        return null;
    };
}
