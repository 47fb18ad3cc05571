/*
 * Persists user settings in the private "userData" SharedPreferences file through one writer and
 * one reader, and both Base64-encode the key name. So each public getter and setter only fixes a
 * key string and, for reads, a default. A value must be read back with the type its setter wrote,
 * because the reader casts the stored value straight to the default's type. getVersion reads the
 * stored version, and migrateIfNeeded or isAppUpdate compare it against 4400 to tell a first
 * launch, an update and no change apart.
 */
package com.norrora.pocketdexter.tools

import android.content.Context
import android.util.Base64
import android.util.Log

import app.device.DeviceUtils

import com.norrora.pocketdexter.R

import java.util.Locale

object AppSettings {
    // Keys are stored Base64-encoded.
    private fun putPref(context: Context, key: String, value: Any?) {
        val prefName = "userData"
        // NO_WRAP and NO_PADDING give a single-line key with no trailing '=', and getPref must
        // encode the same way or its lookups miss.
        val encoded = Base64.encodeToString(key.toByteArray(), Base64.NO_WRAP or Base64.NO_PADDING)
        val pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        val editor = pref.edit()
        // A value of any other type, including null, writes nothing, though apply still runs.
        when (value) {
            is String -> editor.putString(encoded, value)
            is Long -> editor.putLong(encoded, value)
            is Int -> editor.putInt(encoded, value)
            is Float -> editor.putFloat(encoded, value)
            is Boolean -> editor.putBoolean(encoded, value)
        }
        editor.apply()
    }

