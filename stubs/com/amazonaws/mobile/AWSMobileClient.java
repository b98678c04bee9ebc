/*
 * Stand-in for the AWS Mobile Hub client (no package has it, and Cognito is not rebuilt). The app
 * hands it the application context at start; it keeps the identity manager, the synced datasets,
 * the DynamoDB tables and the user files of this stand-in.
 */
package com.amazonaws.mobile;

import android.content.Context;

import com.amazonaws.mobile.content.UserFileManager;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

import java.io.File;

public class AWSMobileClient {
    private static AWSMobileClient sInstance;

    private final Context mContext;
    private final IdentityManager mIdentityManager = new IdentityManager();
    private final SyncManager mSyncManager = new SyncManager(mIdentityManager);
    private final LocalDynamoDBClient mDynamoDBClient = new LocalDynamoDBClient();

    private AWSMobileClient(Context context) {
        mContext = context;
    }

    public static synchronized void initializeMobileClientIfNecessary(Context context) {
        if (sInstance == null) {
            sInstance = new AWSMobileClient(context.getApplicationContext());
        }
    }

    public static synchronized AWSMobileClient defaultMobileClient() {
        return sInstance;
    }

    public IdentityManager getIdentityManager() {
        return mIdentityManager;
    }

    public SyncManager getSyncManager() {
        return mSyncManager;
    }

    public AmazonDynamoDBClient getDynamoDBClient() {
        return mDynamoDBClient;
    }

    /**
     * The bucket is a folder of the app's own, and content is cached under its files folder. The
     * manager is built on a thread of its own, which hands it to the handler.
     */
    public void createUserFileManager(final String bucket, final String prefix, Regions region,
                                      final UserFileManager.BuilderResultHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(new UserFileManager(new File(mContext.getDir("s3", Context.MODE_PRIVATE), bucket),
                        new File(mContext.getFilesDir(), "content"), prefix));
            }
        }).start();
    }
}
