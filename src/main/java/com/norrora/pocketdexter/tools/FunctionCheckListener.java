package com.norrora.pocketdexter.tools;

/**
 * Lets the callback serve as a SmartSwitch listener; only isChecked is passed on.
 */
final class FunctionCheckListener implements SmartSwitch.OnCheckedChangeListener {
    final d.y.c.l callback;

    FunctionCheckListener(d.y.c.l callback) {
        this.callback = callback;
    }

    @Override
    public void onCheckedChanged(final SmartSwitch buttonView, final boolean isChecked) {
        d.y.d.i.c(buttonView, "buttonView");
        callback.k(isChecked);
    }
}
