/*
 * Checks how AWSDDBBase and three of its subclasses load JSON, write it back, and merge with
 * another JSON string through syncWithRemote. The helper remote loads a record and returns it with
 * its own type, so each case reads as one record merged with one string. The assertions pin, field
 * by field, which side's value the merge keeps.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteObjectsMergeTest {

    /**
     * Returns the same instance it was given, after setWithJSONString has filled it.
     */
    private static <T extends AWSDDBBase> T remote(T record, String json) {
        record.setWithJSONString(json);
        return record;
    }

    @Test
    public void jsonRoundTrip() throws Exception {
        // In the round trip the empty array none is dropped, no create_time is added, and single
        // values can be read back wrapped as value objects, with null for an unknown key.
        AWSDDBBase record = remote(new AWSDDBBase(),
                "{\"coins\":3,\"price\":2.5,\"vip\":true,\"pans\":[\"wok\",\"pot\"],\"none\":[],\"name\":\"Ann\"}");
        JSONObject json = new JSONObject(record.getJSONString());

        assertEquals("3", json.get("coins").toString());
        assertEquals(2.5, json.getDouble("price"), 0);
        assertEquals(true, json.get("vip"));
        assertEquals("[\"wok\",\"pot\"]", json.getJSONArray("pans").toString());
        assertEquals("Ann", json.getString("name"));
        assertFalse(json.has("none"));
        assertFalse(json.has("create_time"));
        assertEquals("{\"value\":3}", record.getValueJsonString("coins"));
        assertEquals("{\"value\":\"Ann\"}", record.getValueJsonString("name"));
        assertNull(record.getValueJsonString("missing"));
    }

    @Test
    public void gameRecordMerge() throws Exception {
        AWSDDB_GameRecord server = remote(new AWSDDB_GameRecord(), "{\"energyUpperLimit\":120,\"openLevel\":5,"
                + "\"lastStartupDayStamp\":11,\"dailyStartupDay\":1,\"ownClothes\":[1,2,3],\"selectedCloth\":2,"
                + "\"barrierUseStar\":[\"a\",\"b\"]}");
        // Expected results: energyUpperLimit 120 over 100 and openLevel 9 over 5, so the larger
        // value wins. The stamp 11 beats 10, dailyStartupDay and selectedCloth keep the record's 1
        // and 2, and the longer arrays win, giving three clothes and three stars.
        JSONObject merged = new JSONObject(server.syncWithRemote("{\"energyUpperLimit\":100,\"openLevel\":9,"
                + "\"lastStartupDayStamp\":10,\"dailyStartupDay\":5,\"ownClothes\":[1],\"selectedCloth\":1,"
                + "\"barrierUseStar\":[\"a\",\"b\",\"c\"]}"));
        assertEquals(120, merged.getInt("energyUpperLimit"));
        assertEquals(9, merged.getInt("openLevel"));
        assertEquals(11, merged.getInt("lastStartupDayStamp"));
        assertEquals(1, merged.getInt("dailyStartupDay"));
        assertEquals("[1,2,3]", merged.getJSONArray("ownClothes").toString());
        assertEquals(2, merged.getInt("selectedCloth"));
        assertEquals(3, merged.getJSONArray("barrierUseStar").length());

        // Here the string's stamp 12 beats 11, yet dailyStartupDay stays at the record's 7 rather
        // than the string's 5.
        AWSDDB_GameRecord older = remote(new AWSDDB_GameRecord(), "{\"lastStartupDayStamp\":11,\"dailyStartupDay\":7}");
        merged = new JSONObject(older.syncWithRemote("{\"lastStartupDayStamp\":12,\"dailyStartupDay\":5,\"ownClothes\":[0]}"));
        assertEquals(12, merged.getInt("lastStartupDayStamp"));
        assertEquals(7, merged.getInt("dailyStartupDay"));

        // An empty record merged with a string holding only arrays returns null instead of JSON.
        assertNull(new AWSDDB_GameRecord().syncWithRemote("{\"ownClothes\":[4],\"barrierUseStar\":[\"#\"]}"));
    }

    @Test
    public void countersAndLevelsMerge() throws Exception {
        // Both counter types keep the larger count per key: Oven 3 over 1 and Mixer 5 over 1, then
        // Egg 5 over 3 and Milk 7 over 5.
        JSONObject kitchen = new JSONObject(remote(new AWSDDB_Kitchenwares(), "{\"Oven\":3,\"Mixer\":1}")
                .syncWithRemote("{\"Oven\":1,\"Mixer\":5}"));
        assertEquals(3, kitchen.getInt("Oven"));
        assertEquals(5, kitchen.getInt("Mixer"));

        JSONObject pantry = new JSONObject(remote(new AWSDDB_PremiumIngredients(), "{\"Egg\":5,\"Milk\":5}")
                .syncWithRemote("{\"Egg\":3,\"Milk\":7}"));
        assertEquals(5, pantry.getInt("Egg"));
        assertEquals(7, pantry.getInt("Milk"));

        AWSDDB_LevelMap1 levels = remote(new AWSDDB_LevelMap1(), "{\"level1\":[3,0,2,0,0],\"level3\":[2,2],\"madeFoods\":[1,2]}");
        // Level arrays merge element by element with the larger value: [3,0,2,0,0] and [1,2,1,0,0]
        // give [3,2,2,0,0]. The shorter [2,2] against [3,2,1] gives [3,2,1], and level2, absent on
        // both sides, comes out as five zeros. madeFoods keeps the record's [1,2] over [4]. In
        // all, 30 level keys are written.
        JSONObject merged = new JSONObject(levels.syncWithRemote("{\"level1\":[1,2,1,0,0],\"level3\":[3,2,1],\"madeFoods\":[4]}"));
        assertEquals("[3,2,2,0,0]", merged.getJSONArray("level1").toString());
        assertEquals("[3,2,1]", merged.getJSONArray("level3").toString());
        assertEquals("[0,0,0,0,0]", merged.getJSONArray("level2").toString());
        assertEquals(new JSONArray("[1,2]").toString(), merged.getJSONArray("madeFoods").toString());
        assertEquals(30, merged.keySet().stream().filter(k -> k.startsWith("level")).count());
    }
}
