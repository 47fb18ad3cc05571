/*
 * Reports, through the log only, how the billing library answered an acknowledgement request for
 * one purchase. One instance is made per purchase so the log line can name its SKU.
 */
package com.norrora.pocketdexter.activities;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    final Purchase purchase;

    AcknowledgeListener(Purchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        // Any code other than 0 (OK) counts as failure and is logged as an error; no retry is
        // made.
        if (result.getResponseCode() != 0) {
            Purchase item = purchase;
            Log.e("PKDX - DonationActivity", "Error acknowledging " + item.getSku());
        } else {
            Purchase item = purchase;
            Log.d("PKDX - DonationActivity", "Acknowledging " + item.getSku());
        }
    }
}
