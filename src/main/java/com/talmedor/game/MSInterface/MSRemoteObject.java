/*
 * Keeps one DynamoDB item in step with a native game object, whose handle is mNativeObj.
 * findObject queries the table on a background thread and loads the first match into an AWSDDBBase
 * subclass picked by class name; if nothing matches it may create a new item and save it. save,
 * deleteObject and deleteObjectByValues also run their requests on fresh threads, each after
 * waiting for sign-in. Results reach native code through the notify methods, which post native
 * callbacks onto the Cocos2d-x GL thread. mCanWrite is set only inside findObject and gates both
 * save and deleteObject, so a find must succeed before either can act.
 */
package com.talmedor.game.MSInterface;

import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.ConditionalCheckFailedException;
import com.amazonaws.services.dynamodbv2.model.ConditionalOperator;
import com.amazonaws.services.dynamodbv2.model.DeleteItemRequest;
import com.amazonaws.services.dynamodbv2.model.DeleteItemResult;
import com.amazonaws.services.dynamodbv2.model.ExpectedAttributeValue;
import com.amazonaws.services.dynamodbv2.model.InternalServerErrorException;
import com.amazonaws.services.dynamodbv2.model.ItemCollectionSizeLimitExceededException;
import com.amazonaws.services.dynamodbv2.model.ProvisionedThroughputExceededException;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.PutItemResult;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.ResourceNotFoundException;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.amazonaws.services.dynamodbv2.model.UpdateItemResult;
import com.talmedor.game.MSInterface.RemoteObjects_AWS.AWSDDBBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MSRemoteObject {
    /**
     * Values of the loaded or newly created item. It stays null until findObject fills it, so
     * every accessor below checks for null first.
     */
    private AWSDDBBase mValues;
    private Cocos2dxActivity mAct;
    /**
     * Handle passed back unchanged to every native callback. Java code never reads it otherwise.
     */
    private long mNativeObj;
    private String mClassName;
    /**
     * Built as the fixed prefix plus the class name, so class name "Foo" gives the prefix followed
     * by "Foo".
     */
    private String mTableName;
    private boolean mIsFinding;
    /**
     * Set when save starts a thread and cleared in notifySaveObject. While it is true, further
     * save calls are ignored.
     */
    private boolean mIsSaving;
    /**
     * When non-empty, findObject looks up the item by this facebookId instead of the caller's own
     * id, so it can load another player's item; that item then normally gets mCanWrite false.
     */
    private String mSNSId;
    /**
     * True only when findObject decides the loaded item belongs to the signed-in user, or after it
     * creates a new item.
     */
    private boolean mCanWrite;
    /**
     * Attempt counter for the query loop in findObject, reset to 0 at the start of each find.
     */
    private int mRetry;

    /**
     * Filled in with mClassName, so class name "Foo" resolves to the class AWSDDB_Foo in the
     * RemoteObjects_AWS package.
     */
    final private String REMOTE_OBJECT_CLASS_FORMAT = "com.talmedor.game.MSInterface.RemoteObjects_AWS.AWSDDB_%s";
    final private String TABLE_NAME_PREFIX = "risingsuperchef-mobilehub-2105111629-";
    private final String LOGTAG = "RemoteObject";

    /**
     * Result codes passed to onFindObject. findObject itself reports GetNetwork (1), CreateNew (2)
     * or ObjectNotFound (5).
     */
    private static final int kRemoteObjectFindResultGetCached = 0;
    private static final int kRemoteObjectFindResultGetNetwork = 1;
    private static final int kRemoteObjectFindResultCreateNew = 2;
    private static final int kRemoteObjectFindResultCacheMiss = 3;
    private static final int kRemoteObjectFindResultConnectionFailed = 4;
    private static final int kRemoteObjectFindResultObjectNotFound = 5;
    private static final int kRemoteObjectFindResultTimeout = -1;

    /**
     * Static, so every instance shares these two clients. They are fetched from the default mobile
     * client when this class is first initialized.
     */
    private static final IdentityManager mIdentityManager = AWSMobileClient.defaultMobileClient()
            .getIdentityManager();
    private static final AmazonDynamoDBClient mDBClient = AWSMobileClient.defaultMobileClient()
            .getDynamoDBClient();

    public MSRemoteObject(long nativeObj, String clsName, String snsId) {
        // The activity is kept only to post native callbacks onto its GL thread.
        mAct = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        mIsFinding = false;
        mIsSaving = false;
        mValues = null;
        mNativeObj = nativeObj;
        mClassName = clsName;
        mTableName = TABLE_NAME_PREFIX + clsName;
        mSNSId = snsId;
        mCanWrite = false;
        mRetry = 0;
    }

    /**
     * Resolves the value class by reflection. A missing class returns null, which findObject
     * reports as ObjectNotFound.
     */
    private Class getObjectClass(){
        Class cls = null;
        String clsName = String.format(REMOTE_OBJECT_CLASS_FORMAT, mClassName);
        try {
            cls = Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return cls;
    }

    /**
     * Builds a fresh item stamped with the cached userId and the signed-in facebookId, then hands
     * timeStamp to setCreateNew. It returns false if reflection cannot create the instance, for
     * example when the class lacks an accessible no-argument constructor.
     */
    protected boolean createValueMap(Class cls, final long timeStamp){
        try {
            mValues = (AWSDDBBase)cls.newInstance();
            mValues.putString("userId", mIdentityManager.getCachedUserID());
            mValues.putString("facebookId", MSSNSControllerFacebook.getInstance().getMySNSId());
            mValues.setCreateNew(timeStamp);
            return true;
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    // polls the sign-in state once a second, gives up after about a minute
    private boolean waitForLogin(){
        int waitTime = 0;
        // Called only from worker threads, since it blocks with Thread.sleep. An interrupt is
        // logged and still counts as one second waited.
        while (!MSSNSControllerFacebook.getInstance().isAWSSignedIn() ){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            waitTime++;
            if (waitTime > 60){
                return false;
            }
        }

        return true;


    }

    /**
     * At most one find runs per object: a call made while mIsFinding is true is dropped and gets
     * no callback. Every path inside the thread ends in exactly one notifyFindObject, which clears
     * the flag.
     */
    public void findObject(final long timeStamp, final boolean canCreate){
        if (!mIsFinding) {
            mIsFinding = true;
            Thread findThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Class cls = getObjectClass();
                    if (cls == null){
                        Log.e(LOGTAG, "invalid class name " + mClassName);
                        notifyFindObject(kRemoteObjectFindResultObjectNotFound);
                        return;
                    }

                    if (waitForLogin()) {
                        Log.d(LOGTAG, "findObject on remote "+ mClassName + "   for user "+mSNSId);

                        Map<String, Condition> keyConditions = new HashMap<>();
                        QueryRequest queryRequest = new QueryRequest();
                        queryRequest.setTableName(mTableName);

                        // Picks the query key. With a target SNS id, the query matches facebookId
                        // through the "facebook" index; otherwise it matches the caller's own id.
                        if (mSNSId != null && !mSNSId.isEmpty()) {
                            Condition queryCondition = new Condition()
                                    .withComparisonOperator(ComparisonOperator.EQ)
                                    .withAttributeValueList(new AttributeValue().withS(mSNSId));
                            keyConditions.put("facebookId", queryCondition);

                            queryRequest.setIndexName("facebook");
                        }
                        else{
                            String keyName = "userId";
                            String userId;
                            userId = mIdentityManager.getCachedUserID();
                            // Fallback chain: the cached identity id first, then
                            // getUserIdentifier, both still matched as userId. Only if both are
                            // empty does it use the caller's own SNS id, matched as facebookId
                            // through the index. If that is empty too, the find ends as
                            // ObjectNotFound.
                            if (userId == null || userId.isEmpty()) {
                                userId = MSSNSControllerFacebook.getInstance().getUserIdentifier();
                            }

                            if (userId == null || userId.isEmpty()){
                                userId = MSSNSControllerFacebook.getInstance().getMySNSId();
                                keyName = "facebookId";
                                queryRequest.setIndexName("facebook");
                            }

                            if (userId == null || userId.isEmpty()){
                                notifyFindObject(kRemoteObjectFindResultObjectNotFound);
                                return;
                            }

                            Condition queryCondition = new Condition()
                                    .withComparisonOperator(ComparisonOperator.EQ)
                                    .withAttributeValueList(new AttributeValue().withS(userId));
                            keyConditions.put(keyName, queryCondition);
                        }

                        queryRequest.setKeyConditions(keyConditions);

                        boolean isFailed = true;
                        mRetry = 0;
                        // mRetry++ < 3 allows attempts 0, 1 and 2. Any query that completes hits
                        // the break, whether or not it found rows. A caught exception falls
                        // through to the next attempt at once, with no delay. A reflection failure
                        // after a successful query also causes the query to be sent again.
                        while (mRetry++ < 3) {
                            try {
                                QueryResult result = mDBClient.query(queryRequest);
                                int count = result.getCount();
                                if (count > 0) {
                                    List<Map<String, AttributeValue>> items = result.getItems();

                                    // The find does not wait for the extra rows to be deleted:
                                    // each one goes to deleteObjectByValues on its own thread.
                                    Map<String, AttributeValue> valueMap = items.get(0);

                                    // remove multiple rows in db
                                    for (int i = 1; i < count; ++i){
                                        Map<String, AttributeValue> item = items.get(i);
                                        deleteObjectByValues(item);
                                    }

                                    // Ownership check. A stored userId must equal the current
                                    // cached identity id. Without a userId, a stored facebookId is
                                    // compared with the caller's own SNS id, and a null facebookId
                                    // counts as owned. If the item has neither attribute,
                                    // mCanWrite keeps whatever value it had before.
                                    if (valueMap.containsKey("userId")){
                                        String uid = valueMap.get("userId").getS();
                                        String awsuid = mIdentityManager.getCachedUserID();
                                        if (uid != null && uid.equals(awsuid)){
                                            mCanWrite = true;
                                        }
                                        else{
                                            mCanWrite = false;
                                        }
                                    }
                                    else
                                    if (valueMap.containsKey("facebookId")){
                                        String snsId = valueMap.get("facebookId").getS();
                                        String mySNSId = MSSNSControllerFacebook.getInstance().getMySNSId();
                                        if (snsId != null && !snsId.equals(mySNSId)){
                                            mCanWrite = false;
                                        }
                                        else{
                                            mCanWrite = true;
                                        }
                                    }

                                    // Each successful find builds a new instance and replaces any
                                    // earlier mValues.
                                    mValues = (AWSDDBBase)(cls.newInstance());
                                    mValues.setWithValueMap(valueMap);
                                    notifyFindObject(kRemoteObjectFindResultGetNetwork);
                                    isFailed = false;
                                } else {
                                    // No rows came back. A new item is created only when canCreate
                                    // is set and the find targets the caller's own id, meaning
                                    // mSNSId is empty or equals the caller's SNS id. Looking up
                                    // another player with no row, or passing canCreate false,
                                    // leaves isFailed true.
                                    final String mySNSId = MSSNSControllerFacebook.getInstance().getMySNSId();
                                    if (canCreate &&
                                            (mSNSId == null || mSNSId.isEmpty() || mSNSId.equals(mySNSId))
                                            ) {
                                        if (createValueMap(cls, timeStamp)) {
                                            mCanWrite = true;
                                            // created a new one
                                            mIsSaving = false; //force a save
                                            // The find result is posted before save starts, so
                                            // native code first gets CreateNew and later a
                                            // separate save callback. notifyFindObject also clears
                                            // mIsFinding before save runs.
                                            notifyFindObject(kRemoteObjectFindResultCreateNew);
                                            isFailed = false;
                                            // save it to server
                                            save(timeStamp);
                                        }
                                    }
                                }

                                break;
                            }
                            catch (InternalServerErrorException isee) {
                                isee.printStackTrace();
                                Log.e(LOGTAG, "Failed to find remote object " + mClassName + " for snsId " +
                                    mSNSId);
                            }
                            catch (ProvisionedThroughputExceededException ptee) {
                                ptee.printStackTrace();
                                Log.e(LOGTAG, "Failed to find remote object " + mClassName + " for snsId " +
                                        mSNSId);
                            }
                            catch (ResourceNotFoundException rnfe) {
                                rnfe.printStackTrace();
                                Log.e(LOGTAG, "Failed to find remote object " + mClassName + " for snsId " +
                                        mSNSId);
                            }
                            catch (AmazonClientException ace) {
                                ace.printStackTrace();
                                Log.e(LOGTAG, "Failed to find remote object " + mClassName + " for snsId " +
                                    mSNSId);
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                                Log.e(LOGTAG, "Failed to find remote object " + mClassName + " for snsId " +
                                        mSNSId);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                                Log.e(LOGTAG, "Failed to find remote object " + mClassName + " for snsId " +
                                        mSNSId);
                            }
                        }

                        // Reached with isFailed true when all three attempts threw, or when the
                        // query found no rows and no item was created.
                        if (isFailed){
                            notifyFindObject(kRemoteObjectFindResultObjectNotFound);
                        }
                    }
                    else{
                        notifyFindObject(kRemoteObjectFindResultObjectNotFound);
                    }
                }
            });
            findThread.start();
        }
    }

    public void save(final long timeStamp){
        // If any condition fails, save returns quietly without starting a thread or sending a
        // callback. A save called while one is running is dropped, not queued.
        if (mCanWrite && mValues != null && mValues.isDirty() && !mIsSaving) {
            mIsSaving = true;
            Thread saveThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    if (waitForLogin()) {
                    // The current cached id is both the update key and the expected stored userId
                    // below.
                    final String userId = mIdentityManager.getCachedUserID();

                    final String snsId = MSSNSControllerFacebook.getInstance().getMySNSId();
                    // Overwrites facebookId with the caller's current SNS id, so the stored item
                    // follows whichever account is signed in.
                    if (!TextUtils.equals(snsId, mValues.getString("facebookId"))){
                        mValues.putString("facebookId", snsId);
                    }

                    mValues.setUpdateTime(timeStamp);

                    PutItemRequest putReq = null;
                    UpdateItemRequest updateReq = null;
                    // A force-put writes the whole item with PutItem and replaces any stored row.
                    // Otherwise UpdateItem targets the row keyed by userId, on the condition that
                    // its stored userId equals that key; when no such row exists, the call fails
                    // with ConditionalCheckFailedException.
                    if (mValues.isForcePut()) {
                        Map<String, AttributeValue> values = mValues.getValueMap();
                        putReq = new PutItemRequest()
                                .withTableName(mTableName)
                                .withItem(values);
                    } else {
                        Map<String, ExpectedAttributeValue> expected = new HashMap<>();
                        expected.put("userId", new ExpectedAttributeValue()
                                .withValue(new AttributeValue().withS(userId)));

                        Map<String, AttributeValue> key = new HashMap<>();
                        key.put("userId", new AttributeValue().withS(userId));


                        // Only the attributes returned by getUpdateValueMap are sent, not the
                        // whole value map.
                        updateReq = new UpdateItemRequest()
                                .withTableName(mTableName)
                                .withKey(key)
                                .withExpected(expected)
                                .withAttributeUpdates(mValues.getUpdateValueMap());
                    }

                    boolean success = false;
                    try {
                        if (updateReq != null) {
                            UpdateItemResult result = mDBClient.updateItem(updateReq);
                            if (result != null) {
                                success = true;
                            }
                        } else if (putReq != null) {
                            PutItemResult result = mDBClient.putItem(putReq);
                            if (result != null) {
                                success = true;
                            }
                        }

                    } catch (ConditionalCheckFailedException ccfe) {
                        ccfe.printStackTrace();
                        Log.d(LOGTAG, "save object " + mClassName + " failed! " + ccfe.toString());
                    } catch (ItemCollectionSizeLimitExceededException icslee) {
                        icslee.printStackTrace();
                        Log.d(LOGTAG, "save object " + mClassName + " failed! " + icslee.toString());
                    } catch (InternalServerErrorException isee) {
                        isee.printStackTrace();
                        Log.d(LOGTAG, "save object " + mClassName + " failed! " + isee.toString());
                    } catch (ResourceNotFoundException rnfe) {
                        rnfe.printStackTrace();
                        Log.d(LOGTAG, "save object " + mClassName + " failed! " + rnfe.toString());
                    } catch (AmazonClientException ace) {
                        ace.printStackTrace();
                        Log.d(LOGTAG, "save object " + mClassName + " failed! " + ace.toString());
                    } finally {
                        // finally makes sure one onSaveObject is posted and mIsSaving is cleared,
                        // even for an exception these catch blocks miss.
                        notifySaveObject(success);
                    }
                }
                else{
                    // Sign-in timed out: the save is reported as failed and nothing is sent.
                    notifySaveObject(false);
                }
                }
            });
            saveThread.start();
        }
    }

    /**
     * Does nothing before a find has loaded or created mValues.
     */
    public void setObjectWithJSONString(String jsonString){
        if (mValues != null) {
            mValues.setWithJSONString(jsonString);
        }
    }

    public String getObjectJSONString(){
        // Before anything is loaded, callers get an empty JSON object instead of null.
        String jsonString = "{}";
        if (mValues != null){
            jsonString = mValues.getJSONString();
        }
        return jsonString;
    }

    public String getValueJSONString(String key){
        // Returns null both when nothing is loaded and when the value object gives null for the
        // key.
        String value = null;
        if (mValues != null){
            value = mValues.getValueJsonString(key);
        }
        return value;
    }

    public void removeValue(String key){
        if (mValues != null){
            mValues.removeValue(key);
        }
    }

    /**
     * Conditional delete of one duplicate row. It sends no native callback. The requested key is
     * userId when the row has one, else facebookId.
     */
    protected void deleteObjectByValues(final Map<String, AttributeValue> valueMap){
        Thread deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (waitForLogin()) {
                    // Every attribute except the two timestamps must still equal the value the
                    // query returned, all joined with AND. A row changed by another writer since
                    // the query therefore survives, and the failure is only logged.
                    Map<String, ExpectedAttributeValue> conditions = new HashMap<>(valueMap.size());
                    for (String key: valueMap.keySet()){
                        if (!key.equals("create_time") && !key.equals("update_time")) {
                            ExpectedAttributeValue eav = new ExpectedAttributeValue().withValue(valueMap.get(key));
                            conditions.put(key, eav);
                        }
                    }

                    // Keyed as deleteObject keys: userId, else facebookId.
                    String keyName = valueMap.containsKey("userId") ? "userId" : "facebookId";
                    Map<String, AttributeValue> key = new HashMap<>();
                    key.put(keyName, valueMap.get(keyName));

                    DeleteItemRequest request = new DeleteItemRequest()
                            .withTableName(mTableName)
                            .withKey(key)
                            .withExpected(conditions)
                            .withConditionalOperator(ConditionalOperator.AND);

                    try {
                        mDBClient.deleteItem(request);
                    } catch (ConditionalCheckFailedException ccfe) {
                        ccfe.printStackTrace();
                        Log.d(LOGTAG, "delete object " + mClassName + " failed! " + ccfe.toString());
                    } catch (ItemCollectionSizeLimitExceededException icslee) {
                        icslee.printStackTrace();
                        Log.d(LOGTAG, "delete object " + mClassName + " failed! " + icslee.toString());
                    } catch (InternalServerErrorException isee) {
                        isee.printStackTrace();
                        Log.d(LOGTAG, "delete object " + mClassName + " failed! " + isee.toString());
                    } catch (ResourceNotFoundException rnfe) {
                        rnfe.printStackTrace();
                        Log.d(LOGTAG, "delete object " + mClassName + " failed! " + rnfe.toString());
                    } catch (AmazonClientException ace) {
                        ace.printStackTrace();
                        Log.d(LOGTAG, "delete object " + mClassName + " failed! " + ace.toString());
                    }
                }
            }
        });
        deleteThread.start();
    }

    public void deleteObject(){
        // Silently does nothing unless a find granted write access and loaded values; no callback
        // is sent in that case.
        if (mCanWrite && mValues != null) {
            Thread deleteThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (waitForLogin()) {
                        String userId = mValues.getString("userId");
                        String snsId = mValues.getString("facebookId");
                        Map<String, AttributeValue> key = new HashMap<>();
                        // userId, the table's key, takes priority over facebookId as the delete key.
                        // With neither key present, the delete fails at once.
                        if (userId != null){
                            key.put("userId", new AttributeValue().withS(userId));
                        } else
                        if (snsId != null){
                            key.put("facebookId", new AttributeValue().withS(snsId));
                        } else {
                            Log.e(LOGTAG, "No key found for deleting object " + mClassName);
                            notifyDeleteObject(false);
                            return;
                        }

                        // Unconditional delete by the chosen key, unlike deleteObjectByValues.
                        DeleteItemRequest request = new DeleteItemRequest()
                                .withTableName(mTableName)
                                .withKey(key);

                        boolean success = false;
                        try {
                            DeleteItemResult result = mDBClient.deleteItem(request);
                            if (result != null){
                                success = true;
                                // Success is reported from inside the try. The !success check
                                // below covers every caught failure, so each started thread posts
                                // exactly one onDeleteObject.
                                notifyDeleteObject(true);
                            }
                        } catch (ConditionalCheckFailedException ccfe) {
                            ccfe.printStackTrace();
                            Log.d(LOGTAG, "delete object " + mClassName + " failed! " + ccfe.toString());
                        } catch (ItemCollectionSizeLimitExceededException icslee) {
                            icslee.printStackTrace();
                            Log.d(LOGTAG, "delete object " + mClassName + " failed! " + icslee.toString());
                        } catch (InternalServerErrorException isee) {
                            isee.printStackTrace();
                            Log.d(LOGTAG, "delete object " + mClassName + " failed! " + isee.toString());
                        } catch (ResourceNotFoundException rnfe) {
                            rnfe.printStackTrace();
                            Log.d(LOGTAG, "delete object " + mClassName + " failed! " + rnfe.toString());
                        } catch (AmazonClientException ace) {
                            ace.printStackTrace();
                            Log.d(LOGTAG, "delete object " + mClassName + " failed! " + ace.toString());
                        }

                        if (!success){
                            notifyDeleteObject(false);
                        }
                    }
                    else{
                        notifyDeleteObject(false);
                    }
                }
            });
            deleteThread.start();
        }
    }

    /**
     * Hands the JSON to the loaded values and returns their result. Returns null when nothing is
     * loaded.
     */
    public String syncWithRemote(String jsonStr){
        String ret = null;
        if (mValues != null) {
            ret = mValues.syncWithRemote(jsonStr);
        }
        return ret;
    }

    /**
     * Implemented on the native side. The Java methods below only call it through the GL-thread
     * hop.
     */
    private native void onFindObject(long nativeObj, int err);
    private void notifyFindObject(final int err){
        // Cleared first, as in notifySaveObject, so native code may start another find. Native
        // callbacks must run on the GL thread, not on the worker thread that finished the request.
        mIsFinding = false;
        mAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onFindObject(mNativeObj, err);
            }
        });
    }

    private native void onSaveObject(long nativeObj, boolean success);
    private void notifySaveObject(final boolean success){
        // Cleared before the callback is posted, so a save started from inside the native callback
        // is not dropped. On success, resetUpdateState runs on the worker thread before the
        // callback is posted.
        mIsSaving = false;
        if (success) {
            mValues.resetUpdateState();
        }
        mAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onSaveObject(mNativeObj, success);
        }
        });
    }

    private native void onDeleteObject(long nativeObj, boolean success);
    private void notifyDeleteObject(final boolean success){
        // Delete keeps no in-progress flag, so it only needs to post the result to the GL thread.
        mAct.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onDeleteObject(mNativeObj, success);
        }
        });
    }
}
