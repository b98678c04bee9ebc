/*
 * Stand-in for the Play Store's purchase screen: every purchase ends unpaid, as if the buyer
 * backed out, and the result goes back to the app that asked.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", InAppBillingService.RESULT_USER_CANCELED));
        finish();
    }
}
