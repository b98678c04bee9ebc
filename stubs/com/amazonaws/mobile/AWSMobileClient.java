/*
 * Stand-in for the AWS Mobile Hub client (no package has it, and Cognito is not rebuilt). The app
 * hands it the application context at start; it keeps the identity manager and the synced
 * datasets of this stand-in.
 */
package com.amazonaws.mobile;

import android.content.Context;

import com.amazonaws.mobile.user.IdentityManager;

public class AWSMobileClient {
    private static AWSMobileClient sInstance;

    private final Context mContext;
    private final IdentityManager mIdentityManager = new IdentityManager();
    private final SyncManager mSyncManager = new SyncManager(mIdentityManager);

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
}
