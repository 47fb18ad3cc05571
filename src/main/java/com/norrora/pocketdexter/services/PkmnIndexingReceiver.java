package com.norrora.pocketdexter.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public final class PkmnIndexingReceiver extends BroadcastReceiver {
    /**
     * Hands the UPDATE_INDEX broadcast on to PkmnIndexingService, which rebuilds the index.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        JobIntentService.enqueueWork(context, PkmnIndexingService.class, 42, intent);
    }
}
