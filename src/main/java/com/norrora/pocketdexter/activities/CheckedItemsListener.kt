/*
 * Copies each multi-choice dialog tick into the shared array, at the clicked item's position.
 */
package com.norrora.pocketdexter.activities

import android.content.DialogInterface

internal class CheckedItemsListener(private val checked: BooleanArray) : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
        checked[which] = isChecked
    }
}
