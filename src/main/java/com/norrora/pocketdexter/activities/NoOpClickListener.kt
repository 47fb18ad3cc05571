/*
 * Ignores dialog button clicks, for buttons that only need to close.
 */
package com.norrora.pocketdexter.activities

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // NoOp
    }
}
