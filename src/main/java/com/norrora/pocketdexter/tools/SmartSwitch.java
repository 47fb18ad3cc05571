package com.norrora.pocketdexter.tools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

/**
 * A variant of SwitchCompat that provides a simpler way to implement check-changed events.
 */
public final class SmartSwitch extends SwitchCompat {

    /**
     * Only one listener is held; either setOnCheckedChangeListener overload replaces the previous
     * one.
     */
    private OnCheckedChangeListener listener;

    public SmartSwitch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Interface to be implemented to listen to when the state of the switch changes. Central to
     * SmartSwitch.
     */
    public interface OnCheckedChangeListener {
        /**
         * Called when the switch has toggled.
         *
         * @param buttonView The view whose state has changed.
         * @param isChecked How the switch has been checked.
         */
        void onCheckedChanged(SmartSwitch buttonView, boolean isChecked);
    }

    /**
     * Every call notifies the listener, including toggle() and calls that leave the state
     * unchanged; use setCheckedForInit to set the state silently.
     */
    @Override
    public void setChecked(final boolean isChecked) {
        super.setChecked(isChecked);

        // The listener stays null until one is set, and the SwitchCompat constructor may call
        // setChecked before that.
        if (this.listener != null) {
            listener.onCheckedChanged(this, isChecked);
        }
    }


    /**
     * Workaround to avoid calling the updater for initializing the switch.
     */
    public void setCheckedForInit(final boolean isChecked) {
        super.setChecked(isChecked);
    }


    /**
     * Overrides the default toggle functionality to trigger the "onCheckedChange" event.
     */
    @Override
    public void toggle() {
        setChecked(!isChecked());
    }


    /**
     * Sets the listener
     */
    public void setOnCheckedChangeListener(@NonNull final OnCheckedChangeListener l) {
        this.listener = l;
    }


    /***
     * Sets the listener by using a method reference or an object-notated function.
     */
    public void setOnCheckedChangeListener(final kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> l) {
        this.listener = new FunctionCheckListener(l);
    }

}
