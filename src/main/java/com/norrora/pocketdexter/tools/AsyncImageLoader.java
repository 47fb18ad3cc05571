/*
 * Runs a supplied loader function on a new background thread and, when it yields a BitmapDrawable,
 * puts that drawable on the ImageView from the activity's UI thread.
 */
package com.norrora.pocketdexter.tools;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public final class AsyncImageLoader {
    public AsyncImageLoader(
            @NonNull final String name) {
    }

    public final void loadAsync(final Activity activity, final ImageView view, final kotlin.jvm.functions.Function0<? extends Object> loader) {

        new Thread(new Runnable() {
            @Override
            public final void run() {
                final Object result = loader.invoke();
                // Any other result, including null, is dropped and the view keeps its current
                // image.
                if (result instanceof BitmapDrawable) {
                    // Views may only be changed on the UI thread, hence the hop back.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            view.setImageDrawable((Drawable) result);
                            markLoaded(1);
                        }
                    });
                }
            }
        }).start();
    }

    public final void markLoaded(int state) {

    }
}
