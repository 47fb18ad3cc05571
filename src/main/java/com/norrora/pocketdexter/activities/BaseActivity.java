/*
 * Shared base for activities that extend it: onCreate applies the saved theme to the window,
 * status bar and action bar, and helper methods tint toolbars and snackbars with the same theme
 * colours. A banner ad is built in onStart only when the layout has an ad_layout container and
 * shouldShowAd allows ads. The ad is paused, resumed and destroyed with the activity, and after a
 * failed load the main-thread handler reposts RefreshAdRunnable to try again after the
 * ad_refresh_rate delay. The awaitingResult flag is set by subclasses before they open a child
 * screen and is cleared in every onResume. sendPokemonMessage pushes a data item to paired
 * wearables.
 */
package com.norrora.pocketdexter.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.Analytics;
import com.norrora.pocketdexter.tools.AppSettings;
import com.norrora.pocketdexter.tools.DevLog;
import com.norrora.pocketdexter.tools.ThemeManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.material.snackbar.Snackbar;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Posted to handler when an ad fails to load; onDestroy removes it so no reload runs once the
     * activity is gone.
     */
    private final Runnable refreshAdRunnable = new RefreshAdRunnable();
    /**
     * Bound to the main looper, so the delayed reload runs on the UI thread where the AdView was
     * created.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a child screen opened for a result is showing; subclasses check it to ignore
     * repeated taps, and onResume resets it.
     */
    private boolean awaitingResult;
    /**
     * Created in onStart and stays null when ads are off or the layout has no ad container, so
     * each use checks for null.
     */
    private AdView adView;

    public final void finishWithResult() {
        // A fixed result code is set before finishing so the caller's onActivityResult can tell
        // this ending apart.
        setResult(999234);
        finish();
    }

    /**
     * A null exception skips the stack trace but still finishes the screen.
     */
    private final void finishOnFailure(Exception exception) {
        if (exception != null) {
            exception.printStackTrace();
        }
        finishWithResult();
    }

    /**
     * Logs and reports the message first, then ends the activity with the fixed result code;
     * either argument may be null.
     */
    protected final void activityFailed(@Nullable Exception exception, @Nullable String message) {
        reportError(message);
        finishOnFailure(exception);
    }

    /**
     * Resolves the string through the view's resources and delegates, so both variants get the
     * same theme colours.
     */
    public final Snackbar makeSnackbarFromResId(@NonNull View view, int resId, int duration) {
        CharSequence text = view.getResources().getText(resId);
        return makeSnackbar(view, text, duration);
    }

    public final Snackbar makeSnackbar(@NonNull View view, @NonNull CharSequence text, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        // The background uses the action colour; the text uses the overlay colour on dark themes
        // and the primary text colour otherwise.
        snackbar.getView().setBackgroundColor(ThemeManager.getActionColor());
        // Uses the material library's own snackbar text id; the cast below expects that view to be
        // a TextView.
        View snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
        ((TextView) snackbarText).setTextColor(ThemeManager.isDarkTheme() ? ThemeManager.getOverlayColor() : ThemeManager.getTextPrimaryColorValue());
        return snackbar;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like the back button, and the super call's result is still returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final AdView getAdView() {
        return this.adView;
    }

    public final int getIntegerResource(int resId) {
        return getResources().getInteger(resId);
    }

    public final boolean isAwaitingResult() {
        return this.awaitingResult;
    }

    public final boolean isPortrait() {
        Resources resources = getResources();
        // Compares against Configuration.ORIENTATION_PORTRAIT, so square or undefined
        // orientations count as not portrait.
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Builds a data item at the /message path holding the Pokémon id, form, language setting and
     * current time, marks it urgent, and hands the put task to a new background thread that waits
     * on it. The time stamp makes each request carry different data even when the same Pokémon is
     * sent twice.
     */
    public final void sendPokemonMessage(int id, int form) {
        DataClient dataClient = Wearable.getDataClient(this);
        PutDataMapRequest request = PutDataMapRequest.create("/message");
        request.getDataMap().putInt("id", id);
        request.getDataMap().putInt("form", form);
        request.getDataMap().putInt("lang", AppSettings.getPkmnLanguage(this));
        request.getDataMap().putLong("time", System.currentTimeMillis());
        request.setUrgent();
        Task<DataItem> requestTask = dataClient.putDataItem(request.asPutDataRequest());
        // Waiting happens on its own thread because Tasks.await cannot be called on the main
        // thread; failures are only printed.
        new Thread(new TaskAwaitRunnable(requestTask)).start();
    }

    public final void setAwaitingResult(boolean awaitingResult) {
        this.awaitingResult = awaitingResult;
    }

    /**
     * A null title keeps the toolbar's current title. toolbarId must name a Toolbar in the current
     * layout, as the lookup is cast and used with no null check. SRC_IN fills each icon's shape
     * with the overlay colour.
     */
    public final void setUpToolbar(@Nullable String title, int toolbarId)
    {
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        if (title != null) {
            toolbar.setTitle(title);
        }
        toolbar.setTitleTextColor(ThemeManager.getOverlayColor());
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getOverlayColor(), BlendModeCompat.SRC_IN));
        }
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getOverlayColor(), BlendModeCompat.SRC_IN));
        }
        // The toolbar must become the support action bar before the up button can be enabled on
        // it.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public final void reportError(@Nullable String message) {
        logAndReport(message);
    }

    public final void logAndReport(@Nullable String message) {
        // The dev log entry with code 9 is always written; the analytics SQL error event is sent
        // only for a non-null message.
        DevLog.logEventWithText(this, 9, message);
        Analytics.AnalyticsEvents analytics = Analytics.shared;
        if (message != null) {
            analytics.logSqlError(this, message);
        }
    }

    // No ads in a fixed date range, during the first day after install, or for pro users
    private final boolean shouldShowAd() {
        boolean inAdFreePeriod;
        long currentTimeMillis = System.currentTimeMillis();
        boolean installedRecently = false;
        // The window bounds are epoch milliseconds and both ends are inclusive.
        if (1584316800000L <= currentTimeMillis && 1586736000000L >= currentTimeMillis) {
            inAdFreePeriod = true;
        } else {
            inAdFreePeriod = false;
        }
        long installDate = AppSettings.getInstallDate(this);
        // An install date of 0 counts as unknown and is never recent; 86400000 ms is 24 hours.
        if (installDate != 0 && System.currentTimeMillis() - installDate < 86400000) {
            installedRecently = true;
        }
        // Ads show only when none of the three exemptions applies.
        if (!installedRecently && !inAdFreePeriod && !AppSettings.isProUser(this)) {
            return true;
        }
        return false;
    }

    private final void loadAdRequest(AdView view) {
        // A fresh default request is built for the first load and for every retry.
        AdRequest request = new AdRequest.Builder().build();
        view.loadAd(request);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The theme is applied before any ThemeManager colour is read below or in subclasses that
        // call super first.
        ThemeManager.setTheme(this, AppSettings.getTheme(this));
        Window window = getWindow();
        window.setStatusBarColor(ThemeManager.getStatusBarColor());
        View decorView = window.getDecorView();
        decorView.setBackgroundColor(ThemeManager.getBackgroundTint());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ThemeManager.getActionColor()));
        }
        // getIdentifier returns 0 when the platform has no such id, and findViewById can still
        // return null, so both results are checked.
        int identifier = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (identifier > 0) {
            TextView textView = (TextView) findViewById(identifier);
            if (textView != null) {
                textView.setTextColor(ThemeManager.getOverlayColor());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending reload before the AdView is destroyed.
        this.handler.removeCallbacks(this.refreshAdRunnable);
        AdView currentAdView = this.adView;
        if (currentAdView != null) {
            currentAdView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AdView currentAdView = this.adView;
        if (currentAdView != null) {
            currentAdView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a child screen lands here, so clearing the flag lets taps start a new
        // screen again.
        this.awaitingResult = false;
        // The ad is resumed only if it exists and ads are still allowed at this point.
        if (this.adView != null && shouldShowAd()) {
            AdView currentAdView = this.adView;
            if (currentAdView != null) {
                currentAdView.resume();
            } else {
                throw new NullPointerException();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The ad container is optional; layouts without ad_layout never get an ad.
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ad_layout);
        boolean shouldShowAd = shouldShowAd();
        if (linearLayout != null && shouldShowAd) {
            // The AdView is built once; on later starts the existing one is kept and no new load
            // is made here.
            if (this.adView == null) {
                // The container stays hidden until onAdLoaded shows it, so no empty strip appears
                // while loading.
                linearLayout.setVisibility(View.GONE);
                this.adView = new AdView(this);
                AdView newAdView = this.adView;
                if (newAdView != null) {
                    // Smart banner sizes the ad to the screen width, and MATCH_PARENT lets it span
                    // the container.
                    newAdView.setAdSize(AdSize.SMART_BANNER);
                    newAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    newAdView.setId(View.generateViewId());
                    newAdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    newAdView.setAdListener(new AdListener() {
                        @Override // com.google.android.gms.ads.AdListener
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            linearLayout.setVisibility(View.GONE);
                            // Removing before posting keeps at most one reload pending however
                            // many failures arrive; the delay in ms comes from the ad_refresh_rate
                            // integer resource.
                            BaseActivity.this.handler.removeCallbacks(BaseActivity.this.refreshAdRunnable);
                            BaseActivity.this.handler.postDelayed(BaseActivity.this.refreshAdRunnable, (long) BaseActivity.this.getIntegerResource(R.integer.ad_refresh_rate));
                        }

                        @Override // com.google.android.gms.ads.AdListener
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    // Clears whatever the layout placed in the container so only the AdView
                    // remains.
                    linearLayout.removeAllViews();
                    linearLayout.addView(newAdView);
                    AdView addedAdView = this.adView;
                    if (addedAdView != null) {
                        loadAdRequest(addedAdView);
                        linearLayout.setBackgroundColor(ThemeManager.getBackgroundTint());
                        return;
                    }
                    throw new NullPointerException();
                }
                throw new NullPointerException();
            }
        } else if (!shouldShowAd) {
            // When ads are no longer allowed, an existing AdView is destroyed.
            AdView currentAdView = this.adView;
            if (currentAdView != null) {
                currentAdView.destroy();
            }
        }
    }


    /**
     * Reloads into the current AdView, or does nothing when none exists.
     */
    private final class RefreshAdRunnable implements Runnable {
        @Override
        public void run() {
            AdView currentAdView = BaseActivity.this.getAdView();
            if (currentAdView != null) {
               BaseActivity.this.loadAdRequest(currentAdView);
            }
        }
    }
}
