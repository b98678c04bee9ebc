/*
 * Runs MSRemoteObject's find, save and delete against the DynamoDB client of AWSMobileClient,
 * after logging a user in through SNSHost. ShadowRemoteObject records each callback with the
 * object's native handle, and rows() queries the table's facebook index directly to check what was
 * stored. The first test follows a player's own record from creation, through a partial update
 * made while another writer changed the row, to its deletion. The second checks that another
 * player's row is left unchanged by save and delete. It also checks that a second row under the
 * player's own id goes away after a find.
 */
package com.talmedor.game.MSInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.talmedor.game.GLThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SNSHost.ShadowSNS.class, MSRemoteObjectTest.ShadowRemoteObject.class})
public class MSRemoteObjectTest {

    // Static and cleared at the start of each test.
    static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    static final String TABLE = "risingsuperchef-mobilehub-2105111629-GameRecord";

    @Implements(className = "com.talmedor.game.MSInterface.MSRemoteObject")
    public static class ShadowRemoteObject {
        /**
         * nativeObj echoes the first constructor argument, so each assertion can tell which
         * MSRemoteObject reported.
         */
        @Implementation protected void onFindObject(long nativeObj, int err) { calls.add("onFindObject " + nativeObj + " " + err); }
        @Implementation protected void onSaveObject(long nativeObj, boolean success) { calls.add("onSaveObject " + nativeObj + " " + success); }
        @Implementation protected void onDeleteObject(long nativeObj, boolean success) { calls.add("onDeleteObject " + nativeObj + " " + success); }
    }

    private static AmazonDynamoDBClient db() {
        return AWSMobileClient.defaultMobileClient().getDynamoDBClient();
    }

    // Uses an EQ key condition on facebookId against the "facebook" index, so it returns every row
    // stored for that id.
    private static List<Map<String, AttributeValue>> rows(String facebookId) {
        Map<String, Condition> key = new HashMap<>();
        key.put("facebookId", new Condition().withComparisonOperator(ComparisonOperator.EQ)
                .withAttributeValueList(new AttributeValue().withS(facebookId)));
        return db().query(new QueryRequest().withTableName(TABLE).withIndexName("facebook").withKeyConditions(key)).getItems();
    }

    private static void await(String call) {
        GLThread.settleUntil(() -> calls.contains(call));
    }

    @Test
    public void findCreateSaveAndDelete() throws Exception {
        calls.clear();
        SNSHost.logIn(SNSHost.start("{\"me\":{\"id\":\"3001\",\"name\":\"Cy Cook\"}}"));
        // The logged-in identity is expected in the created row's userId.
        String identity = MSSNSControllerFacebook.getInstance().getUserIdentifier();

        // For a user with no row, a find with the flag set reports 2 and is followed by a save.
        // That save creates the row with create_time and update_time both 1500.
        new MSRemoteObject(1, "GameRecord", null).findObject(1500, true);
        await("onFindObject 1 2");
        await("onSaveObject 1 true");
        Map<String, AttributeValue> row = rows("3001").get(0);
        assertEquals(identity, row.get("userId").getS());
        assertEquals("1500", row.get("create_time").getN());
        assertEquals("1500", row.get("update_time").getN());

        // Finding the existing row reports 1, and repeating the find reports 1 again; the loaded
        // JSON carries the player's facebookId.
        MSRemoteObject mine = new MSRemoteObject(2, "GameRecord", null);
        mine.findObject(1600, false);
        await("onFindObject 2 1");
        mine.findObject(1650, false);
        GLThread.settleUntil(() -> Collections.frequency(calls, "onFindObject 2 1") == 2);
        assertEquals("3001", new JSONObject(mine.getObjectJSONString()).getString("facebookId"));

        // meanwhile another device raised cashNum: only the changed field is written back
        row.put("cashNum", new AttributeValue().withN("50"));
        db().putItem(new PutItemRequest().withTableName(TABLE).withItem(row));
        mine.setObjectWithJSONString("{\"coinNum\":7}");
        mine.save(1700);
        await("onSaveObject 2 true");
        row = rows("3001").get(0);
        assertEquals("7", row.get("coinNum").getN());
        assertEquals("50", row.get("cashNum").getN());
        assertEquals("1700", row.get("update_time").getN());
        assertEquals("1500", row.get("create_time").getN());

        // An unknown record type reports 5.
        new MSRemoteObject(3, "NoSuchRecord", null).findObject(1, true);
        await("onFindObject 3 5");

        // Deleting the player's own record leaves no row for the id.
        mine.deleteObject();
        await("onDeleteObject 2 true");
        assertTrue(rows("3001").isEmpty());
    }

    @Test
    public void otherPlayersRowIsReadOnlyAndDuplicatesAreRemoved() throws Exception {
        calls.clear();
        SNSHost.logIn(SNSHost.start("{\"me\":{\"id\":\"5005\",\"name\":\"Di Cook\"}}"));
        // A row owned by a different userId, so the logged-in player does not own it.
        Map<String, AttributeValue> theirs = new HashMap<>();
        theirs.put("userId", new AttributeValue().withS("us-east-1:someone-else"));
        theirs.put("facebookId", new AttributeValue().withS("6006"));
        theirs.put("coinNum", new AttributeValue().withN("9"));
        db().putItem(new PutItemRequest().withTableName(TABLE).withItem(theirs));

        // A non-empty facebookId reads that player's row: the find reports 1 and loads coinNum 9.
        MSRemoteObject other = new MSRemoteObject(4, "GameRecord", "6006");
        other.findObject(1, true);
        await("onFindObject 4 1");
        assertEquals(9, new JSONObject(other.getObjectJSONString()).getInt("coinNum"));
        // Neither the save nor the delete changes that row: coinNum stays 9, and the row is still
        // there to be read.
        other.setObjectWithJSONString("{\"coinNum\":1}");
        other.save(2);
        other.deleteObject();
        GLThread.settle();
        assertEquals("9", rows("6006").get(0).get("coinNum").getN());

        // An empty id acts like the player's own record: the find with the flag set saves a new
        // row for 5005.
        new MSRemoteObject(5, "GameRecord", "").findObject(10, true);
        await("onSaveObject 5 true");
        // A second row for the same facebookId, without a userId, gives two rows for 5005.
        Map<String, AttributeValue> legacy = new HashMap<>();
        legacy.put("facebookId", new AttributeValue().withS("5005"));
        legacy.put("coinNum", new AttributeValue().withN("1"));
        db().putItem(new PutItemRequest().withTableName(TABLE).withItem(legacy));
        assertEquals(2, rows("5005").size());

        // Finding by the player's own id reports 1, and the row without userId is removed, leaving
        // the one that has it.
        new MSRemoteObject(6, "GameRecord", "5005").findObject(20, false);
        await("onFindObject 6 1");
        GLThread.settleUntil(() -> rows("5005").size() == 1);
        assertTrue(rows("5005").get(0).containsKey("userId"));
    }
}
