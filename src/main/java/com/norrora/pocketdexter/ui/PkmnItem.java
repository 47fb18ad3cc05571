/*
 * A list row showing a tinted header image, a title, an optional subtitle and an arrow, inflated
 * in either constructor. The setters update the views and keep a copy in text, textSecondary and
 * color, which the getters return. bind fills the row for one entry. When isHidden is set, it
 * darkens the color and formats the name through the pkmn_ability_hidden string. It always hides
 * the subtitle, so setTextSecondary must run after bind for a subtitle to show.
 */
package com.norrora.pocketdexter.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.ThemeManager;

public final class PkmnItem extends LinearLayout {
    private int color;
    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView headerImage;
    private final ImageView arrowImage;
    private String text;
    private String textSecondary;

    /**
     * Keeps hue and saturation and scales brightness to 60%, so a value of 1.0 becomes 0.6. The
     * result is fully opaque whatever the input's alpha.
     */
    private final int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.6F;
        return Color.HSVToColor(hsv);
    }

    public final void setArrowVisibility(boolean visible) {
        int visibility;
        if(visible) {
            visibility = VISIBLE;
        } else {
            // GONE also frees the arrow's space in the layout.
            visibility = GONE;
        }

        this.arrowImage.setVisibility(visibility);
    }

    public final void bind(String name, int color, boolean isHidden) {
        this.setColor(isHidden ? this.darken(color) : color);
        if(isHidden) {
            name = this.getResources().getString(R.string.pkmn_ability_hidden, name);
        }

        this.setText(name);
        this.titleView.setTextColor(ThemeManager.getTextPrimaryColorValue());
        this.subtitleView.setTextColor(ThemeManager.getTextSecondaryColor());
        // Hides the subtitle without clearing textSecondary, so getTextSecondary can still return
        // an earlier string.
        this.subtitleView.setVisibility(GONE);
        this.arrowImage.setImageTintList(ColorStateList.valueOf(ThemeManager.getTextPrimaryColor()));
    }

    public PkmnItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.text = "";
        this.textSecondary = "";
        // Stored only: the header image is not tinted until setColor runs.
        this.color = 0xE0FFFFFF;
        View v = LayoutInflater.from(this.getContext()).inflate(R.layout.item_pkmn_object, this, false);
        this.titleView = v.findViewById(R.id.item_pkmn_title);
        this.subtitleView = v.findViewById(R.id.item_pkmn_subtitle);
        this.headerImage = v.findViewById(R.id.item_pkmn_header);
        this.arrowImage = v.findViewById(R.id.item_pkmn_arrow);
        this.addView(v);
    }

    public PkmnItem(Context context) {
        super(context);
        this.text = "";
        this.textSecondary = "";
        this.color = 0xE0FFFFFF;
        View v = LayoutInflater.from(this.getContext()).inflate(R.layout.item_pkmn_object, this, false);
        this.titleView = v.findViewById(R.id.item_pkmn_title);
        this.subtitleView = v.findViewById(R.id.item_pkmn_subtitle);
        this.headerImage = v.findViewById(R.id.item_pkmn_header);
        this.arrowImage = v.findViewById(R.id.item_pkmn_arrow);
        this.addView(v);
    }


    public final String getText() {
        return this.text;
    }

    public final void setText(String value) {
        this.titleView.setText(value);
        this.text = value;
    }

    public final String getTextSecondary() {
        return this.textSecondary;
    }

    public final void setTextSecondary(String value) {
        this.subtitleView.setText(value);
        // Shown only for non-empty text. A null value throws.
        this.subtitleView.setVisibility(!value.equals("") ? VISIBLE : GONE);
        this.textSecondary = value;
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int value) {
        this.headerImage.setImageTintList(ColorStateList.valueOf(value));
        this.color = value;
    }
}
