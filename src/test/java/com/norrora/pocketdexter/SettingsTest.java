/*
 * Robolectric tests that drive the settings screen, the donation screen and the banner-ad rule
 * through their real views and dialogs. Each test starts an activity with start(), then uses row()
 * to lay out the settings list and reach a row by its fixed adapter position. Helpers such as
 * click, choose, press and menu act on a row, the latest dialog or a menu item, then drain the
 * main looper so posted work has run before anything is asserted. Results are read back through
 * AppSettings, ShortcutManager, the cache directory or the intents the activity started, all on
 * the application context. Private members of DonationActivity and BaseActivity are reached by
 * reflection, and the @Before step clears snackbar state through TestUtil so a snackbar left by an
 * earlier test is not found.
 */
package com.norrora.pocketdexter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.norrora.pocketdexter.activities.BaseActivity;
import com.norrora.pocketdexter.activities.DonationActivity;
import com.norrora.pocketdexter.activities.InfoActivity;
import com.norrora.pocketdexter.activities.PokedexActivity;
import com.norrora.pocketdexter.activities.SettingsActivity;
import com.norrora.pocketdexter.tools.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The position constants must match the settings adapter exactly; if rows are added, removed or
 * reordered, every test that clicks or reads a row silently targets the wrong one.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    // Adapter positions of the rows (headers at 0, 5, 8 and 12)
    private static final int THEME = 1, SOUNDS = 2, INTERNET = 3, SHORTCUTS = 4, DONATE = 6, RATE = 7,
            LANGUAGE = 9, UNITS = 10, HEIGHT = 11, CACHE = 13, CREDITS = 14, VERSION = 15;

    /**
     * Used both to build intents and to read back settings, system services and resource strings,
     * so assertions see what the activities wrote.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void forgetSnackbars() throws ReflectiveOperationException {
        TestUtil.forgetSnackbars();
    }

    /**
     * setup() runs the activity through create, start, resume and visible; the idle afterwards
     * runs whatever those callbacks posted to the main looper.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private SettingsActivity settings() {
        return start(SettingsActivity.class, new Intent(context, SettingsActivity.class));
    }

    /**
     * findViewHolderForAdapterPosition returns null for any row that is not bound after layout, so
     * a position outside the adapter makes this throw a NullPointerException rather than fail an
     * assertion.
     */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.settings_list);
        // Laid out tall enough to hold every row
        shadowOf(getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Draining after the click lets the dialog or started activity appear before the caller looks
     * for it.
     */
    private static void click(Activity activity, int position) {
        row(activity, position).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String subtitle(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.item_subtitle)).getText().toString();
    }

    /**
     * Returns the most recently shown dialog; the cast assumes it is an androidx AlertDialog, so a
     * dialog of another type throws ClassCastException.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The position is passed as both position and id; for a multi-choice list the click toggles
     * that item's check, for a single-choice list it fires the chosen-item listener.
     */
    private static void choose(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns null when no snackbar view is in the activity's hierarchy, which tests use to assert
     * that none was shown.
     */
    private static String snackbar(Activity activity) {
        shadowOf(getMainLooper()).idle();
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Back before any change must report RESULT_CANCELED; after a change it must report RESULT_OK,
     * so the caller knows to refresh.
     */
    @Test
    public void themeRowStoresThePickedThemeAndReportsTheChange() {
        SettingsActivity activity = settings();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = settings();
        click(activity, THEME);
        // The dialog opens with position 1 checked; choosing position 2 stores 2, which the
        // subtitle names as the Black theme.
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
        choose(dialog(), 2);
        assertEquals(2, AppSettings.getTheme(context));
        assertEquals("Current theme: Black", subtitle(activity, THEME));
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void soundAndUnitRowsToggleTheirSetting() {
        SettingsActivity activity = settings();
        click(activity, SOUNDS);
        assertFalse(AppSettings.isSoundEnabled(context));
        assertEquals("Sounds are off", subtitle(activity, SOUNDS));

        click(activity, UNITS);
        assertFalse(AppSettings.isMetricSystem(context));
        assertEquals("Imperial (ft, lbs)", subtitle(activity, UNITS));
        click(activity, UNITS);
        assertTrue(AppSettings.isMetricSystem(context));
    }

    /**
     * A choice is saved as soon as it is tapped, before any button: tapping Blocked stores 2 at
     * once; the negative button then puts back the value read when the dialog opened (0), while
     * the positive button keeps Wi-Fi only (1).
     */
    @Test
    public void internetDialogSavesEachChoiceAndCancelRestoresTheOldOne() {
        AppSettings.setAllowInternet(context, 0);
        SettingsActivity activity = settings();
        assertEquals("Always allowed", subtitle(activity, INTERNET));
        click(activity, INTERNET);
        View blocked = dialog().findViewById(R.id.popup_internet_blocked);
        assertEquals("Blocked", ((TextView) blocked).getText().toString());
        blocked.performClick();
        assertEquals(2, AppSettings.getAllowInternet(context));
        assertEquals("Blocked", subtitle(activity, INTERNET));
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, AppSettings.getAllowInternet(context));

        click(activity, INTERNET);
        dialog().findViewById(R.id.popup_internet_wifi).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, AppSettings.getAllowInternet(context));
        assertEquals("Wi-Fi only", subtitle(activity, INTERNET));
    }

    private void addShortcuts(String... ids) {
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        for (String id : ids) {
            shortcuts.add(new ShortcutInfo.Builder(context, id).setShortLabel(id).setLongLabel(id)
                    .setIntent(new Intent(Intent.ACTION_VIEW)).build());
        }
        context.getSystemService(ShortcutManager.class).addDynamicShortcuts(shortcuts);
    }

    /**
     * Three shortcuts are added; checking items 0 and 2 and confirming deletes those two, so only
     * the middle one is left and the subtitle count drops from 3 to 1.
     */
    @Test
    public void shortcutsDialogDeletesTheCheckedShortcuts() {
        addShortcuts("Bulbasaur", "Ivysaur", "Venusaur");
        SettingsActivity activity = settings();
        assertEquals("3 shortcuts", subtitle(activity, SHORTCUTS));
        click(activity, SHORTCUTS);
        choose(dialog(), 0);
        choose(dialog(), 2);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        List<ShortcutInfo> left = context.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, left.size());
        assertEquals("Ivysaur", left.get(0).getId());
        assertEquals("1 shortcuts", subtitle(activity, SHORTCUTS));
        assertEquals("The selected shortcuts were removed", snackbar(activity));
    }

    /**
     * The action extra 5 makes the activity open the shortcuts dialog itself, and its neutral
     * button deletes every shortcut; with none left, the dialog shows only a message instead of a
     * list.
     */
    @Test
    public void shortcutsActionOpensTheDialogWhereAllCanBeDeleted() {
        addShortcuts("Bulbasaur", "Ivysaur");
        SettingsActivity activity = start(SettingsActivity.class,
                new Intent(context, SettingsActivity.class).putExtra("action", 5));
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(context.getSystemService(ShortcutManager.class).getDynamicShortcuts().isEmpty());
        assertEquals("No shortcut", subtitle(activity, SHORTCUTS));

        click(activity, SHORTCUTS);
        assertEquals("No shortcut", text(dialog(), android.R.id.message));
    }

    /**
     * The row starts DonationActivity for a result; RESULT_CANCELED shows nothing, while result
     * code 3 leads to the failure dialog once the looper is drained.
     */
    @Test
    public void donateRowStartsDonationAndShowsItsFailure() {
        SettingsActivity activity = settings();
        click(activity, DONATE);
        Intent donation = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DonationActivity.class.getName(), donation.getComponent().getClassName());
        shadowOf(activity).receiveResult(donation, Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(activity).receiveResult(donation, 3, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(context.getString(R.string.donation_failed_message), text(dialog(), android.R.id.message));
    }

    @Test
    public void rateRowOpensTheStorePage() {
        SettingsActivity activity = settings();
        click(activity, RATE);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.norrora.pocketdexter", rate.getDataString());
    }

    /**
     * stored maps each list position to the stored language code, for example position 0 stores 8
     * and position 3 stores 0; reopening checks that the stored code maps back to the same checked
     * position. Each dialog is dismissed so the next click yields a new latest dialog.
     */
    @Test
    public void languageRowStoresTheLanguageThatItShowsChecked() {
        SettingsActivity activity = settings();
        int[] stored = {8, 4, 5, 0, 2, 3, 1};
        for (int position = 0; position < stored.length; position++) {
            click(activity, LANGUAGE);
            choose(dialog(), position);
            assertEquals(stored[position], AppSettings.getPkmnLanguage(context));
            click(activity, LANGUAGE);
            assertEquals(position, dialog().getListView().getCheckedItemPosition());
            dialog().dismiss();
        }
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * The seek bar runs 0 to 120 and 170 cm opens at progress 70, so height is 100 cm plus
     * progress: 75 shows 1 m 75 cm, and 5 saves 105. Cancel keeps the stored 170.
     */
    @Test
    public void heightDialogShowsBothUnitsAndSavesOnlyOnOk() {
        SettingsActivity activity = settings();
        click(activity, HEIGHT);
        TextView height = dialog().findViewById(R.id.popup_height);
        assertEquals("1 m 70 cm (5' 6\")", height.getText().toString());
        SeekBar seek = dialog().findViewById(R.id.popup_height_seekbar);
        assertEquals(120, seek.getMax());
        assertEquals(70, seek.getProgress());
        seek.setProgress(75);
        assertEquals("1 m 75 cm (5' 8\")", height.getText().toString());
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(170, AppSettings.getCharacterHeight(context));

        click(activity, HEIGHT);
        ((SeekBar) dialog().findViewById(R.id.popup_height_seekbar)).setProgress(5);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(105, AppSettings.getCharacterHeight(context));
    }

    /**
     * Two files of 524288 bytes each total 1048576 bytes, which the dialog title must show as 1.0
     * MB; confirming must delete both.
     */
    @Test
    public void cacheRowDeletesTheCachedSprites() throws Exception {
        File mini = new File(context.getCacheDir(), "mini");
        File[] files = {new File(mini, "00001"), new File(mini, "00004")};
        mini.mkdirs();
        for (File f : files) {
            java.nio.file.Files.write(f.toPath(), new byte[524288]);
        }
        SettingsActivity activity = settings();
        click(activity, CACHE);
        assertEquals("Cache size: 1.0 MB", text(dialog(), R.id.alertTitle));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(files[0].exists() || files[1].exists());
        assertEquals("The cache was cleared", snackbar(activity));
    }

    /**
     * The expected year is read from the calendar when the test runs, so the assertion stays valid
     * in any year.
     */
    @Test
    public void creditsRowOpensInfoWithTheCurrentYear() {
        SettingsActivity activity = settings();
        click(activity, CREDITS);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());

        InfoActivity screen = start(InfoActivity.class, info);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals("2014 - " + year, ((TextView) screen.findViewById(R.id.date)).getText().toString());
        assertNotNull(screen.getSupportActionBar());
    }

    /**
     * Every media source is given a 1000 ms duration with no preparation delay, and the create
     * listener captures the shadow of any player made; with sounds off none is created, with
     * sounds on the player reaches STARTED.
     */
    @Test
    public void versionRowShowsTheVersionPopup() {
        SettingsActivity activity = settings();
        assertEquals("Version 9.2 (Dreepy)", ((TextView) row(activity, VERSION).findViewById(R.id.item_title)).getText().toString());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        AppSettings.setSoundEnabled(context, false);
        click(activity, VERSION);
        assertNull(player[0]);
        assertEquals("Dreepy 9.2", ((TextView) dialog().findViewById(R.id.popup_info_code_name)).getText().toString());
        assertEquals("Jul 04, 2020", ((TextView) dialog().findViewById(R.id.popup_info_build_date)).getText().toString());
        assertNotNull(((android.widget.ImageView) dialog().findViewById(R.id.popup_info_pkmn)).getDrawable());
        dialog().dismiss();

        AppSettings.setSoundEnabled(context, true);
        click(activity, VERSION);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }

    // --- Donation, through the billing stand-in ---

    private DonationActivity donation() {
        return start(DonationActivity.class, new Intent(context, DonationActivity.class));
    }

    /**
     * Clicks the options item through the activity's shadow, then drains the looper so its dialog
     * or snackbar is shown.
     */
    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * With no product list, the small donation button shows the generic error, the menus report an
     * empty inventory and nothing to restore, the code 1234 is rejected, and back starts no
     * activity because the user is not pro.
     */
    @Test
    public void donationStaysUnpaidWithTheStandIn() {
        DonationActivity activity = donation();
        activity.findViewById(R.id.donation_small).performClick();
        assertEquals(context.getString(R.string.donation_failed_generic_error), snackbar(activity));
        assertNull(ShadowDialog.getLatestDialog());

        menu(activity, R.id.menu_purchase_list);
        assertEquals("Inventory is empty", text(dialog(), android.R.id.message));
        menu(activity, R.id.menu_restore);
        assertEquals("No purchase to restore", snackbar(activity));
        assertFalse(AppSettings.isProUser(context));

        menu(activity, R.id.menu_code);
        ((TextView) TestUtil.find(dialog().getWindow().getDecorView(), android.widget.EditText.class)).setText("1234");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("The code you entered is wrong...", snackbar(activity));

        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aPurchaseReportedByTheStoreMakesTheUserPro() throws Exception {
        // The product list is filled by reflection, so the field must hold a mutable list; the
        // price dialog is then expected to list Large, Medium and Small in that order, without the
        // permanent product.
        DonationActivity activity = donation();
        // The store lists the products (set by the test: the stand-in knows none)
        Field listed = DonationActivity.class.getDeclaredField("skuDetailsList");
        listed.setAccessible(true);
        ((List<SkuDetails>) listed.get(activity)).addAll(Arrays.asList(
                new SkuDetails("pocketdex_donation_small", "Small", "1 EUR", 1000000),
                new SkuDetails("pocketdex_donation_large", "Large", "5 EUR", 5000000),
                new SkuDetails("pocketdex_donation_medium", "Medium", "2 EUR", 2000000),
                new SkuDetails("pocketdex_donation_small_permanent", "Small forever", "1 EUR", 1000000)));
        menu(activity, R.id.menu_price);
        assertEquals("Large: 5 EUR\nMedium: 2 EUR\nSmall: 1 EUR\n", text(dialog(), android.R.id.message));
        dialog().dismiss();

        // The purchase flow starts and never completes in the stand-in
        activity.findViewById(R.id.donation_small).performClick();
        // Starting the purchase flow shows no snackbar and does not make the user pro by itself.
        assertNull(snackbar(activity));
        assertFalse(AppSettings.isProUser(context));

        // The store reports the purchase (done by the test)
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Reporting a purchased permanent small product with response OK shows the thanks dialog
        // and sets pro; backing out then restarts PokedexActivity with the appReset extra set.
        activity.onPurchasesUpdated(ok, Arrays.asList(
                new Purchase("pocketdex_donation_small_permanent", "token", Purchase.PurchaseState.PURCHASED)));
        shadowOf(getMainLooper()).idle();
        assertEquals(context.getString(R.string.donation_small_thanks), text(dialog(), android.R.id.message));
        assertTrue(AppSettings.isProUser(context));

        activity.onBackPressed();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(PokedexActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("appReset", false));
    }

    @Test
    public void aFailedPurchaseShowsTheBillingError() {
        DonationActivity activity = donation();
        // Response code 1 shows no dialog, while code 3 shows the billing-unavailable message
        // followed by a line with the code in parentheses.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(1).build(), null);
        assertNull(ShadowDialog.getLatestDialog());
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(3).build(), null);
        shadowOf(getMainLooper()).idle();
        assertEquals(context.getString(R.string.donation_failed_billing_unavailable) + "\nError code (3)",
                text(dialog(), android.R.id.message));
        assertFalse(AppSettings.isProUser(context));
    }

    // --- The banner ad rule ---

    private static boolean shouldShowAd(BaseActivity activity) throws Exception {
        // shouldShowAd is private, so it is called by reflection on the given activity.
        Method rule = BaseActivity.class.getDeclaredMethod("shouldShowAd");
        rule.setAccessible(true);
        return (Boolean) rule.invoke(activity);
    }

    // BaseActivity and AppSettings are instrumented so that they read Robolectric's clock
    @Config(instrumentedPackages = {"com.norrora.pocketdexter.activities", "com.norrora.pocketdexter.tools"})
    @Test
    public void adsAreShownOnlyToUnpaidUsersAfterTheirFirstDayOutsideTheFreePeriod() throws Exception {
        // At the first clock time no ad is shown and at the later one an ad is shown. After
        // migrateIfNeeded with 0 the rule returns false at that same time, and 86400000 ms (one
        // day) later it is true again; a pro user never gets an ad.
        SettingsActivity activity = settings();
        SystemClock.setCurrentTimeMillis(1585000000000L); // 2020-03-23
        assertFalse(shouldShowAd(activity));
        SystemClock.setCurrentTimeMillis(1600000000000L); // 2020-09-13
        assertTrue(shouldShowAd(activity));

        AppSettings.migrateIfNeeded(context, 0);
        assertFalse(shouldShowAd(activity));
        SystemClock.setCurrentTimeMillis(1600000000000L + 86400000L);
        assertTrue(shouldShowAd(activity));

        AppSettings.setProUser(context, true);
        assertFalse(shouldShowAd(activity));
    }
}
