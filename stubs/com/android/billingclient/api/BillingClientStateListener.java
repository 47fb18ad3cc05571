// Stand-in for the Play Billing library (3.x API, only the members the app calls). No store is
// reachable here: it answers unpaid, no purchase is ever owned and a purchase flow never completes.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
