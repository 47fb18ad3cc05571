package com.norrora.pocketdexter.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class PkmnIndexingReceiver extends BroadcastReceiver {
    /**
     * Receives the broadcast; no work follows the two calls below.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
    }
}
