/*
 * Stand-in for the game's DynamoDB tables (its server, not rebuilt): the real client type whose
 * query, putItem, updateItem and deleteItem work on plain in-memory tables. An item's hash key is
 * userId, or facebookId for an item without userId; the "facebook" index finds items by
 * facebookId. Expected conditions must all hold, else ConditionalCheckFailedException.
 */
package com.amazonaws.mobile;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.ConditionalCheckFailedException;
import com.amazonaws.services.dynamodbv2.model.DeleteItemRequest;
import com.amazonaws.services.dynamodbv2.model.DeleteItemResult;
import com.amazonaws.services.dynamodbv2.model.ExpectedAttributeValue;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.PutItemResult;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.amazonaws.services.dynamodbv2.model.UpdateItemResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each table as a list in memory and overrides query, putItem, updateItem and deleteItem, so
 * these calls never reach DynamoDB as the real client's do, and stored items last only as long as
 * this object.
 */
public class LocalDynamoDBClient extends AmazonDynamoDBClient {
    private final Map<String, List<Map<String, AttributeValue>>> mTables = new HashMap<>();

    LocalDynamoDBClient() {
        super(new BasicAWSCredentials("local", "local"));
    }

    private List<Map<String, AttributeValue>> table(String name) {
        List<Map<String, AttributeValue>> table = mTables.get(name);
        if (table == null) {
            table = new ArrayList<>();
            mTables.put(name, table);
        }
        return table;
    }

    private static Map<String, AttributeValue> hashKey(Map<String, AttributeValue> item) {
        Map<String, AttributeValue> key = new HashMap<>();
        String name = item.containsKey("userId") ? "userId" : "facebookId";
        key.put(name, item.get(name));
        return key;
    }

    private static boolean matches(Map<String, AttributeValue> item, Map<String, AttributeValue> values) {
        for (Map.Entry<String, AttributeValue> entry : values.entrySet()) {
            if (!entry.getValue().equals(item.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private static void check(Map<String, AttributeValue> item, Map<String, ExpectedAttributeValue> expected) {
        if (expected == null) {
            return;
        }
        for (Map.Entry<String, ExpectedAttributeValue> entry : expected.entrySet()) {
            AttributeValue actual = item == null ? null : item.get(entry.getKey());
            ExpectedAttributeValue condition = entry.getValue();
            boolean holds = condition.getValue() != null ? condition.getValue().equals(actual)
                    : (actual != null) == !Boolean.FALSE.equals(condition.getExists());
            if (!holds) {
                throw new ConditionalCheckFailedException("The conditional request failed");
            }
        }
    }

    private static Map<String, AttributeValue> find(List<Map<String, AttributeValue>> table, Map<String, AttributeValue> key) {
        for (Map<String, AttributeValue> item : table) {
            if (matches(item, key)) {
                return item;
            }
        }
        return null;
    }

    private static Map<String, AttributeValue> findByHashKey(List<Map<String, AttributeValue>> table, Map<String, AttributeValue> key) {
        Map<String, AttributeValue> found = null;
        for (Map<String, AttributeValue> item : table) {
            if (hashKey(item).equals(key)) {
                found = item;
            }
        }
        return found;
    }

    @Override
    public synchronized QueryResult query(QueryRequest request) {
        Map<String, AttributeValue> wanted = new HashMap<>();
        // Each key condition becomes equality with its first value, whatever its operator, and the
        // index name is ignored; results come unpaged in list order, unlike DynamoDB.
        for (Map.Entry<String, Condition> condition : request.getKeyConditions().entrySet()) {
            wanted.put(condition.getKey(), condition.getValue().getAttributeValueList().get(0));
        }
        List<Map<String, AttributeValue>> items = new ArrayList<>();
        for (Map<String, AttributeValue> item : table(request.getTableName())) {
            if (matches(item, wanted)) {
                items.add(new HashMap<>(item));
            }
        }
        return new QueryResult().withItems(items).withCount(items.size());
    }

    @Override
    public synchronized PutItemResult putItem(PutItemRequest request) {
        List<Map<String, AttributeValue>> table = table(request.getTableName());
        Map<String, AttributeValue> existing = findByHashKey(table, hashKey(request.getItem()));
        check(existing, request.getExpected());
        table.remove(existing);
        table.add(new HashMap<>(request.getItem()));
        return new PutItemResult();
    }

    @Override
    public synchronized UpdateItemResult updateItem(UpdateItemRequest request) {
        List<Map<String, AttributeValue>> table = table(request.getTableName());
        Map<String, AttributeValue> item = find(table, request.getKey());
        check(item, request.getExpected());
        if (item == null) {
            item = new HashMap<>(request.getKey());
            table.add(item);
        }
        for (Map.Entry<String, AttributeValueUpdate> update : request.getAttributeUpdates().entrySet()) {
            // Other actions store the value, so ADD overwrites instead of adding, and DELETE drops
            // the whole attribute even when its value names set elements, unlike DynamoDB.
            if (AttributeAction.DELETE.toString().equals(update.getValue().getAction())) {
                item.remove(update.getKey());
            } else {
                item.put(update.getKey(), update.getValue().getValue());
            }
        }
        return new UpdateItemResult();
    }

    /** Removes the item with the given hash key. A request without a key is refused, as DynamoDB refuses it. */
    @Override
    public synchronized DeleteItemResult deleteItem(DeleteItemRequest request) {
        if (request.getKey() == null || request.getKey().isEmpty()) {
            throw new AmazonServiceException("The provided key element does not match the schema");
        }
        List<Map<String, AttributeValue>> table = table(request.getTableName());
        Map<String, AttributeValue> item = findByHashKey(table, request.getKey());
        check(item, request.getExpected());
        table.remove(item);
        return new DeleteItemResult();
    }
}
