/*
 * Shared no-op handler for the price dialog's OK button; a press only lets the dialog close as
 * usual.
 */
package com.norrora.pocketdexter.activities;

import android.content.DialogInterface;

final class ItemPricesDismissListener implements DialogInterface.OnClickListener {
    public static final ItemPricesDismissListener INSTANCE = new ItemPricesDismissListener();

    private ItemPricesDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
