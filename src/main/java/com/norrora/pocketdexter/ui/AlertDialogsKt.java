package com.norrora.pocketdexter.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.ThemeManager;

/**
 * Only static factories. Each call returns a new builder whose style is fixed when it is created.
 */
public final class AlertDialogsKt {

    /**
     * A function returning a theme aware Alert Dialog builder.
     *
     * @param context   A Context to attach this dialog to
     * @return          Theme aware dialog builder.
     */
    public static final AlertDialog.Builder createThemedDialog(Context context) {
        return ThemeManager.isDarkTheme() ?
                new AlertDialog.Builder(context, R.style.AlertDialogLight) :
                new AlertDialog.Builder(context, R.style.AlertDialogDark);
    }

    /**
     * Always uses the dark dialog style, whatever ThemeManager reports.
     */
    public static final AlertDialog.Builder createDarkDialog(Context context) {
            return new AlertDialog.Builder(context, R.style.AlertDialogDark);
    }

}
