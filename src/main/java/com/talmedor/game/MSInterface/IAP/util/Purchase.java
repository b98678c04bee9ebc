/*
 * Parses one purchase's JSON once, in the constructor, into SKU, order id and token, and keeps the
 * raw JSON and the signature; malformed JSON throws JSONException to the caller.
 */
package com.talmedor.game.MSInterface.IAP.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the Play Store reports it: its JSON data and the signature over that data.
 */
public class Purchase {
    String mOriginalJson;
    String mSignature;
    String mSku;
    String mOrderId;
    String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mOrderId = o.optString("orderId");
        // Uses purchaseToken and falls back to token; with neither field present the token is the
        // empty string.
        mToken = o.optString("purchaseToken", o.optString("token"));
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
