package com.norrora.pocketdexter.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import d.y.d.i;

public final class PkmnIndexingReceiver extends BroadcastReceiver {
    /**
     * Receives the broadcast; no work follows the two calls below.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        i.c(context, "context");
        i.c(intent, "intent");
    }
}
