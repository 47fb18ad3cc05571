/*
 * Sends named usage events to Firebase Analytics through one shared AnalyticsEvents instance. Each
 * public log method fixes an event type and at most one string parameter, then hands off to
 * sendEvent, which builds the parameter bundle and logs it through the context's FirebaseAnalytics
 * instance.
 */
package com.norrora.pocketdexter.tools;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class Analytics {
    public static final AnalyticsEvents shared = new AnalyticsEvents();

    public static final class AnalyticsEvents {
        private AnalyticsEvents() {
        }

        private final void sendEvent(Context context, String type, String name, String content) {
            Bundle bundle;
            // Events with no parameter pass a null name, and are then logged with a null bundle
            // rather than an empty one.
            if (name == null) {
                bundle = null;
            } else {
                bundle = new Bundle();
                bundle.putString(name, content);
            }
            // getInstance is called for every event, so callers only pass a Context and never hold
            // an analytics reference.
            FirebaseAnalytics.getInstance(context).logEvent(type, bundle);
        }

        public final void logDonationClicked(Context context, String sku) {
            sendEvent(context, "donation_clicked", "sku_id", sku);
        }

        public final void logFavoriteCreated(Context context, int id) {
            sendEvent(context, "favorite_created", "pkmn_id", String.valueOf(id));
        }

        public final void logGameViewed(Context context, String selectedGame) {
            // Removes every "game_" occurrence, so "game_x" is logged as "x"; selectedGame must
            // not be null.
            sendEvent(context, "game_viewed", "game_id", selectedGame.replace("game_", ""));
        }

        public final void logPokemonViewed(Context context, int id) {
            sendEvent(context, "pkmn_viewed", "pkmn_id", String.valueOf(id));
        }

        public final void logShortcutCreated(Context context, int id) {
            sendEvent(context, "shortcut_created", "pkmn_id", String.valueOf(id));
        }

        public final void logSqlError(Context context, String query) {
            sendEvent(context, "sql_error", "sql_err", query);
        }

        public final void logTeamCreated(Context context) {
            sendEvent(context, "team_created", null, null);
        }

        public final void logTeamExported(Context context) {
            sendEvent(context, "team_exported", null, null);
        }

        public final void logTeamImported(Context context) {
            sendEvent(context, "team_imported", null, null);
        }
    }
}
