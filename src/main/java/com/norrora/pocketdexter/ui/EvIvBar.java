/*
 * Pairs a label, a numeric text field and a SeekBar for one EV or IV stat, and keeps the field and
 * the bar in step. The constructor inflates the views and gives the SeekBar a listener that
 * receives this bar. setup must follow before use, to set the stat, the starting value, the
 * listener, and a limit of 252 for EVs or 31 for IVs. Typed text is clamped in the field's watcher
 * and pushed into the SeekBar, and getValue returns the SeekBar's progress. The static accessors
 * expose the private views, listener and stat index to code outside the class.
 */
package com.norrora.pocketdexter.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.ThemeManager;

public final class EvIvBar extends LinearLayout {
    private EvIvBarListener listener;
    private boolean focused;
    private int statValue;
    private TextView statLabel;
    private EditText valueInput;
    private SeekBar seekBar;

    public final void setup(Context context, final int stat, int val, final boolean isEV, EvIvBarListener listener) {
        this.listener = listener;
        statValue = stat;
        final int maxEV = 252;
        final int maxIV = 31;
        final int limit = isEV ? maxEV : maxIV;
        statLabel.setText(context.getResources().getStringArray(R.array.stats_short)[stat]);
        // Set before the watcher is added, so the starting value does not pass through it.
        valueInput.setText(String.valueOf(val));
        statLabel.setTextColor(ThemeManager.getTextPrimaryColorValue());
        valueInput.setTextColor(ThemeManager.getTextPrimaryColorValue());
        // Each call to setup adds one more watcher.
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Empty or non-numeric text becomes 0, and over-limit text becomes the limit.
                // Rewriting the field fires this watcher again; the second pass finds a valid
                // number and stops. Typing 300 in EV mode leaves 252 in both the field and the
                // bar.
                Integer value = kotlin.text.StringsKt.toIntOrNull(String.valueOf(editable));
                if (value == null) {
                    value = 0;
                    valueInput.setText("0");
                } else if (value > limit) {
                    value = limit;
                    valueInput.setText(value.toString());
                }

                seekBar.setProgress(value.intValue());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // The max is set before the progress because a SeekBar clamps progress to its current max,
        // so an EV of 200 would otherwise stop at the default 100.
        seekBar.setMax(limit);
        seekBar.setProgress(val);
        Drawable progressDrawable = seekBar.getProgressDrawable();
        progressDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getPrimaryColor(), BlendModeCompat.SRC_IN));
        Drawable thumb = seekBar.getThumb();
        thumb.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getPrimaryColor(), BlendModeCompat.SRC_IN));
    }

    public final boolean getFocused() {
        return this.focused;
    }

    public final int getValue() {
        return seekBar.getProgress();
    }

    public EvIvBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.item_ev_iv_bar, this, false);
        this.statLabel = view.findViewById(R.id.item_ev_iv_stat);
        this.valueInput = view.findViewById(R.id.item_ev_iv_value);
        this.seekBar = view.findViewById(R.id.item_ev_iv_seek);
        this.seekBar.setOnSeekBarChangeListener(new EvIvSeekBarListener(this));
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(view);
    }

    public static final SeekBar getSeekBar(EvIvBar bar) {
        return bar.seekBar;
    }

    public static final EvIvBarListener getListener(EvIvBar bar) {
        return bar.listener;
    }

    public static final int getStatValue(EvIvBar bar) {
        return bar.statValue;
    }

    public static final EditText getValueInput(EvIvBar bar) {
        return bar.valueInput;
    }

    public interface EvIvBarListener {
        void onEditDone();

        void onValueChanged(int stat, int value);
    }
}
