/*
 * Builds the settings screen as a list of adapter rows keyed by integer ids, and routes taps and
 * switch changes back through onItemClick and onToggle, which switch on those same ids. Most
 * choices are written to AppSettings at once, and the row with the same id gets a new subtitle
 * through the adapter. Many actions fill one themed AlertDialog builder from createThemedDialog. A
 * branch either leaves the builder for onItemClick to show, or returns after showing its own
 * dialog or starting another activity. Theme and list-language changes set resultChanged, so
 * onBackPressed reports RESULT_OK, and the shared MediaPlayer is released in onDestroy.
 */
package com.norrora.pocketdexter.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutManager
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.device.DeviceUtils
import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.tools.AppSettings
import com.norrora.pocketdexter.tools.DevLog
import com.norrora.pocketdexter.tools.IconManager
import com.norrora.pocketdexter.tools.SettingsAdapter
import com.norrora.pocketdexter.tools.SmartSwitch
import com.norrora.pocketdexter.tools.ThemeManager
import com.norrora.pocketdexter.ui.AlertDialogsKt.createThemedDialog
import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SettingsActivity : BaseActivity(), SettingsAdapter.SettingsListener {

    /**
     * Assigned first thing in onCreate, before any dialog or listener can use it; every subtitle
     * update goes through it by item id.
     */
    private lateinit var adapter: SettingsAdapter

    /**
     * Lazy so the lookup runs after setContentView in onCreate; resolving it at construction would
     * find no view.
     */
    private val listView by lazy { findViewById<RecyclerView>(R.id.settings_list) }
    /**
     * One player is reused for the version sound; it is only built on first access and is released
     * in onDestroy.
     */
    private val player by lazy { MediaPlayer() }

    /**
     * Set by the theme and list-language dialogs; onBackPressed turns it into RESULT_OK for the
     * caller.
     */
    private var resultChanged = false
    /**
     * Counts taps on the version row; onItemClick clears it as soon as it reaches one, so each tap
     * opens the popup.
     */
    private var infoTapCount = 0

    /**
     * Rows are appended in call order, so the order of the add calls below is the order on screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        adapter = SettingsAdapter(this, this)

        val localResources = resources

        val themeNames = localResources.getStringArray(R.array.theme_list)
        val themeIndex = AppSettings.getTheme(this)
        // The stored theme value is used directly as an index into theme_list, so it must be a
        // valid position in that array.
        val selectedTheme = getString(R.string.settings_app_theme_subtitle, themeNames[themeIndex])

        val soundEnabled = AppSettings.isSoundEnabled(this)
        val currentSoundMode = if (soundEnabled) R.string.settings_app_sounds_enabled else R.string.settings_app_sounds_disabled

        // Stored values 0 and 1 pick the allow and Wi‑Fi summaries and any other value picks
        // blocked; showInternetDialog repeats this mapping.
        val currentInternetMode = when (AppSettings.getAllowInternet(this)) {
            0 -> R.string.settings_app_internet_allow
            1 -> R.string.settings_app_internet_wifi
            else -> R.string.settings_app_internet_blocked
        }

        val useMetricSystem = AppSettings.isMetricSystem(this)
        val measureUnit = if (useMetricSystem) R.string.settings_display_unit_metric else R.string.settings_display_unit_imperial

        // The summary is only shown on API 25 and up, where the count is never -1.
        val numOfShortcuts = getDynamicShortcutCount()
        val shortcutSummary = if (numOfShortcuts == 0) getString(R.string.settings_app_shortcuts_none)
                                else getString(R.string.settings_app_shortcuts_subtitle, numOfShortcuts)

        val deviceUtils = DeviceUtils

        val versionBase =
            if (!deviceUtils.isLiteFlavor()) getString(R.string.settings_version, "Dreepy", "9.2")
            else getString(R.string.settings_version_lite, "Dreepy", "9.2")

        // These ids are the keys that onItemClick, onToggle and setItemSubtitle switch on, so
        // changing one here means changing it in those places too.
        adapter.addHeader(this, R.string.settings_app_title)
        adapter.addSubtitleItem(this, 2, R.string.settings_app_theme, selectedTheme, R.drawable.ic_theme)

        // Leaving the row out means id 4 never reaches onToggle in lite builds; the version sound
        // branch checks the flavour again on its own.
        if (!deviceUtils.isLiteFlavor()) { // Shouldn't allow sound change if using lite version
            adapter.addToggleItem(this, 4, R.string.settings_app_sounds, currentSoundMode, R.drawable.ic_sounds, soundEnabled)
        }

        adapter.addItemWithSubtitle(this, 3, R.string.settings_app_internet, currentInternetMode, R.drawable.ic_internet)

        // Dynamic shortcuts rely on ShortcutManager, which exists from API 25, so row 5 is left
        // out on older devices.
        if (Build.VERSION.SDK_INT >= 25) {
            adapter.addSubtitleItem(this, 5, R.string.settings_app_shortcuts, shortcutSummary, R.drawable.ic_shortcuts)
        }

        adapter.addHeader(this, R.string.settings_support_title)
        adapter.addItemWithSubtitle(this, 7, R.string.settings_support_donate, R.string.settings_support_donate_subtitle, R.drawable.ic_donate)
        adapter.addItemWithSubtitle(this, 9, R.string.settings_other_rate_play, R.string.settings_other_rate_subtitle, R.drawable.ic_rate)

        adapter.addHeader(this, R.string.settings_display_title)

        adapter.addItem(this, 12, R.string.settings_display_pkmn_lang, R.drawable.ic_translate)

        // The switch starts checked when metric units are stored; onToggle with id 13 writes each
        // change back.
        adapter.addToggleItem(this, 13, R.string.settings_display_unit, measureUnit, R.drawable.ic_units, useMetricSystem)
        adapter.addItemWithSubtitle(this, 14, R.string.settings_display_height, R.string.settings_display_height_subtitle, R.drawable.ic_character_height)

        adapter.addHeader(this, R.string.settings_other_title)
        adapter.addItem(this, 18, R.string.settings_other_cache, R.drawable.ic_clear_cache)
        adapter.addItem(this, 22, R.string.settings_other_credits, R.drawable.ic_credits)
        // The version row gets a sprite drawable loaded at runtime rather than a drawable
        // resource; tapping it, id 23, opens the version popup.
        adapter.addIconItem(23, versionBase, IconManager.spriteLoader.loadMiniSprite(this, 885, 0))

        listView.setAdapter(adapter)
        listView.setLayoutManager(LinearLayoutManager(this))

        // An intent extra action of 5, the shortcuts row id, opens the shortcuts dialog right
        // away; the default of -1 opens nothing.
        if (intent.getIntExtra("action", -1) == 5) {
            val alertBuilder = createThemedDialog(this)
            showShortcutsDialog(alertBuilder)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Request 396 is the donation screen started from onItemClick; result code 3 from it shows
        // the failure dialog, and other results pass through silently.
        if (requestCode == 396 && resultCode == 3) {
            val alertBuilder = createThemedDialog(this)
            alertBuilder.setTitle(R.string.donation_failed_title)
            alertBuilder.setMessage(R.string.donation_failed_message)
            alertBuilder.setPositiveButton("OK", null)
            alertBuilder.show()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // With no tracked change the activity keeps its default result, so the caller can tell
        // nothing needs reloading.
        if (resultChanged) {
            setResult(Activity.RESULT_OK)
        }

        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Touching the lazy player here builds one if it was never used, so release always has an
        // instance; any failure is only printed.
        try {
            player.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Request 250 is the storage permission asked for by the log export button. On a grant the
        // log is read again, not reused from the dialog, and then written; a denial or an empty
        // result shows the snackbar.
        if (requestCode == 250 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val events = DevLog.readLog(this)
            writeLogFile(events)
        }
        else {
            makeSnackbar(findViewById<View>(R.id.settings_layout), "Please give access to the storage to export logs", Snackbar.LENGTH_LONG).show()
        }
    }

    override fun onToggle(parentView: View, toggleId: Int, checked: Boolean) {
        // Each switch first saves its new state, then rewrites the subtitle of the row with the
        // same id so the text matches the switch.
        when (toggleId) {
            4 -> {
                AppSettings.setSoundEnabled(this, checked)
                val summary = if (checked) R.string.settings_app_sounds_enabled else R.string.settings_app_sounds_disabled
                adapter.setItemSubtitle(toggleId, getString(summary))
            }
            13 -> {
                    AppSettings.setMetricSystem(this, checked)
                    val summary = getString(if (checked) R.string.settings_display_unit_metric else R.string.settings_display_unit_imperial)
                    adapter.setItemSubtitle(toggleId, summary)
            }
            else -> println("Toggled unknown switch #$checked")
        }
    }

    override fun onItemClick(parentView: View, itemId: Int) {

        // One themed builder is shared by all branches: some only configure it and fall through to
        // the show call at the end, others return early.
        val alertBuilder = createThemedDialog(this)

        // Ids match those given to the adapter in onCreate; an unknown id returns without showing
        // a dialog.
        when (itemId) {
            // Theme
            2 -> {
                alertBuilder.setTitle(R.string.settings_display_theme)
                // The preselected position is the stored theme, and the tapped position is saved
                // unchanged as the new theme value.
                alertBuilder.setSingleChoiceItems(R.array.theme_list, AppSettings.getTheme(this)) { dialogInterface, which ->
                    resultChanged = true

                    // Apply changes to activity framework
                    ThemeManager.setTheme(this, which)
                    ThemeManager.applyToActivity(this)

                    // The action bar background is recoloured explicitly
                    val actionBar = supportActionBar
                    actionBar?.setBackgroundDrawable(ColorDrawable(ThemeManager.getActionColor()))

                    // Apply changes to UI
                    AppSettings.setTheme(this, which)
                    val localResources = resources
                    val themeNames = localResources.getStringArray(R.array.theme_list)
                    val selectedTheme = getString(R.string.settings_app_theme_subtitle, themeNames[which])
                    adapter.setItemSubtitle(itemId, selectedTheme, true)
                    // The whole list is rebound, not only the theme row, so every visible row is
                    // drawn again after the theme change.
                    adapter.notifyDataSetChanged()

                    // Dismissed by hand because tapping a single-choice item does not close an
                    // AlertDialog by itself.
                    dialogInterface.dismiss()
                }

                alertBuilder.setNegativeButton(R.string.cancel, null)
            }
            // Internet access
            3 -> {
                showInternetDialog(alertBuilder)
                return // It will show itself
            }
            // Rate on Play
            9 -> {
                // Opens the app's store page in whatever app handles ACTION_VIEW for that URI.
                val appPage = Uri.parse("https://play.google.com/store/apps/details?id=com.norrora.pocketdexter")
                val rateIntent = Intent(Intent.ACTION_VIEW, appPage)
                startActivity(rateIntent)
                return
            }
            // Donate app
            7 -> {
                val donationIntent = Intent(this, DonationActivity::class.java)
                // Started for a result so onActivityResult can show the failure dialog under
                // request 396.
                startActivityForResult(donationIntent, 396)
                return
            }
            // App shortcuts
            5 -> {
                showShortcutsDialog(alertBuilder)
                return // It will show itself
            }
            // Event log
            21 -> {
                // The log is read once when the dialog opens, and this same text is exported when
                // permission is already held.
                val events = DevLog.readLog(this)
                alertBuilder.setMessage(events)
                alertBuilder.setPositiveButton("OK", null)
                alertBuilder.setNeutralButton(R.string.delete) { _, _ ->
                    if (DevLog.clearLog(baseContext)) {
                        makeSnackbar(findViewById<View>(R.id.settings_layout), "Log deleted", Snackbar.LENGTH_SHORT).show()
                    }
                }
                alertBuilder.setNegativeButton("Export") { _, _ ->
                    // If permission has not been granted
                    if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The export then continues in onRequestPermissionsResult under code 250;
                        // below API 23 permissions are granted at install, so the else branch
                        // writes straight away.
                        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 250)
                    } else {
                        writeLogFile(events)
                    }
                }
            }
            // Pokemon translation
            12 -> {
                // The pkmn_translation list is ordered differently from the stored language
                // values, so the stored value is mapped to a list position: for example stored 0
                // preselects position 3, and any unknown value preselects position 0.
                var selectedIndex = when (AppSettings.getPkmnLanguage(this)) {
                    0 -> 3
                    1 -> 6
                    2 -> 4
                    3 -> 5
                    4 -> 1
                    5 -> 2
                    else -> 0
                }
                alertBuilder.setTitle(R.string.settings_display_pkmn_lang)
                alertBuilder.setSingleChoiceItems(R.array.pkmn_translation, selectedIndex) { dialogInterface, which ->
                    resultChanged = true

                    // Map the list position to the stored language value
                    val newLanguage = when (which) {
                        // This is the inverse of the mapping above, so picking position 3 stores 0
                        // again, and position 0 stores 8, which the mapping above shows as
                        // position 0.
                        1 -> 4
                        2 -> 5
                        3 -> 0
                        4 -> 2
                        5 -> 3
                        6 -> 1
                        else -> 8
                    }

                    // The dialog closes right after saving; no subtitle is refreshed because this
                    // row was added without one.
                    AppSettings.setPkmnLanguage(this, newLanguage)
                    dialogInterface.dismiss()
                }

                alertBuilder.setNegativeButton(R.string.cancel, null)
            }
            // Character height
            14 -> {

                val popupLayout = View.inflate(this, R.layout.popup_character_height, null)
                alertBuilder.setTitle(R.string.settings_display_height)

                val height = popupLayout.findViewById<TextView>(R.id.popup_height)
                val heightSeek = popupLayout.findViewById<SeekBar>(R.id.popup_height_seekbar)

                // Heights are kept in centimetres between these two integer resources, and the
                // seek bar only works with the offset from the minimum.
                val minHeight = getIntegerResource(R.integer.character_height_cm_min)
                val maxHeight = getIntegerResource(R.integer.character_height_cm_max)
                
                val current = AppSettings.getCharacterHeight(this)
                val hValue = HeightValue(current)

                height.text = getString(R.string.settings_display_height_format, hValue.meters, hValue.centimeters, hValue.feet, hValue.inches)
                height.setTextColor(ThemeManager.getTextPrimaryColorValue())
                // Example: with a minimum of 100 and a maximum of 250 the bar runs from 0 to 150,
                // and a stored 175 places it at 75.
                heightSeek.max = maxHeight - minHeight
                heightSeek.progress = current - minHeight
                heightSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // Adds the minimum back to get centimetres, so the label follows the drag
                        // while nothing is saved yet.
                        val hValue = HeightValue(progress + minHeight)
                        height.text = getString(R.string.settings_display_height_format, hValue.meters, hValue.centimeters, hValue.feet, hValue.inches)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })

                alertBuilder.setView(popupLayout)
                alertBuilder.setNegativeButton(R.string.cancel, null)
                // Only OK saves, again as minimum plus offset; Cancel leaves the stored height as
                // it was.
                alertBuilder.setPositiveButton("OK") { _, _ ->
                    AppSettings.setCharacterHeight(this, minHeight + heightSeek.progress)
                }
            }
            // Edit default pokemon list filter
            24 -> {
                showDefaultFilterDialog(alertBuilder)
                return // It will show itself
            }
            // Clear cache
            18 -> {

                var cacheSize: Long = 0
                // Only the mini subfolder of the cache directory is measured and cleared.
                val miniCacheDir = File("$cacheDir/mini/")
                if (miniCacheDir.exists()) {
                    cacheSize += getDirectorySize(miniCacheDir)
                }

                // Measured before anything is deleted: dividing by 1024 gives kilobytes for the
                // log and by 1048576f gives megabytes for the title, so 3145728 bytes log 3072 and
                // pass 3.0 to the title.
                val cacheKb = (cacheSize / 1024).toInt()

                alertBuilder.setTitle(getString(R.string.settings_other_cache_popup, cacheSize / 1048576f))
                alertBuilder.setMessage(R.string.settings_other_cache_message)
                alertBuilder.setNegativeButton(R.string.cancel, null)
                alertBuilder.setPositiveButton(R.string.settings_other_cache_confirm) { _, _ ->

                    val files = miniCacheDir.listFiles()
                    if (files != null) {
                        var success = true
                        for (file in files) {
                            if (file != null) {
                                // The non-short-circuit and keeps deleting after a failure; any
                                // delete that fails, such as one on a non-empty subfolder, keeps
                                // the success snackbar from showing.
                                success = success and file.delete()
                            }
                        }

                        // The snackbar needs every delete to succeed, but the event with the size
                        // measured earlier is logged either way.
                        if (success) {
                            makeSnackbarFromResId(findViewById<View>(R.id.settings_layout), R.string.settings_other_cache_success, Snackbar.LENGTH_LONG).show()
                        }

                        // Log as integer
                        DevLog.logEventWithInt(this, 8, cacheKb)
                    }
                }
            }
            // Credits
            22 -> {
                val infoIntent = Intent(this, InfoActivity::class.java)
                startActivity(infoIntent)
                return // It will show itself
            }
            // Version info
            23 -> {
                // The counter is cleared as soon as it reaches one, so every tap falls into this
                // branch.
                infoTapCount++
                if (infoTapCount == 1) {
                    infoTapCount = 0

                    val popupLayout = View.inflate(this, R.layout.popup_info_version, null)
                    val locale = Locale.getDefault()
                    // English locales get month-first order and other locales day-first order,
                    // both with the locale's month names.
                    val pattern = if (locale.language == Locale.ENGLISH.language) "MMM dd, yyyy" else "dd MMM yyyy"
                    val dateFmt = SimpleDateFormat(pattern, locale)
                    val c = Calendar.getInstance()
                    // The build date shown is a fixed epoch-millisecond value, formatted in the
                    // device's default time zone.
                    c.timeInMillis = 1593875893925L

                    val pkmnIcon = popupLayout.findViewById<ImageView>(R.id.popup_info_pkmn)
                    pkmnIcon.setImageDrawable(IconManager.spriteLoader.loadSprite(this, 885, 0))

                    val versionInfo = popupLayout.findViewById<TextView>(R.id.popup_info_code_name)
                    versionInfo.text = getString(R.string.settings_version_popup, "Dreepy", "9.2")
                    versionInfo.setTextColor(ThemeManager.getTextPrimaryColorValue())
                    val buildDate = popupLayout.findViewById<TextView>(R.id.popup_info_build_date)
                    buildDate.text = dateFmt.format(c.time)
                    buildDate.setTextColor(ThemeManager.getTextPrimaryColorValue())

                    alertBuilder.setView(popupLayout)
                    // The popup is shown before the sound is tried, so a playback failure in the
                    // try block cannot stop it from appearing.
                    alertBuilder.show()

                    try {

                        if (!DeviceUtils.isLiteFlavor() && AppSettings.isSoundEnabled(this)) { // Don't try to play it if using lite version
                            // A player that is still playing is left alone and no new sound is
                            // queued, so quick repeated taps do not restart it.
                            val freePlayer = if (player.isPlaying) null else player
                            if (freePlayer != null) {
                                // Locale.ROOT keeps the digits ASCII and %03d pads the number to
                                // three digits, giving sounds/885.aac here.
                                val definitionSound = String.format(Locale.ROOT, "sounds/%03d.aac", 885)
                                val afd = assets.openFd(definitionSound)
                                freePlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                                // MediaPlayer lets the caller close the descriptor as soon as
                                // setDataSource returns.
                                afd.close()
                                freePlayer.prepare()
                                freePlayer.setVolume(0.5f, 0.5f)
                                freePlayer.start()

                                // Stopping and resetting on completion returns the player to the
                                // idle state, so a later tap can set a new data source.
                                freePlayer.setOnCompletionListener(StopOnCompletionListener)
                            }
                        }

                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                return
            }
            else -> return
        }

        // Reached only by branches that configured the builder without showing it themselves.
        alertBuilder.show()
    }

    /**
     * Shows a list of all current dynamic shortcuts, allowing some or all of them to be deleted.
     */
    private fun showShortcutsDialog(alertBuilder: AlertDialog.Builder) {
        if (Build.VERSION.SDK_INT >= 25) {
            // getSystemService can return null, and then an error message is shown in place of the
            // list.
            val shortcutManager = getSystemService(ShortcutManager::class.java)

            if (shortcutManager == null) {
                alertBuilder.setTitle("Internal error")
                alertBuilder.setMessage(R.string.settings_app_shortcuts_service_error)
                alertBuilder.setPositiveButton("OK", null)
            }
            else {
                val shortcuts = shortcutManager.dynamicShortcuts
                if (shortcuts.size == 0) {
                    alertBuilder.setTitle(R.string.settings_app_shortcuts)
                    alertBuilder.setMessage(R.string.settings_app_shortcuts_none)
                    alertBuilder.setPositiveButton("OK", null)
                }
                else {
                    // Labels are copied in list order, so dialog position i always refers to
                    // shortcuts[i] in the delete actions.
                    val pkmnNames = Array<CharSequence?>(shortcuts.size) { null }
                        .apply {
                            for (i in this.indices) {
                                this[i] = shortcuts[i].longLabel
                            }
                        }

                    // Tracks which shortcuts are checked for deletion
                    val checked = BooleanArray(shortcuts.size)
                    // This checked array is written by CheckedItemsListener and read by the
                    // delete-selected button, so both see the same ticks.
                    alertBuilder.setMultiChoiceItems(pkmnNames, checked, CheckedItemsListener(checked))
                    // Delete all ignores the ticks and sets the subtitle of row 5 straight to the
                    // none text.
                    alertBuilder.setNeutralButton(R.string.delete_all) { _, _ ->
                        shortcutManager.removeAllDynamicShortcuts()
                        this@SettingsActivity.adapter.setItemSubtitle(5, getString(R.string.settings_app_shortcuts_none))
                        this@SettingsActivity.makeSnackbarFromResId(this@SettingsActivity.findViewById<View>(R.id.settings_layout), R.string.settings_app_shortcuts_remove_all, Snackbar.LENGTH_LONG).show()
                    }
                    alertBuilder.setPositiveButton(R.string.delete_selected) { _, _ ->
                        val deletedPkmn = arrayListOf<String>()
                        checked.forEachIndexed { i, deleted ->
                            if (deleted) {
                                deletedPkmn += shortcuts[i].id
                            }
                        }

                        // An empty list is passed when nothing is ticked; the remaining count is
                        // then read back from the manager rather than worked out here, so the
                        // subtitle follows the system's state.
                        shortcutManager.removeDynamicShortcuts(deletedPkmn)

                        val remaining = shortcutManager.dynamicShortcuts.size
                        val summary = if (remaining == 0) getString(R.string.settings_app_shortcuts_none)
                                      else getString(R.string.settings_app_shortcuts_subtitle, remaining)
                        this@SettingsActivity.adapter.setItemSubtitle(5, summary)
                        this@SettingsActivity.makeSnackbarFromResId(this@SettingsActivity.findViewById<View>(R.id.settings_layout), R.string.settings_app_shortcuts_remove_select, Snackbar.LENGTH_LONG).show()
                    }
                }
            }

            alertBuilder.show()
        }
        else {
            Log.w("PKDX - Settings", "Tried to open APP_SHORTCUTS with and old API level which is impressive since the item should not even exist in that case")
        }
    }

    /**
     * Returns -1 below API 25, 0 when the service is unavailable, and otherwise the current number
     * of dynamic shortcuts.
     */
    private fun getDynamicShortcutCount() = if (Build.VERSION.SDK_INT >= 25) getSystemService(ShortcutManager::class.java)?.dynamicShortcuts?.size ?: 0 else -1

    /*
     * Launches a dialog where the Default filter configuration is chosen
     */
    private fun showDefaultFilterDialog(alertBuilder: AlertDialog.Builder) {

        val layout = View.inflate(this, R.layout.popup_default_filter, null)

        val iconColor = ThemeManager.getIconColor()
        val blendMode = BlendModeCompat.SRC_IN

        val megaIcon = layout.findViewById<ImageView>(R.id.popup_mega_icon)
        // SRC_IN keeps each icon's shape from its own alpha while the colour comes from the
        // theme's icon colour.
        megaIcon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(iconColor, blendMode))

        val gigaIcon = layout.findViewById<ImageView>(R.id.popup_giga_icon)
        gigaIcon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getIconColor(), blendMode))

        val alterIcon = layout.findViewById<ImageView>(R.id.popup_alter_icon)
        alterIcon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getIconColor(), blendMode))

        val megaSwitch = layout.findViewById<SmartSwitch>(R.id.popup_switch_mega)
        megaSwitch.setTextColor(ThemeManager.getTextPrimaryColorValue())

        val gigaSwitch = layout.findViewById<SmartSwitch>(R.id.popup_switch_giga)
        gigaSwitch.setTextColor(ThemeManager.getTextPrimaryColorValue())

        val alterSwitch = layout.findViewById<SmartSwitch>(R.id.popup_switch_alter)
        alterSwitch.setTextColor(ThemeManager.getTextPrimaryColorValue())

        alertBuilder.setNegativeButton(R.string.cancel, null)
        alertBuilder.setPositiveButton("OK", NoOpClickListener)
        alertBuilder.setTitle(R.string.settings_app_default_filter)
        alertBuilder.setView(layout)

        alertBuilder.show()
    }

    /*
     * Launches a dialog where the app's internet access policy is chosen.
     */
    private fun showInternetDialog(alertBuilder: AlertDialog.Builder) {

        val layout = View.inflate(this, R.layout.popup_internet, null)
        val popupMessage = layout.findViewById<TextView>(R.id.popup_internet_message)
        val optionsList = resources.getStringArray(R.array.internet_list)
        val optionsLayout = layout.findViewById<RadioGroup>(R.id.popup_internet_group)

        val currentOption = AppSettings.getAllowInternet(this)

        alertBuilder.setView(layout)
        alertBuilder.setTitle(R.string.settings_app_internet)
        popupMessage.setText(R.string.settings_app_internet_message)
        popupMessage.setTextColor(ThemeManager.getTextPrimaryColorValue())

        // Index 0 of the relative compound drawables is the start drawable, so the message view
        // must define one there.
        popupMessage.compoundDrawablesRelative[0].apply {
            setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getIconColor(), BlendModeCompat.SRC_IN))
        }

        // The child index doubles as the stored value, so the RadioButtons must appear in the
        // order of values 0, 1 and 2, and every child must be a RadioButton; labels come from
        // internet_list by the same index.
        optionsLayout.apply {
            for (i in 0 until childCount) {
                val option = getChildAt(i) as RadioButton
                option.isChecked = currentOption == i
                option.buttonTintList = ColorStateList.valueOf(ThemeManager.getPrimaryColor())
                option.setTextColor(ThemeManager.getTextPrimaryColorValue())
                option.text = optionsList[i]
            }
        }

        // The listener is set after the loop above, so the initial ticks write nothing; each later
        // change is saved at once, with the Wi‑Fi and blocked ids mapped to 1 and 2 and any other
        // id to 0.
        optionsLayout.setOnCheckedChangeListener { group, checkedId ->

            val newValue = when (checkedId)  {
                R.id.popup_internet_wifi -> 1
                R.id.popup_internet_blocked -> 2
                else -> 0
            }

            // Set in device
            AppSettings.setAllowInternet(this, newValue)

            // Update UI summary
            val summary = when (newValue) {
                0 -> R.string.settings_app_internet_allow
                1 -> R.string.settings_app_internet_wifi
                else -> R.string.settings_app_internet_blocked
            }

            adapter.setItemSubtitle(3, getString(summary))
            adapter.notifyDataSetChanged()
        }

        // Because every tick is saved at once, Cancel writes back the value captured when the
        // dialog opened and restores its summary.
        alertBuilder.setNegativeButton(R.string.cancel) { _, _ ->
            // Revert changes
            AppSettings.setAllowInternet(this, currentOption)

            // Update UI summary
            val summary = when (currentOption) {
                0 -> R.string.settings_app_internet_allow
                1 -> R.string.settings_app_internet_wifi
                else -> R.string.settings_app_internet_blocked
            }

            adapter.setItemSubtitle(3, getString(summary))
            adapter.notifyDataSetChanged()
        }

        // OK needs no handler since the choice is already stored.
        alertBuilder.setPositiveButton("OK", null)

        alertBuilder.show()
    }

    /**
     * Sums file lengths recursively; anything that is not a plain file is treated as a folder, and
     * a null listing adds zero.
     */
    private fun getDirectorySize(dir: File): Long {
        var size: Long = 0
        val files = dir.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.isFile) {
                    size += file.length()
                }
                else {
                    size += getDirectorySize(file)
                }
            }
        }

        return size
    }

    private fun writeLogFile(events: String) {

        // The file lives in the app's external files directory under a fixed name.
        val logFile = "${getExternalFilesDir(null)}/log.txt"

        val file = File(logFile)
        try {
            if (!file.exists()) {
                file.createNewFile()
            }

            // FileOutputStream truncates the file, so each export replaces the previous log;
            // closing the writer through use flushes the text, and the writer uses the platform
            // default charset.
            FileOutputStream(file)
                .use { output ->
                    OutputStreamWriter(output).use { stream -> stream.append(events) }
                }

            makeSnackbar(findViewById<View>(R.id.settings_layout), "Log successfully exported", Snackbar.LENGTH_LONG).show()
        } catch (e: IOException) {
            e.printStackTrace()
            makeSnackbar(findViewById<View>(R.id.settings_layout), "Failed to export log :(", Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Splits centimetres into metres plus centimetres, and into feet plus inches through truncated
     * whole inches; for example 175 cm gives 1 m 75 cm, and 175 × 0.3937 = 68.9, truncated to 68
     * in, or 5 ft 8 in.
     */
    private class HeightValue(cm: Int) {
        val meters = cm / 100
        val centimeters = cm % 100

        val totalInches = (cm * 0.3937f).toInt()
        val feet = totalInches / 12
        val inches = totalInches % 12
    }
}
