/*
 * Stand-in for the Cognito sync manager of AWS Mobile Hub (Cognito Sync is not rebuilt): key/value
 * datasets kept per identity, each with a local copy on the device and a "remote" copy that
 * synchronize() merges with.
 */
package com.amazonaws.mobile;

import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;

import java.util.HashMap;
import java.util.Map;

public class SyncManager {
    private final IdentityManager mIdentityManager;
    private final Map<String, Map<String, String>> mRemote = new HashMap<>();
    private final Map<String, SyncedDataset.Local> mLocal = new HashMap<>();

    SyncManager(IdentityManager identityManager) {
        mIdentityManager = identityManager;
    }

    public synchronized Dataset openOrCreateDataset(String datasetName) {
        String key = mIdentityManager.getCachedUserID() + "/" + datasetName;
        SyncedDataset.Local local = mLocal.get(key);
        if (local == null) {
            local = new SyncedDataset.Local();
            mLocal.put(key, local);
        }
        Map<String, String> remote = mRemote.get(key);
        if (remote == null) {
            remote = new HashMap<>();
            mRemote.put(key, remote);
        }
        return new SyncedDataset(datasetName, local, remote);
    }

    /** Wipes what is kept on the device; the remote copies stay. */
    public synchronized void wipeData() {
        mLocal.clear();
    }
}
