/*
 * Keeps one named Amazon Cognito sync dataset in step with a JSON object owned by the native game
 * side. fetchFromServer and save2Server each start a worker thread. That thread waits up to about
 * a minute for the AWS sign-in, opens the dataset through createOrOpenDataSet and calls
 * synchronize. The sync callbacks report through notifyFetchedFromServer or notifySaved2Server,
 * which hop to the GL thread and call the native handlers. A result is delivered only while the
 * dataset captured for that request is still mDataSet, so after reloadDataset, replies from the
 * old dataset are dropped.
 */
package com.talmedor.game.MSInterface;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.DefaultSyncCallback;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MSAWSDataSet {
    /**
     * Null until a signed-in open succeeds and again after reloadDataset; its identity is what the
     * notify methods compare to tell current replies from stale ones.
     */
    private Dataset mDataSet = null;
    /**
     * True when local records differ from what was last pushed; set by setWithJSONString and
     * clear, and reset only by a successful save sync.
     */
    private boolean mIsDirty = false;
    private String mDatasetName;
    /**
     * Guards fetchFromServer against overlapping threads; it is reset by notifyFetchedFromServer
     * for the current dataset and by reloadDataset.
     */
    private boolean mIsFetching = false;

    private Cocos2dxActivity mAct = null;

    public MSAWSDataSet(String name) {
        // Assumes the application context is the Cocos2d-x activity; it is only used to post
        // results to the GL thread.
        mAct = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        mDatasetName = name;
    }

    /**
     * Makes the dataset mirror the JSON object: stored keys missing from the JSON are removed
     * first, then every JSON value is put as text. Example: stored {a:"1", b:"2"} with input
     * {"a":3} removes b and puts a="3". A parse failure changes nothing, and with no open dataset
     * the call does nothing.
     */
    private void setWithJSONString(String jsonStr) {
        if (mDataSet != null) {
            try {
                JSONObject jsobj = new JSONObject(jsonStr);

                Map<String, String> all = mDataSet.getAll();
                for (String key : all.keySet()) {
                    // opt returns null only for an absent key, so a key given as JSON null is kept
                    // and later stored as the text "null".
                    if (jsobj.opt(key) == null) {
                        mDataSet.remove(key);
                        mIsDirty = true;
                    }
                }

                for (Iterator iter = jsobj.keys(); iter.hasNext(); ) {
                    String key = iter.next().toString();
                    // Records hold strings, so numbers and booleans are stored as their text, e.g.
                    // 3 becomes "3" and true becomes "true".
                    String val = String.valueOf(jsobj.get(key));
                    mDataSet.put(key, val);
                    // mIsDirty is set only when a key is removed or a put actually changes a
                    // stored value. An identical save therefore skips the network.
                    if (mDataSet.isChanged(key))
                        mIsDirty = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null rather than an empty object when no dataset is open or it has no records;
     * otherwise every record becomes a string-valued JSON member.
     */
    private String getDataJSONString() {
        String jsonStr = null;
        if (mDataSet != null) {
            Map<String, String> all = mDataSet.getAll();
            if (all.size() > 0) {
                JSONObject jsobj = new JSONObject(all);
                jsonStr = jsobj.toString();
            }
        }

        return jsonStr;
    }

    /**
     * Synchronized because fetch and save threads may both try to open at once; it opens only if
     * nothing is open yet, the name is non-empty and the identity manager reports a signed-in
     * user, otherwise mDataSet is left as it was.
     */
    private synchronized void createOrOpenDataSet() {
        if (mDataSet == null
                && mDatasetName != null
                && mDatasetName.length() > 0
                && AWSMobileClient.defaultMobileClient().getIdentityManager().isUserSignedIn()) {
            mDataSet = AWSMobileClient.defaultMobileClient().getSyncManager().openOrCreateDataset(mDatasetName);
        }
    }

    /**
     * Polls once a second on the worker thread and gives up when sec reaches 61, so about 61
     * seconds; an interrupt is only printed and the loop keeps waiting.
     */
    private boolean waitForLogin() {
        int sec = 0;
        boolean loginOk = true;
        while (!MSSNSControllerFacebook.getInstance().isAWSSignedIn()) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sec += 1;
            if (sec > 60) {
                loginOk = false;
                break;
            }
        }
        return loginOk;
    }

    public void fetchFromServer() {
        if (!mIsFetching) { // don't launch multiple threads at same time
            mIsFetching = true;
            Thread thr = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean loginOk = waitForLogin();
                    if (!loginOk) {
                        // mDataSet is passed rather than a captured value so the identity check in
                        // notifyFetchedFromServer matches and the flag is cleared even when no
                        // dataset was ever opened.
                        notifyFetchedFromServer(mDataSet, false, null);
                    } else {
                        createOrOpenDataSet();
                        if (mDataSet != null) {
                            // Captured so callbacks arriving after reloadDataset are compared
                            // against the dataset this fetch actually used.
                            final Dataset fetchingDataset = mDataSet;
                            if (mDataSet == null) {
                                mIsFetching = false;
                                return;
                            }

                            mDataSet.synchronize(new DefaultSyncCallback() {
                                @Override
                                public void onSuccess(final Dataset dataset, final List<Record> updatedRecords) {
                                    // Sends the records as they stand after the sync merged server
                                    // changes, or null when the dataset is empty.
                                    notifyFetchedFromServer(fetchingDataset, true, getDataJSONString());
                                }

                                @Override
                                public void onFailure(final DataStorageException dse) {
                                    notifyFetchedFromServer(fetchingDataset, false, null);
                                }

                                @Override
                                public boolean onDatasetDeleted(final Dataset dataset, final String datasetName) {
                                    // Deletion and merge count as success but carry no data, so
                                    // the native side receives a null JSON string.
                                    notifyFetchedFromServer(fetchingDataset, true, null);
                                    return true;
                                }

                                @Override
                                public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {
                                    notifyFetchedFromServer(fetchingDataset, true, null);
                                    return true;
                                }
                            });
                        } else {
                            notifyFetchedFromServer(mDataSet, false, null);
                        }
                    }
                }
            });

            thr.start();
        }
    }

    /**
     * Unlike fetchFromServer there is no busy flag, so each call starts its own thread; the new
     * JSON is applied locally and pushed only when something actually changed.
     */
    public void save2Server(final String jsonStr) {
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean loginOk = waitForLogin();
                if (!loginOk) {
                    notifySaved2Server(mDataSet, false);
                } else {
                    createOrOpenDataSet();
                    final Dataset fetchingDataset = mDataSet;

                    if (mDataSet != null) {
                        setWithJSONString(jsonStr);
                        // Sign-in is checked again here because waitForLogin polls the Facebook
                        // controller's AWS state, not the identity manager.
                        if (mIsDirty
                                && AWSMobileClient.defaultMobileClient().getIdentityManager().isUserSignedIn()) {
                            mDataSet.synchronize(new DefaultSyncCallback() {
                                @Override
                                public void onSuccess(final Dataset dataset, final List<Record> updatedRecords) {
                                    super.onSuccess(dataset, updatedRecords);
                                    mIsDirty = false;
                                    // Here the dataset handed to the callback is compared, not the
                                    // captured one, before reporting success; mIsDirty is cleared
                                    // either way.
                                    if (mDataSet == dataset) {
                                        notifySaved2Server(fetchingDataset, true);
                                    }
                                }

                                @Override
                                public void onFailure(final DataStorageException dse) {
                                    notifySaved2Server(fetchingDataset, false);
                                }

                                @Override
                                public boolean onDatasetsMerged(Dataset dataset, List<String> dslist) {
                                    notifySaved2Server(fetchingDataset, false);
                                    // A merge is reported as a failed save and false is returned
                                    // to the sync callback.
                                    return false;
                                }
                            });
                        } else {
                            // Nothing changed locally, so success is reported without any network
                            // sync.
                            notifySaved2Server(fetchingDataset, true);
                        }

                    } else {
                        notifySaved2Server(fetchingDataset, false);
                    }
                }
            }
        });

        thr.start();
    }

    /**
     * Removes every record locally and marks the set dirty; nothing reaches the server until a
     * later save2Server syncs.
     */
    public void clear() {
        if (mDataSet != null) {
            Map<String, String> all = mDataSet.getAll();
            for (String key : all.keySet()) {
                mDataSet.remove(key);
            }
            mIsDirty = true;
        }
    }

    /**
     * Dropping the reference makes any pending callbacks from the old dataset fail the identity
     * check; reopening runs on the caller's thread and only succeeds if the user is signed in.
     */
    public void reloadDataset() {
        mDataSet = null;
        mIsFetching = false;
        createOrOpenDataSet();
    }

    private void notifyFetchedFromServer(final Dataset dataset, final boolean success, final String jsonStr) {
        // A stale fetch leaves the flag alone: reloadDataset has cleared it, and it may now
        // belong to a newer fetch.
        if (mDataSet == dataset) {
            mIsFetching = false;
            mAct.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onFetchedFromServer(success, jsonStr);
                }
            });
        }
    }

    /**
     * Same stale-reply filter as notifyFetchedFromServer, but there is no flag to reset.
     */
    private void notifySaved2Server(final Dataset dataset, final boolean success) {
        if (mDataSet == dataset) {
            mAct.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onSaved2Server(success);
                }
            });
        }
    }

    /**
     * Both handlers are implemented in the native library and always run on the GL thread.
     */
    private native void onSaved2Server(boolean ret);

    private native void onFetchedFromServer(boolean ret, String jsonStr);
}