    private fun <T> getPref(context: Context, key: String, defaultValue: T): T {
        val prefName = "userData"
        val encoded = Base64.encodeToString(key.toByteArray(), Base64.NO_WRAP or Base64.NO_PADDING)
        val all = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).all
        // Scans every stored entry instead of calling a typed getter, so one reader serves all
        // value types; a missing key falls through to defaultValue.
        for ((k, v) in all) {
            // The cast is unchecked under erasure, so a stored value whose type differs from T
            // fails only where the caller uses it.
            if (k == encoded) return v as T
        }
        return defaultValue
    }

    @JvmStatic
    fun setMetricSystem(context: Context, value: Boolean) {
        val key = "metricSystem"
        putPref(context, key, value)
    }

    @JvmStatic
    fun getVersion(context: Context): Int {
        val key = "version"
        return getPref(context, key, 0)
    }

    @JvmStatic
    fun getAllowInternet(context: Context): Int {
        val key = "allowInternet"
        // Stored as an Int flag: 1 when DeviceUtils allows internet by default, otherwise 0, until
        // setAllowInternet writes a value.
        val defaultAllowInternet = if(DeviceUtils.isInternetAllowedByDefault()) 1 else 0
        return getPref(context, key, defaultAllowInternet)
    }

    @JvmStatic
    fun getDefaultLanguage(): Int {
        // French and German get their own codes; every other device language shares the fallback
        // value.
        return when(Locale.getDefault().language) {
            "fr" -> 4
            "de" -> 5
            else -> 8
        }
    }

    @JvmStatic
    fun getPkmnBankLayout(context: Context): Int {
        val key = "pkmn_bank_layout"
        return getPref(context, key, 0)
    }

    @JvmStatic
    fun getPkmnBankOrder(context: Context): Int {
        val key = "pkmn_bank_order"
        return getPref(context, key, 0)
    }

    @JvmStatic
    fun getCharacterHeight(context: Context): Int {
        val key = "characterHeight"
        // The default comes from the character_height_cm integer resource, so it follows resource
        // qualifiers until a height is saved.
        return getPref(context, key, context.resources.getInteger(R.integer.character_height_cm))
    }

    @JvmStatic
    fun getPkmnLanguage(context: Context): Int {
        val key = "pkmnLanguage"
        return getPref(context, key, getDefaultLanguage())
    }

    @JvmStatic
    fun getInstallDate(context: Context): Long {
        val key = "installDate"
        return getPref(context, key, 0L)
    }

    @JvmStatic
    fun getTheme(context: Context): Int {
        val key = "theme"
        return getPref(context, key, 1)
    }

    @JvmStatic
    fun isProUser(context: Context): Boolean {
        val key = "proUser"
        return getPref(context, key, false)
    }

    @JvmStatic
    fun isSoundEnabled(context: Context): Boolean {
        val key = "soundEnabled"
        return getPref(context, key, true)
    }

    @JvmStatic
    fun isMetricSystem(context: Context): Boolean {
        val key = "metricSystem"
        return getPref(context, key, true)
    }

    // Stores the current app version.
    private fun saveVersion(context: Context) {
        val key = "version"
        putPref(context, key, 4400)
    }

    @JvmStatic
    fun setPkmnBankLayout(context: Context, value: Int) {
        val key = "pkmn_bank_layout"
        putPref(context, key, value)
    }

    @JvmStatic
    fun setPkmnBankOrder(context: Context, value: Int) {
        val key = "pkmn_bank_order"
        putPref(context, key, value)
    }

    @JvmStatic
    fun setCharacterHeight(context: Context, value: Int) {
        val key = "characterHeight"
        putPref(context, key, value)
    }

    private fun saveInstallDate(context: Context) {
        val key = "installDate"
        val value = System.currentTimeMillis()
        putPref(context, key, value)
    }

    @JvmStatic
    fun setAllowInternet(context: Context, value: Int) {
        val key = "allowInternet"
        putPref(context, key, value)
    }

    @JvmStatic
    fun setPkmnLanguage(context: Context, value: Int) {
        val key = "pkmnLanguage"
        putPref(context, key, value)
    }

    @JvmStatic
    fun setProUser(context: Context, value: Boolean) {
        val key = "proUser"
        putPref(context, key, value)
        val keyDate = "proUserDate"
        // Each pro-status write also stamps the current time, which isProUserExpired measures
        // against.
        putPref(context, keyDate, System.currentTimeMillis())
    }

    @JvmStatic
    fun setSoundEnabled(context: Context, value: Boolean) {
        val key = "soundEnabled"
        putPref(context, key, value)
    }

    @JvmStatic
    fun setTheme(context: Context, value: Int) {
        val key = "theme"
        putPref(context, key, value)
    }

    // Returns true when the pro status was last saved longer ago than the refresh interval.
    @JvmStatic
    fun isProUserExpired(context: Context): Boolean {
        val key = "proUserDate"
        val previousTime = getPref(context, key, 0L)
        val currentTime = System.currentTimeMillis()
        // Converts hours to milliseconds in Int arithmetic; for example, 24 hours gives
        // 86,400,000.
        val refreshDuration = context.resources.getInteger(R.integer.pro_user_refresh_hours) * 1000 * 60 * 60
        // A date that was never saved reads as 0, so it counts as expired.
        return previousTime < currentTime - refreshDuration
    }

    // Saves the current version (and the install date on first launch); returns true if storedVersion is older.
    @JvmStatic
    fun migrateIfNeeded(context: Context, storedVersion: Int): Boolean {
        // 0 is getVersion's default, so no version was ever saved: on this first launch the
        // install date is recorded too, and no migration is reported.
        if (storedVersion == 0) {
            saveVersion(context)
            saveInstallDate(context)
        } else if (storedVersion < 4400) {
            // For example, a stored 4300 is overwritten with 4400 and true is returned; a stored
            // 4400 or higher changes nothing and returns false.
            saveVersion(context)
            return true
        }
        return false
    }

    // Returns true when storedVersion is older than the current version.
    fun isAppUpdate(storedVersion: Int): Boolean {
        // Makes the same decision as migrateIfNeeded but only logs, so the stored version is left
        // as it was.
        if (storedVersion == 0) {
            Log.i("PKDX - AppData", "First launch detected with version 4400")
        } else if (storedVersion < 4400) {
            Log.i("PKDX - AppData", "App update detected (" + storedVersion + " -> 4400)")
            return true
        }
        return false
    }
}
