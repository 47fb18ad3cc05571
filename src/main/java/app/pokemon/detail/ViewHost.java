/*
 * Holds a root view and an optional callback that receives intents; the root view must be set
 * before it is read.
 */
package app.pokemon.detail;

import android.content.Intent;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public class ViewHost {
    public View rootView;
    private ViewHost.IntentCallback listener;

    /**
     * Returns null until setListener supplies a callback.
     */
    public final ViewHost.IntentCallback getListener() {
        return this.listener;
    }

    /**
     * Throws UninitializedPropertyAccessException when setRootView has not supplied a view yet.
     */
    public final View getRootView() {
        View rootView = this.rootView;
        if (rootView != null)
            return rootView;
        Intrinsics.throwUninitializedPropertyAccessException("rootView");
        throw null;
    }

    public final void setListener(ViewHost.IntentCallback value) {
        this.listener = value;
    }

    public final void setRootView(View value) {
        this.rootView = value;
    }

    public interface IntentCallback {
        void handleIntent(Intent intent);
    }
}
