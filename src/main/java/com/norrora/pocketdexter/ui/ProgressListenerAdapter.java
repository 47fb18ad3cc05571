package com.norrora.pocketdexter.ui;

import d.y.c.p;

/**
 * Forwards each progress change to the wrapped two-argument function, with fromUser first.
 */
public final class ProgressListenerAdapter implements CurveSeekBar.ProgressChangedListener {

    final p listener;

    ProgressListenerAdapter(p fn) {
        listener = fn;
    }

    @Override
    public void onProgressChanged(boolean fromUser, float progress) {
        listener.i(fromUser, progress);
    }
}
