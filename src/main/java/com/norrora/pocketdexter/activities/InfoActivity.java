/*
 * Fills the info screen with a transparent status bar, the toolbar, a light navigation icon in
 * dark theme, the app_dates text with the current year, and theme text colours on four labels.
 */
package com.norrora.pocketdexter.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.ThemeManager;

import java.util.Calendar;

public final class InfoActivity extends BaseActivity {

    @SuppressLint({"InlinedApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        this.setContentView(R.layout.activity_info);
        setUpToolbar(null, R.id.toolbar);
        // Only in dark theme, and only when the toolbar has a navigation icon, is a colour filter
        // from light_text_primary applied; light theme leaves the icon as it is.
        if (ThemeManager.isDarkTheme()) {
            Toolbar infoToolbar = findViewById(R.id.toolbar);
            Drawable infoToolbarIcon = infoToolbar.getNavigationIcon();
            if (infoToolbarIcon != null) {
                infoToolbarIcon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(this.getColor(R.color.light_text_primary), BlendModeCompat.SRC_IN));
            }
        }

        // The current calendar year, as text, is the single argument formatted into app_dates.
        String version = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        TextView infoDate = findViewById(R.id.date);
        String datesFormat = this.getString(R.string.app_dates);
        String dates = String.format(datesFormat, version);
        infoDate.setText(dates);
        ((TextView)findViewById(R.id.infoTitle)).setTextColor(ThemeManager.getTextPrimaryColorValue());
        ((TextView)findViewById(R.id.infoLinks)).setTextColor(ThemeManager.getTextPrimaryColorValue());
        ((TextView)findViewById(R.id.infoCredits)).setTextColor(ThemeManager.getTextPrimaryColorValue());
        ((TextView)findViewById(R.id.date)).setTextColor(ThemeManager.getTextPrimaryColorValue());
    }
}
