/*
 * Drives MSIAPGooglePlay against the InAppBillingService bound through Robolectric, with its
 * product catalog read from a temporary JSON file. ShadowIAP replaces the class's result callbacks
 * so that each one appends a string to the static calls list, which the tests then assert on.
 * setUp writes the catalog, points the billing.catalog property at it, builds the activity and
 * registers the service binding; tearDown removes the property and the file. A store is usable
 * only after readyStore has seen onProductsReady. Purchases are then finished by passing a result
 * intent to the helper's handleActivityResult.
 */
package com.talmedor.game.MSInterface.IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.talmedor.game.GLThread;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MSIAPGooglePlayTest.ShadowIAP.class)
public class MSIAPGooglePlayTest {

    /**
     * Static, so it outlives each test instance; setUp clears it before every test.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /**
     * Matched by class name; Robolectric runs these bodies in place of the real callbacks, so each
     * result becomes a string in calls.
     */
    @Implements(className = "com.talmedor.game.MSInterface.IAP.MSIAPGooglePlay")
    public static class ShadowIAP {
        @Implementation protected void onProductsReady() { calls.add("onProductsReady"); }
        @Implementation protected void onRestoreFailed() { calls.add("onRestoreFailed"); }
        @Implementation protected void onRestoreSuccess(String productId) { calls.add("onRestoreSuccess " + productId); }
        @Implementation protected void onTransactionFailed(String productId) { calls.add("onTransactionFailed " + productId); }
        @Implementation
        protected void onTransactionSuccess(String productId, String orderId, String currencyCode, double pricePoint) {
            calls.add("onTransactionSuccess " + productId);
        }
    }

    private Cocos2dxActivity activity;
    private File catalog;

    @Before
    public void setUp() throws IOException {
        calls.clear();
        catalog = File.createTempFile("catalog", ".json");
        // gems_100 comes first and no_ads second; productsAreReadyWithTheirInfo relies on that
        // order when it reads all[1].
        Files.writeString(catalog.toPath(), "[{\"productId\":\"gems_100\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"title\":\"100 Gems\",\"description\":\"A bag of gems\"},"
                + "{\"productId\":\"no_ads\",\"type\":\"inapp\",\"price\":\"$2.99\",\"price_amount_micros\":2990000,"
                + "\"price_currency_code\":\"USD\",\"title\":\"No Ads\",\"description\":\"Removes ads\"}]");
        // Set before the activity and the store are created; tearDown clears it again along with
        // the file.
        System.setProperty("billing.catalog", catalog.getPath());

        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // Android binds the Play Store's billing service for the app.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Any bindService call with this intent gets the binder of a real InAppBillingService
        // instance, so the store code talks to it rather than finding no service.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.buildService(InAppBillingService.class).create().get().onBind(bind));
    }

    @After
    public void tearDown() {
        System.clearProperty("billing.catalog");
        catalog.delete();
    }

    private MSIAPGooglePlay readyStore() {
        // The two arrays name gems_100 and no_ads respectively.
        MSIAPGooglePlay iap = new MSIAPGooglePlay(new String[]{"gems_100"}, new String[]{"no_ads"});
        // Lookups return null until the products are loaded, which is why the helper waits for
        // onProductsReady before returning.
        assertNull(iap.getProductInfo("gems_100"));
        assertNull(iap.getAllProductInfo());
        GLThread.settleUntil(() -> calls.contains("onProductsReady"));
        return iap;
    }

    /** Android's part: the buy intent runs the store's screen, whose result goes back to the game. */
    private Intent runStorePurchaseScreen() {
        // purchase_product leaves an IntentSender request on the activity, and it must carry
        // MSIAPGooglePlay.RC_REQUEST so the result finds its way back.
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(MSIAPGooglePlay.RC_REQUEST, buy.requestCode);
        buy.send();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, started).setup().get();
        // Nothing was paid, so the store screen finishes with RESULT_CANCELED; its result intent
        // is what the game gets back.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        return shadowOf(store).getResultIntent();
    }

    @Test
    public void productsAreReadyWithTheirInfo() {
        MSIAPGooglePlay iap = readyStore();

        MSIAPGooglePlay.ProductInfo gems = iap.getProductInfo("gems_100");
        assertEquals("100 Gems", gems.mTitle);
        assertEquals("A bag of gems", gems.mDescription);
        assertEquals("$0.99", gems.mPrice);
        MSIAPGooglePlay.ProductInfo[] all = iap.getAllProductInfo();
        assertEquals(2, all.length);
        assertEquals("no_ads", all[1].mProductId);
        assertEquals("$2.99", all[1].mPrice);
    }

    @Test
    public void unpaidPurchaseFailsAndNothingIsRestored() {
        MSIAPGooglePlay iap = readyStore();

        iap.purchase_product("gems_100");
        Intent result = runStorePurchaseScreen();
        // A foreign request code (1234) is not handled and reports nothing; only RC_REQUEST is
        // consumed.
        assertFalse(iap.getIabHelper().handleActivityResult(1234, Activity.RESULT_CANCELED, result));
        assertTrue(iap.getIabHelper().handleActivityResult(MSIAPGooglePlay.RC_REQUEST, Activity.RESULT_CANCELED, result));
        GLThread.settle();
        // The failure must be the most recent callback, not just one somewhere in the list.
        assertEquals("onTransactionFailed gems_100", calls.get(calls.size() - 1));

        // With nothing bought, a restore ends in onRestoreFailed and produces no success callback
        // of either kind.
        iap.restore_products();
        GLThread.settleUntil(() -> calls.contains("onRestoreFailed"));
        assertFalse(calls.stream().anyMatch(c -> c.startsWith("onRestoreSuccess") || c.startsWith("onTransactionSuccess")));
    }

    @Test
    public void paidPurchaseWithoutAValidSignatureIsNotDelivered() {
        MSIAPGooglePlay iap = readyStore();
        iap.purchase_product("gems_100");

        // Set to paid here in the test: the store answers with a purchase and a signature that
        // the app's key does not verify.
        Intent paid = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems_100\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"t1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // The helper accepts the result, since the code matches, even though the purchase itself
        // is then rejected.
        assertTrue(iap.getIabHelper().handleActivityResult(MSIAPGooglePlay.RC_REQUEST, Activity.RESULT_OK, paid));
        GLThread.settle();

        // The bad signature turns a paid result into a failure, and no success is reported for the
        // product.
        assertEquals("onTransactionFailed gems_100", calls.get(calls.size() - 1));
        assertFalse(calls.contains("onTransactionSuccess gems_100"));
    }
}
