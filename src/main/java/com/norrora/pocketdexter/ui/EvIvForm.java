/*
 * Shows a stat name with two numeric inputs, a stat total and its EV or IV, and flags out-of-range
 * entries in red without changing them. The watchers added in initViews check each edit. The stat
 * field is checked against 999, and the value field against 31 or 252 depending on ivMode, which
 * is false (meaning EV) until setup sets it. getStat and getEvIv parse the current text on demand,
 * so they return whatever was typed, flagged values included.
 */
package com.norrora.pocketdexter.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.ThemeManager;

/**
 * A pair of input fields for a stat and its EV or IV value.
 */
public class EvIvForm extends LinearLayout {
    private TextView nameView;
    private EditText statInput;
    private EditText valueInput;
    /**
     * Selects the value limit: 31 when true, 252 when false.
     */
    private boolean ivMode;

    public void setup(Context ctx, int stat, int value, int limit, boolean isIV) {
        ivMode = isIV;
        nameView.setText(ctx.getResources().getStringArray(R.array.stats)[stat]);
    }


    /**
     * Returns 0 for empty text. A flagged value such as 300 is returned as typed, since the
     * watchers only color it.
     */
    public int getEvIv() {
        String stat = valueInput.getText().toString();
        if (!stat.equals("")) {
            return Integer.parseInt(stat);
        } else {
            return 0;
        }
    }


    public int getStat() {
        String stat = statInput.getText().toString();
        if (!stat.equals("")) {
            return Integer.parseInt(stat);
        }

        return 0;
    }

    private void initViews(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_ev_iv, this, false);

        nameView = view.findViewById(R.id.item_ev_iv_name);
        statInput = view.findViewById(R.id.item_ev_iv_stat);
        valueInput = view.findViewById(R.id.item_ev_iv_value);
        nameView.setTextColor(ThemeManager.getTextPrimaryColorValue());
        statInput.setTextColor(ThemeManager.getTextPrimaryColorValue());
        valueInput.setTextColor(ThemeManager.getTextPrimaryColorValue());
        statInput.setHintTextColor(ThemeManager.getTextPrimaryColorValue());
        valueInput.setHintTextColor(ThemeManager.getTextPrimaryColorValue());

        statInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    int value = 0;
                    // Empty text counts as 0, so clearing the field restores its normal colors.
                    if (!s.toString().equals("")) {
                        value = Integer.parseInt(s.toString());
                    }

                    // 999 is still shown normally; 1000 and above turn the line and the text red.
                    if (value > 999) {
                        statInput.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                        statInput.setTextColor(Color.RED);
                    } else {
                        statInput.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getTextPrimaryColorValue()));
                        statInput.setTextColor(ThemeManager.getTextPrimaryColorValue());
                    }
                } catch (NumberFormatException err) {
                    // Text that an int cannot hold, such as eleven digits, ends up here. Clearing
                    // the field fires this watcher again with empty text, which restores the
                    // normal colors.
                    Log.e("PKDX - EvIvForm", err.toString());
                    statInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    int value = 0;
                    if (!s.toString().equals("")) {
                        value = Integer.parseInt(s.toString());
                    }

                    //IV Limit
                    if (ivMode && (value > 31)) {
                        // The field keeps the out-of-range value; only the error icon and the red
                        // colors mark it. In IV mode 31 passes and 32 fails; otherwise 252 passes
                        // and 253 fails.
                        valueInput.setError("IV must be between 0 and 31 !",
                                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_close_black_24dp, null));
                        valueInput.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                        valueInput.setTextColor(Color.RED);
                    }
                    //EV Limit
                    else if (!ivMode && (value > 252)) {
                        valueInput.setError("EV must be between 0 and 252 !",
                                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_close_black_24dp, null));
                        valueInput.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                        valueInput.setTextColor(Color.RED);
                    }
                    //Valid
                    else {
                        valueInput.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getTextPrimaryColorValue()));
                        valueInput.setTextColor(ThemeManager.getTextPrimaryColorValue());
                        // Clears an error left by an earlier out-of-range value.
                        valueInput.setError(null);
                    }
                } catch (NumberFormatException err) {
                    Log.e("PKDX - EvIvForm", err.toString());
                    // Clearing re-enters this watcher with empty text, which counts as 0 and takes
                    // the valid branch.
                    valueInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addView(view);
    }

    public EvIvForm(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // initViews runs in the constructor, so the views exist before setup is called.
        initViews(context);
    }
}
