/*
 * Stand-in for a Cognito dataset (Cognito Sync is not rebuilt): the real Dataset interface over a
 * local copy, where a put that changes a value or a remove marks the key changed, and a remote
 * copy. synchronize() runs on a thread of its own: it pushes the changed keys to the remote copy,
 * pulls the remote copy back and tells the callback which records came from it.
 */
package com.amazonaws.mobile;

import android.util.Log;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.DatasetMetadata;
import com.amazonaws.mobileconnectors.cognito.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Pushing the changed keys first means a local change always overrides the remote value, and
 * onConflict is never called, unlike Cognito, which reports records changed on both sides to
 * onConflict.
 */
public class SyncedDataset implements Dataset {
    static final class Local {
        final Map<String, String> values = new HashMap<>();
        final Set<String> changed = new HashSet<>();
        long syncCount = 0;
    }

    private final String mName;
    private final Local mLocal;
    private final Map<String, String> mRemote;

    SyncedDataset(String name, Local local, Map<String, String> remote) {
        mName = name;
        mLocal = local;
        mRemote = remote;
    }

    @Override
    public DatasetMetadata getDatasetMetadata() {
        return new DatasetMetadata.Builder(mName).recordCount(getAll().size()).storageSizeBytes(getTotalSizeInBytes()).build();
    }

    @Override
    public void synchronize(final SyncCallback callback) {
        Log.i("SyncedDataset", "synchronize " + mName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Record> updated = new ArrayList<>();
                synchronized (mRemote) {
                    synchronized (mLocal) {
                        for (String key : mLocal.changed) {
                            String value = mLocal.values.get(key);
                            if (value == null) {
                                mRemote.remove(key);
                            } else {
                                mRemote.put(key, value);
                            }
                        }
                        mLocal.changed.clear();
                        mLocal.syncCount++;
                        for (Map.Entry<String, String> entry : mRemote.entrySet()) {
                            if (!entry.getValue().equals(mLocal.values.get(entry.getKey()))) {
                                updated.add(record(entry.getKey(), entry.getValue()));
                            }
                        }
                        mLocal.values.keySet().retainAll(mRemote.keySet());
                        mLocal.values.putAll(mRemote);
                    }
                }
                callback.onSuccess(SyncedDataset.this, updated);
            }
        }).start();
    }

    @Override
    public void synchronizeOnConnectivity(SyncCallback callback) {
        // Syncs at once, rather than waiting for connectivity as Cognito does.
        synchronize(callback);
    }

    @Override
    public String get(String key) {
        synchronized (mLocal) {
            return mLocal.values.get(key);
        }
    }

    @Override
    public void put(String key, String value) {
        synchronized (mLocal) {
            if (!Objects.equals(mLocal.values.get(key), value)) {
                mLocal.values.put(key, value);
                mLocal.changed.add(key);
            }
        }
    }

    @Override
    public void putAll(Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void remove(String key) {
        synchronized (mLocal) {
            if (mLocal.values.remove(key) != null) {
                mLocal.changed.add(key);
            }
        }
    }

    /** Synchronize never reports conflicts here, so there is nothing to resolve. */
    @Override
    public void resolve(List<Record> remoteRecords) {
    }

    @Override
    public List<Record> getAllRecords() {
        List<Record> records = new ArrayList<>();
        // Only live keys become records here; Cognito also returns records marked deleted, with a
        // null value.
        for (Map.Entry<String, String> entry : getAll().entrySet()) {
            records.add(record(entry.getKey(), entry.getValue()));
        }
        return records;
    }

    @Override
    public Map<String, String> getAll() {
        synchronized (mLocal) {
            return new HashMap<>(mLocal.values);
        }
    }

    @Override
    public long getTotalSizeInBytes() {
        long size = 0;
        for (String key : getAll().keySet()) {
            size += getSizeInBytes(key);
        }
        return size;
    }

    @Override
    public long getSizeInBytes(String key) {
        String value = get(key);
        // Counts the characters of key and value, where Cognito counts their UTF-8 bytes.
        return value == null ? 0 : key.length() + value.length();
    }

    @Override
    public boolean isChanged(String key) {
        synchronized (mLocal) {
            return mLocal.changed.contains(key);
        }
    }

    @Override
    public void delete() {
        synchronized (mLocal) {
            for (String key : mLocal.values.keySet()) {
                mLocal.changed.add(key);
            }
            mLocal.values.clear();
        }
    }

    @Override
    public long getLastSyncCount() {
        synchronized (mLocal) {
            return mLocal.syncCount;
        }
    }

    /** Push sync is not part of this stand-in. */
    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
    }

    private Record record(String key, String value) {
        return new Record.Builder(key).value(value).syncCount(mLocal.syncCount).build();
    }
}
