/*
 * Stand-in for the Play Store's in-app billing service. It answers unpaid: SKU details come from
 * the JSON catalog file that the system property "billing.catalog" names (an array of Play's SKU
 * details objects), nothing is owned, and every purchase ends unpaid (see PurchaseActivity).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Never contacts Google Play; with no billing.catalog property the catalog is empty, so
 * getSkuDetails answers OK with an empty list.
 */
public class InAppBillingService extends Service {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ERROR = 6;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Subscriptions get 3, billing unavailable, where Play supports them at version 3 too.
            return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<>();
            try {
                JSONArray catalog = readCatalog();
                for (int i = 0; i < catalog.length(); i++) {
                    JSONObject sku = catalog.getJSONObject(i);
                    if (asked.contains(sku.getString("productId")) && type.equals(sku.optString("type", "inapp"))) {
                        details.add(sku.toString());
                    }
                }
            } catch (IOException | JSONException e) {
                Log.w("InAppBillingService", "catalog not read", e);
                answer.putInt("RESPONSE_CODE", RESULT_ERROR);
                return answer;
            }
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // The type and developer payload are ignored; Play would return the payload in the
            // purchase data.
            Intent purchase = new Intent(InAppBillingService.this, PurchaseActivity.class).putExtra("sku", sku);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, purchase, 0));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_ITEM_NOT_OWNED;
        }
    };

    private static JSONArray readCatalog() throws IOException, JSONException {
        String file = System.getProperty("billing.catalog");
        if (file == null) {
            return new JSONArray();
        }
        return new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
