package com.norrora.pocketdexter.activities;

import com.android.billingclient.api.SkuDetails;

import java.util.Comparator;

final class PriceComparator<T> implements Comparator<SkuDetails> {
    public static final PriceComparator INSTANCE = new PriceComparator();

    private PriceComparator() {
    }

    // Highest value first
    @Override
    public final int compare(SkuDetails i1, SkuDetails i2) {
        long secondAmount = i2.getPriceAmountMicros();
        return Long.compare(secondAmount, i1.getPriceAmountMicros());
    }
}
