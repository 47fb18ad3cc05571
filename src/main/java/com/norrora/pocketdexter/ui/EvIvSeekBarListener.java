/*
 * Relays a SeekBar's events to an EvIvBar. Each progress change, whether from the user or from
 * code, is passed to the bar's listener with the bar's stat value and then written into the bar's
 * value input as text. Releasing the thumb reports onEditDone, and listener calls are skipped
 * while none is set.
 */
package com.norrora.pocketdexter.ui;

import android.widget.SeekBar;

public final class EvIvSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final EvIvBar bar;

    EvIvSeekBarListener(EvIvBar bar) {
        this.bar = bar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        final EvIvBar.EvIvBarListener listener = EvIvBar.getListener(bar);
        if (listener != null) {
            listener.onValueChanged(EvIvBar.getStatValue(bar), progress);
        }
        // Runs even with no listener, so the input text always follows the slider.
        EvIvBar.getValueInput(bar).setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        final EvIvBar.EvIvBarListener listener = EvIvBar.getListener(bar);
        if (listener != null) {
            listener.onEditDone();
        }
    }

}
