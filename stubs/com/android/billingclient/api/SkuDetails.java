// Stand-in for the Play Billing library (3.x API, only the members the app calls). No store is
// reachable here: it answers unpaid, no purchase is ever owned and a purchase flow never completes.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;
    private final long priceAmountMicros;

    public SkuDetails(String sku, String title, String price, long priceAmountMicros) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
