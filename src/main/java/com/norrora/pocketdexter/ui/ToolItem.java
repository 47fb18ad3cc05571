/*
 * Builds a row from an inflated layout holding a title, an optional subtitle, a tinted icon and an
 * arrow. It keeps the last title, subtitle and icon color so callers can read them back. bind sets
 * the icon color and title, applies the theme's text color and hides the subtitle;
 * setTextSecondary shows it again for a non-empty string.
 */
package com.norrora.pocketdexter.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.ThemeManager;

public final class ToolItem extends LinearLayout {
    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView iconView;
    private final ImageView arrowView;

    private String text = "";
    private String secondaryText = "";
    /**
     * Reported by getColor until setColor is called; the icon itself is not tinted until then.
     */
    private int color = 0xE0FFFFFF;

    public ToolItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching and then added as this layout's only child, so the row is
        // nested inside this LinearLayout.
        final View v = inflater.inflate(R.layout.item_tool_object, this, false);
        titleView = v.findViewById(R.id.item_tool_title);
        subtitleView = v.findViewById(R.id.item_tool_subtitle);
        iconView = v.findViewById(R.id.item_tool_header);
        arrowView = v.findViewById(R.id.item_tool_arrow);
        addView(v);
    }

    public void bind(String name, int colorInt) {
        setColor(colorInt);
        setText(name);

        // Text and arrow colors are read from the theme at each bind, so a rebind picks up the
        // current theme.
        titleView.setTextColor(ThemeManager.getTextPrimaryColorValue());
        subtitleView.setTextColor(ThemeManager.getTextPrimaryColorValue());
        // bind always hides the subtitle; call setTextSecondary after bind to show one.
        subtitleView.setVisibility(GONE);

        arrowView.setImageTintList(ColorStateList.valueOf(ThemeManager.getTextPrimaryColor()));
    }

    public int getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

    public String getTextSecondary() {
        return secondaryText;
    }

    public void setColor(int color) {
        iconView.setImageTintList(ColorStateList.valueOf(color));
        this.color = color;
    }

    public void setText(String name) {
        titleView.setText(name);
        this.text = name;
    }

    public void setTextSecondary(String string) {
        subtitleView.setText(string);
        // An empty string hides the subtitle and frees its space; null throws here, since equals
        // is called on it.
        subtitleView.setVisibility(string.equals("") ? GONE : VISIBLE);
        secondaryText = string;
    }
}
