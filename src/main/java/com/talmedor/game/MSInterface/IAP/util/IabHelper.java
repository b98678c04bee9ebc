/*
 * Keeps one billing service connection and one guard flag that every operation shares. startSetup
 * has to have connected before anything else is called, because queries, purchases and consumes
 * all go through mService. queryInventoryAsync and consumeAsync claim the guard, do their work on
 * a new thread, release the guard and post their listener to the main thread. launchPurchaseFlow
 * claims the guard and starts the store's buy screen. The guard and the pending listener then stay
 * set until the activity passes its result to handleActivityResult.
 */
package com.talmedor.game.MSInterface.IAP.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (version 3): binds it, asks for support, SKU
 * details and owned purchases, launches the buy intent whose result comes back through the
 * activity's onActivityResult, and consumes. Every purchase, bought or owned, is checked against
 * the app's public key; one that fails the check is not delivered. One asynchronous operation
 * runs at a time; results are delivered on the UI thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Codes from the store itself; IabResult.isSuccess counts only 0 as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes are negative, which keeps them apart from the store's codes.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    private static final int API_VERSION = 3;
    /**
     * Every request here uses the one-time product type.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The application context, taken in the constructor, so the helper keeps no activity alive.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Posts listener calls from the worker threads back to the main thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when the service connects and cleared when it disconnects; every query, buy and consume
     * call goes through it.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    /**
     * Guard for the single asynchronous operation; it is read and written only in the synchronized
     * flag methods, which both worker threads and the UI thread call.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    /**
     * Set by launchPurchaseFlow and matched in handleActivityResult; a null listener means no
     * purchase is waiting for its result.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * The listener hears either at once, when binding fails, or later from onServiceConnected with
     * the answer of isBillingSupported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts as unavailable, so a binder that yields no interface reports billing as
                // unsupported.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    // A remote exception gives -1001, which is not 0, so the result carries the
                    // "not supported" message.
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing is not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        // The explicit package makes this intent bind only the Play Store's service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // bindService returns false when nothing can be bound, for example with no Play Store
        // installed; onServiceConnected then never runs, so the failure is reported here.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Synchronized because worker threads call it too; a purchase flow stays marked in progress
     * until handleActivityResult, or a failure inside launchPurchaseFlow, calls this.
     */
    public synchronized void flagEndAsync() {
        mAsyncInProgress = false;
        mAsyncOperation = "";
    }

    /**
     * The check and the set happen under one lock, so two threads can't both start. The second
     * caller gets a message naming the running operation, e.g. "Can't start consume while refresh
     * inventory is in progress."
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + " while " + mAsyncOperation + " is in progress.");
        }
        mAsyncInProgress = true;
        mAsyncOperation = operation;
    }

    /**
     * Claims the guard on the caller's thread, so a clash throws at once rather than on the
     * worker; on any failure the listener gets a null inventory.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                final IabResult result = queryInventory(inv, querySkuDetails, moreItemSkus);
                // Released before the listener is posted, so the listener can start the next
                // operation from its own callback.
                flagEndAsync();
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
                    }
                });
            }
        }).start();
    }

    /**
     * Fills inv in place and returns only a result: first every owned purchase, page by page,
     * then, if asked, the details for the owned SKUs plus moreItemSkus.
     */
    private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreItemSkus) {
        try {
            String continuationToken = null;
            do {
                // A null token asks for the first page; each later call passes the token that the
                // previous page returned.
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                int response = owned.getInt("RESPONSE_CODE");
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The two lists run in parallel: entry i of the signature list signs entry i of
                // the data list.
                for (int i = 0; i < dataList.size(); i++) {
                    if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                        Purchase purchase = new Purchase(dataList.get(i), signatureList.get(i));
                        // Keyed by SKU, so a later purchase with the same SKU replaces an earlier
                        // one.
                        inv.mPurchaseMap.put(purchase.getSku(), purchase);
                    } else {
                        Log.w(TAG, "An owned purchase failed the signature check and is left out.");
                    }
                }
                // The loop ends when a page carries no continuation token.
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null);

            if (querySkuDetails) {
                // Owned SKUs come first, then each extra SKU not already listed, so none is asked
                // for twice; e.g. owned [a] with extras [a, b] asks for [a, b].
                ArrayList<String> skus = new ArrayList<String>(inv.mPurchaseMap.keySet());
                if (moreItemSkus != null) {
                    for (String sku : moreItemSkus) {
                        if (!skus.contains(sku)) {
                            skus.add(sku);
                        }
                    }
                }
                Bundle ask = new Bundle();
                ask.putStringArrayList("ITEM_ID_LIST", skus);
                Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, ask);
                int response = details.getInt("RESPONSE_CODE");
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying prices of items).");
                }
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    SkuDetails sku = new SkuDetails(json);
                    inv.mSkuMap.put(sku.getSku(), sku);
                }
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (RemoteException e) {
            // A remote failure or malformed JSON ends the whole query; anything already put into
            // inv is not passed on, since queryInventoryAsync hands the listener null on failure.
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /**
     * Runs on the caller's thread and needs an activity, because the store's buy screen answers
     * through that activity's onActivityResult under requestCode.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // On a refusal from the store, the guard is released and the listener is told at
                // once, on the calling thread.
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Recorded before the buy screen starts, so handleActivityResult can match its answer.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The fill-in intent and the flag arguments are empty; the outcome arrives later in
            // the activity.
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            flagEndAsync();
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Takes the result of the purchase flow. Returns false for any other request, so that the
     * activity can hand it on.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no purchase waiting, is left for the activity to handle.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so a repeated result for the same code returns false and is
        // not delivered twice.
        mPurchaseListener = null;
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as 0, that is, success.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Cases are picked in order. RESULT_OK with store code 0 still needs both strings and a
        // valid signature. RESULT_OK with any other code passes that code on. RESULT_CANCELED
        // gives -1005, and any other result code gives -1006.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchase data"), null);
            } else if (!verifyPurchase(purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
            } else {
                try {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
                } catch (JSONException e) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Sends the purchase's token to the store. The message names the SKU whatever the outcome, so
     * only the response code tells success from failure.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // As with the inventory query, the guard is released before the listener is
                // posted.
                flagEndAsync();
                final IabResult result = new IabResult(response, "Consumed " + purchase.getSku());
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * True when the signature is the SHA1withRSA signature of the data under the app's public key.
     * A key that does not decode verifies nothing.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded again on every call; a key that isn't valid Base64 or X.509
            // throws, and the check fails.
            byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            // The signature is Base64 too; a malformed string throws IllegalArgumentException,
            // which is caught below and counted as a failed check.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Purchase signature not verified: " + e);
            return false;
        }
    }
}
