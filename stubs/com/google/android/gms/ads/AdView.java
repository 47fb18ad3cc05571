/*
 * Stand-in for Google Mobile Ads' banner view (not served here): an empty view that loads and
 * serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** The listener is never called: no ad is ever loaded or refused. */
    public void setAdListener(AdListener adListener) {
    }

    /** No ad service: nothing is loaded. */
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
