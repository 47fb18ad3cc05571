/*
 * Shared no-op handler for the inventory dialog's OK button, whose press only closes the dialog;
 * its single instance is reused.
 */
package com.norrora.pocketdexter.activities;

import android.content.DialogInterface;

final class PurchaseListDismissListener implements DialogInterface.OnClickListener {
    public static final PurchaseListDismissListener INSTANCE = new PurchaseListDismissListener();

    private PurchaseListDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
