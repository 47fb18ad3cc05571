package com.norrora.pocketdexter.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.norrora.pocketdexter.R;

/**
 * Applies the chosen style theme to the views in the activity.
 */
public final class ThemeManager {
    public static final ThemeManager INSTANCE = new ThemeManager();
    /**
     * All cached colors stay 0 until setTheme runs with a nonzero theme.
     */
    private static int actionColor;

    private static int dividerColor;
    private static int textPrimaryColor;

    /**
     * -1 means no theme has been applied, so the first setTheme call with a nonzero theme always
     * loads colors.
     */
    private static int themeId = -1;
    private static int primaryColor;
    private static int statusBarColor;
    private static int backgroundColor;
    private static int textSecondaryColor;

    private ThemeManager() {
    }

    /**
     * Uses the UI Mode set for the application to check which color theme the application must use
     *
     * @param context The application context
     */
    public static final void applyNightMode(Context context) {
        Resources resources = context.getResources();
        int uiMode = resources.getConfiguration().uiMode;
        int theme;
        // Night selects theme 2. Not night or undefined selects theme 1. Nothing is
        // done if that theme is already active.
        if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES && themeId != 2) {
            theme = 2;
            setTheme(context, theme);
        }
        else if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO && themeId != 1
                || (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_UNDEFINED && themeId != 1) {
            theme = 1;
            setTheme(context, theme);
        }
    }

    /**
     * Reads a color resource of the current theme using its key
     *
     * @param context The application context
     * @param id      The color key
     * @return The color value
     */
    private final int resolveColor(Context context, String id) {
        return this.resolveThemeColor(context, id, themeId);
    }

    /**
     * Reads a color resource of the given theme using its key
     *
     * @param context The application context
     * @param id      The color id
     * @param theme   The theme for which to load the color
     * @return The color value
     */
    private final int resolveThemeColor(Context context, String id, int theme) {
        // The resource name is prefix + key. For example, theme 2 with "_status" looks up
        // "black_status". A missing name gives identifier 0, and getColor then throws
        // Resources.NotFoundException.
        int identifier = context.getResources().getIdentifier(this.getThemeSuffix(theme) + id, "color", context.getPackageName());
        return ContextCompat.getColor(context, identifier);
    }

    /**
     * Selects the string to concatenate to the color key to correctly load the associated color value
     *
     * @param themeId The target color theme
     * @return The string placed before the color key
     */
    private final String getThemeSuffix(int themeId) {
        String prefix;
        // Every theme other than 1 or 2, including -1 and 3, uses "material".
        if (themeId != 1) {
            prefix = themeId != 2 ? "material" : "black";
        } else {
            prefix = "light";
        }

        return prefix;
    }

    public static final int getTypeColor(Context ctx, int typeId) {
        int color;
        // Only ids 1 to 18 are looked up. Any other id is logged and gets a fixed fallback color
        // instead.
        if (1 > typeId || 18 < typeId) {
            Log.e("PKDX - ThemeEngine", "Invalid type id, expected value in [1,18], found " + typeId + ". Using color for default type");
            color = 0xFFB8B8A8;
        } else {
            Resources resources = ctx.getResources();
            int id = resources.getIdentifier("type_" + typeId, "color", ctx.getPackageName());
            color = ContextCompat.getColor(ctx, id);
        }

        return color;
    }

    public static final int getFontTypeColor(Context ctx, int typeId) {
        Resources resources = ctx.getResources();
        // There is no range check here, so an unknown id resolves to identifier 0 and getColor
        // throws.
        int id = resources.getIdentifier("font_type_" + typeId, "color", ctx.getPackageName());
        return ContextCompat.getColor(ctx, id);
    }

    /**
     * Reads a color for any theme without changing the current theme.
     */
    public final int getPrimaryTextColor(Context context, int theme) {
        return this.resolveThemeColor(context, "_text_primary", theme);
    }

    public final int getSecondaryTextColor(Context context, int theme) {
        return this.resolveThemeColor(context, "_text_secondary", theme);
    }

    public static final int getStatusBarColor() {
        return statusBarColor;
    }

    public static final int getPrimaryColor() {
        return primaryColor;
    }

    public static final int getOverlayColor() {
        return 0xE0FFFFFF;
    }

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    public static final int getActionColor() {
        return actionColor;
    }

    public static final int getDividerColor() {
        return dividerColor;
    }

    public static final int getTextPrimaryColor() {
        return textPrimaryColor;
    }

    public static final int getTextSecondaryColor() {
        return textSecondaryColor;
    }

    public static final int getIconColor() {
        return textSecondaryColor;
    }

    public static final int getBackgroundTint() {
        return backgroundColor;
    }

    public static final int getMaxAlpha() {
        return isDarkTheme()?1073741824:Integer.MAX_VALUE;
    }

    public static final int getTextPrimaryColorValue() {
        return textPrimaryColor;
    }

    public static final boolean isDarkTheme() {
        return themeId == 1;
    }

    public static final int getThemeId() {
        return themeId;
    }

    /**
     * Applies the theme to the components of the passed activity
     * @param activity The activity to apply the theme to
     */
    public static final void applyToActivity(Activity activity) {
        Window window = activity.getWindow();
        // These are cached values, so setTheme must have run before this call.
        window.setStatusBarColor(statusBarColor);
        window.getDecorView().setBackgroundColor(INSTANCE.getBackgroundColor());
    }

    /**
     * Sets the application theme by reading the appropriate color resources
     * @param context The application context
     * @param theme The theme id; 0 follows the system night mode
     */
    public static final void setTheme(Context context, int theme) {
        // Requesting the current theme does nothing. Theme 0 defers to applyNightMode, which calls
        // back with 1 or 2, so themeId is never stored as 0.
        if (theme != themeId) {
            if (theme == 0) {
                applyNightMode(context);
            }
            else {
                // themeId must be set before the colors are resolved, because resolveColor reads
                // it.
                themeId = theme;
                ThemeManager manager = INSTANCE;
                statusBarColor = manager.resolveColor(context, "_status");
                actionColor = manager.resolveColor(context, "_action");
                backgroundColor = manager.resolveColor(context, "_background");


                int primaryRes;
                // Themes 1 and 3 use app_color. Theme 2 and every other value use app_color_dark.
                switch(themeId) {
                    case 2:
                    default:
                        primaryRes = R.color.app_color_dark;
                        break;
                    case 1:
                    case 3:
                        primaryRes = R.color.app_color;
                }
                primaryColor = ContextCompat.getColor(context, primaryRes);
                dividerColor = manager.resolveColor(context, "_divider");
                textPrimaryColor = manager.resolveColor(context, "_text_primary");
                textSecondaryColor = manager.resolveColor(context, "_text_secondary");
            }
        }
    }
}
