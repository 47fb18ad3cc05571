/*
 * Adapts a two-argument function to CurveSeekBar's progress listener, passing fromUser and
 * progress as boxed values and dropping the function's result.
 */
package com.norrora.pocketdexter.ui;

import kotlin.jvm.functions.Function2;

public final class ProgressListenerAdapter implements CurveSeekBar.ProgressChangedListener {

    final Function2 listener;

    ProgressListenerAdapter(Function2 fn) {
        listener = fn;
    }

    @Override
    public void onProgressChanged(boolean fromUser, float progress) {
        listener.invoke(fromUser, progress);
    }
}
