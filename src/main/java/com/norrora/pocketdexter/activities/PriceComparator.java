/*
 * Orders SKU details by price in micros, highest first, for the price list dialog; the one shared
 * instance is reused.
 */
package com.norrora.pocketdexter.activities;

import com.android.billingclient.api.SkuDetails;

import java.util.Comparator;

final class PriceComparator implements Comparator<SkuDetails> {
    public static final PriceComparator INSTANCE = new PriceComparator();

    private PriceComparator() {
    }

    // Highest value first
    @Override
    public final int compare(SkuDetails first, SkuDetails second) {
        // Swapping the arguments reverses the order: 990000 against 2990000 gives 1, so the
        // cheaper item comes second. Long.compare avoids subtraction overflow.
        return Long.compare(second.getPriceAmountMicros(), first.getPriceAmountMicros());
    }
}
