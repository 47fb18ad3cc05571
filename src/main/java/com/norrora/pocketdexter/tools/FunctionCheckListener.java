/*
 * Adapts a Kotlin one-argument function to SmartSwitch's listener, passing only the new checked
 * state, boxed to Boolean, and ignoring the switch itself.
 */
package com.norrora.pocketdexter.tools;

final class FunctionCheckListener implements SmartSwitch.OnCheckedChangeListener {
    final kotlin.jvm.functions.Function1 callback;

    FunctionCheckListener(kotlin.jvm.functions.Function1 callback) {
        this.callback = callback;
    }

    @Override
    public void onCheckedChanged(final SmartSwitch buttonView, final boolean isChecked) {
        callback.invoke(isChecked);
    }
}
