/*
 * Reads a product's fields from the store's JSON once, in the constructor. A string that isn't a
 * JSON object throws JSONException, while a missing field becomes an empty string or 0.
 */
package com.talmedor.game.MSInterface.IAP.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the Play Store describes it, read from the store's JSON.
 */
public class SkuDetails {
    String mSku;
    String mTitle;
    String mDescription;
    String mPrice;
    long mPriceAmountMicros;
    String mPriceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mPrice = o.optString("price");
        // The price in millionths of the currency unit, e.g. 990000 for 0.99; a missing or
        // non-numeric field gives 0.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
