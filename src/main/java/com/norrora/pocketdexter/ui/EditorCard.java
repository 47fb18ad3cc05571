/*
 * Inflates the editor card layout as the single child of this LinearLayout and colors its card
 * background, title and value text from ThemeManager. The colors are read once, at construction,
 * so a later theme change does not reach an existing card.
 */
package com.norrora.pocketdexter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.ThemeManager;

/**
 * A card item as {@link LinearLayout} within the Pokemon editor.
 */
public final class EditorCard extends LinearLayout {
    public EditorCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated unattached and added below, so the layout root becomes one child view.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.item_pkmn_editor, this, false);
        ((CardView) view.findViewById(R.id.pkmn_editor_card)).setCardBackgroundColor(ThemeManager.getActionColor());
        ((TextView) view.findViewById(R.id.pkmn_editor_title)).setTextColor(ThemeManager.getTextSecondaryColor());
        ((TextView) view.findViewById(R.id.pkmn_editor_value)).setTextColor(ThemeManager.getTextPrimaryColorValue());
        this.addView(view);
    }
}
