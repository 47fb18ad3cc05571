/*
 * Reports, through the log only, how the billing library answered a consume request for one
 * purchase, keeping that purchase so the message can name its SKU.
 */
package com.norrora.pocketdexter.activities;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

final class ConsumeListener implements ConsumeResponseListener {
    final Purchase purchase;

    ConsumeListener(Purchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public final void onConsumeResponse(BillingResult result, String token) {
        // Only code 0 (OK) is logged as success; every other code is logged as an error.
        if (result.getResponseCode() != 0) {
            Purchase item = purchase;
            Log.e("PKDX - DonationActivity", "Error consuming " + item.getSku());
        } else {
            Purchase item = purchase;
            Log.d("PKDX - DonationActivity", "Consuming " + item.getSku());
        }
    }
}
