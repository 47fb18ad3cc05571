/*
 * Drives the tool and search screens under Robolectric and checks what they show: catch chances by
 * status, HP and ball, the EV and IV finders, tab switching, the info menu and the search round
 * trip. Each action is a real click or widget change followed by idling the main looper, so posted
 * work lands before an assertion reads the screen. Sheets and dialogs are reached through the
 * fragment manager or ShadowDialog. Their list rows are built straight from the adapter, because
 * nothing lays those lists out. Search results come from a RecyclerView that the search helper
 * measures and lays out by hand so its view holders exist.
 */
package com.norrora.pocketdexter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norrora.pocketdexter.activities.SearchActivity;
import com.norrora.pocketdexter.activities.ToolActivity;
import com.norrora.pocketdexter.ui.EvIvForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.pokemon.detail.BaseToolFragment;
import app.pokemon.detail.CatchRateFragment;
import app.pokemon.detail.EvIvFragment;
import app.pokemon.model.PokemonData;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Starts ToolActivity for the given species and form through the full create-to-resume
     * sequence, then drains the main looper so views bound by posted work are in place before the
     * caller reads them.
     */
    private static ToolActivity startTool(int pkmnId, int formId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolActivity.class)
                .putExtra("pkmnId", pkmnId).putExtra("formId", formId);
        ToolActivity activity = Robolectric.buildActivity(ToolActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Fails with an exception rather than an assertion when the id is missing or names a view that
     * is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches from the window's decor view, which holds every view in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The bottom sheet that the tool's status or ball item opens. */
    private static Dialog openSheet(FragmentActivity activity, int itemId) {
        // The click opens the sheet through a fragment transaction, which runs only once the
        // looper is idled.
        activity.findViewById(itemId).performClick();
        shadowOf(getMainLooper()).idle();
        // Takes the first added bottom-sheet fragment; if the click opened none, the helper fails
        // with "no sheet" instead of returning null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetDialogFragment && f.isAdded()) return ((BottomSheetDialogFragment) f).getDialog();
        }
        throw new AssertionError("no sheet");
    }

    /** Picks the ball at the given position of the sheet; returns the hint that its row showed. */
    private static String pickBall(FragmentActivity activity, int position) {
        ListView list = openSheet(activity, R.id.catch_ball).findViewById(R.id.bottom_ball_list);
        // The sheet's list is not laid out, so the row is built from the adapter with no recycled
        // view, and its hint is read from this fresh row before the click.
        View row = list.getAdapter().getView(position, null, list);
        String hint = text(row, R.id.item_effect);
        // Passes that same row, its position and id 0, as a user tap would; idling lets the page
        // recompute.
        list.performItemClick(row, position, 0);
        shadowOf(getMainLooper()).idle();
        return hint;
    }

    private static CatchRateFragment catchPage(FragmentActivity activity) {
        // The catch page is whichever fragment sits in tool_container; the cast fails if another
        // page is there.
        return (CatchRateFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tool_container);
    }

    private static AlertDialog latestDialog() {
        // Idles first so that a dialog opened by the preceding click exists, then takes the most
        // recently shown one.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void catchChanceFollowsStatusAndHp() {
        // The expected figures scale with one another: sleep doubles 5.88 % to 11.8 %, and halving
        // HP doubles it again to 23.5 %.
        ToolActivity activity = startTool(6, 0); // Charizard, catch rate 45
        assertEquals("Charizard", activity.getSupportActionBar().getTitle().toString());
        assertEquals("5.88 %", text(activity, R.id.catch_result_text));

        openSheet(activity, R.id.catch_status).findViewById(R.id.card_status_asleep).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Asleep", text(activity.findViewById(R.id.catch_status), R.id.item_tool_subtitle));
        assertEquals("11.8 %", text(activity, R.id.catch_result_text));
        assertTrue(text(activity, R.id.catch_bonus).contains(activity.getString(R.string.tool_status_bonus_large_chatty)));

        ((SeekBar) activity.findViewById(R.id.catch_hp_bar)).setProgress(49);
        assertEquals("50 %", text(activity, R.id.catch_hp_percent));
        assertEquals("23.5 %", text(activity, R.id.catch_result_text));
        // the page is left within the bar's half-second colour animation, which then stops quietly
        activity.getSupportFragmentManager().beginTransaction().remove(catchPage(activity)).commitNow();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void ballsApplyTheirMultipliers() {
        ToolActivity activity = startTool(6, 0); // Charizard, base speed 100
        pickBall(activity, 1); // Great Ball ×1.5
        assertEquals("Great Ball", text(activity.findViewById(R.id.catch_ball), R.id.item_tool_subtitle));
        // 8.82 is 5.88 × 1.5; the Fast Ball's 23.5 below is 5.88 × 4.
        assertEquals("8.82 %", text(activity, R.id.catch_result_text));

        pickBall(activity, 7); // Fast Ball ×4 for a base speed of 100 or more
        assertEquals("23.5 %", text(activity, R.id.catch_result_text));
        // The bonus line is compared together with its trailing newline.
        assertEquals("The Fast Ball works better on this Pokémon.\n", text(activity, R.id.catch_bonus));

        pickBall(activity, 3); // Master Ball
        // The Master Ball result is written with one decimal, not the three significant digits
        // used for the other chances.
        assertEquals("100.0 %", text(activity, R.id.catch_result_text));
    }

    @Test
    public void ballSheetOpenOnRotationComesBack() {
        // Only pkmnId is passed, so the activity falls back to its own default for the missing
        // formId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolActivity.class).putExtra("pkmnId", 6);
        ActivityController<ToolActivity> tool = Robolectric.buildActivity(ToolActivity.class, intent).setup();
        openSheet(tool.get(), R.id.catch_ball);
        // recreate() destroys and rebuilds the activity as a rotation would; the test expects the
        // fragment manager to restore the open sheet into the new activity.
        ToolActivity activity = tool.recreate().get();
        shadowOf(getMainLooper()).idle();
        ListView list = null;
        // The restored sheet is found without openSheet's isAdded filter; if none came back, list
        // stays null and the click below throws, failing the test.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetDialogFragment) list = ((BottomSheetDialogFragment) f).getDialog().findViewById(R.id.bottom_ball_list);
        }
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0); // Great Ball
        shadowOf(getMainLooper()).idle();
        // The pick has to reach the new activity's catch page, not the destroyed one.
        assertEquals("Great Ball", text(activity.findViewById(R.id.catch_ball), R.id.item_tool_subtitle));
    }

    @Test
    public void heavyBallFollowsWeightInKilograms() {
        ToolActivity activity = startTool(3, 0); // Venusaur, 100.0 kg: under 102.4 kg, rate 45 - 20
        assertEquals(activity.getString(R.string.tool_ball_malus), pickBall(activity, 6)); // Heavy Ball
        // 3.27 is 5.88 × 25 / 45, the plain chance scaled by the lowered rate.
        assertEquals("3.27 %", text(activity, R.id.catch_result_text));
        assertEquals("The Heavy Ball works worse on this Pokémon.\n", text(activity, R.id.catch_bonus));

        // Rebinding keeps the Heavy Ball selected; at 110.5 kg the rate stays at 45, so the chance
        // is back to 5.88 % and the bonus line is empty.
        catchPage(activity).bindPokemon(activity, new PokemonData(activity, 6, 257)); // Mega Charizard X, 110.5 kg
        assertEquals("5.88 %", text(activity, R.id.catch_result_text));
        assertEquals("", text(activity, R.id.catch_bonus));
    }

    @Test
    public void netBallFavoursWaterAndBugTypes() {
        ToolActivity activity = startTool(9, 0); // Blastoise, Water, catch rate 45
        assertEquals(activity.getString(R.string.tool_ball_bonus), pickBall(activity, 9)); // Net Ball
        // 17.6 is about three times the plain 5.88 %.
        assertEquals("17.6 %", text(activity, R.id.catch_result_text));
        assertEquals("The Net Ball works better on this Pokémon.\n", text(activity, R.id.catch_bonus));

        CatchRateFragment fragment = catchPage(activity);
        // A Grass species gets no Net Ball bonus, so the plain 5.88 % returns.
        fragment.bindPokemon(activity, new PokemonData(activity, 1, 0)); // Bulbasaur, Grass
        assertEquals("5.88 %", text(activity, R.id.catch_result_text));
        PokemonData bug = new PokemonData(activity, 1, 0);
        // Relies on getTypes returning the object's own array, so this write changes the data that
        // bindPokemon reads next.
        bug.getTypes()[0] = 6; // the data holds no Bug species
        fragment.bindPokemon(activity, bug);
        assertEquals("17.6 %", text(activity, R.id.catch_result_text));
    }

    /** Shows the tab of the given navigation item; returns its page, the only one visible. */
    private static Fragment showTab(ToolActivity activity, int navId) {
        activity.findViewById(navId).performClick();
        shadowOf(getMainLooper()).idle();
        List<Fragment> shown = new ArrayList<>();
        // Tab pages stay in the fragment manager while hidden, so only visible BaseToolFragments
        // are counted, and exactly one is required.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseToolFragment && f.isVisible()) shown.add(f);
        }
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private static EvIvFragment showEvIvTab(ToolActivity activity, int navId) {
        return (EvIvFragment) showTab(activity, navId);
    }

    @Test
    public void eachTabShowsOnlyItsOwnPage() {
        ToolActivity activity = startTool(6, 0);
        // Visiting IV again after Catch checks that going back to a tab brings its page back and
        // hides the catch page.
        for (int nav : new int[]{R.id.tool_nav_ev, R.id.tool_nav_iv, R.id.tool_nav_catch, R.id.tool_nav_iv}) {
            Fragment page = showTab(activity, nav);
            // Only the catch item yields a CatchRateFragment. The EV and IV items share
            // EvIvFragment and differ by getIvMode, which is true on the EV tab, where IVs are the
            // input.
            assertEquals(nav == R.id.tool_nav_catch, page instanceof CatchRateFragment);
            if (nav != R.id.tool_nav_catch) assertEquals(nav == R.id.tool_nav_ev, ((EvIvFragment) page).getIvMode());
        }
    }

    /**
     * Stats in the order HP, Attack, Defense, Sp. Atk, Sp. Def, Speed; enter indexes into this
     * array, and the result rows come back in the same order.
     */
    private static final int[] FORMS = {R.id.tool_ev_iv_hp, R.id.tool_ev_iv_atk, R.id.tool_ev_iv_def,
            R.id.tool_ev_iv_atk_sp, R.id.tool_ev_iv_def_sp, R.id.tool_ev_iv_speed};

    private static void enter(View root, int stat, int statValue, int evIv) {
        // Fills one stat's form with the observed stat and the known EV or IV, whichever the tab
        // takes as input.
        EvIvForm form = root.findViewById(FORMS[stat]);
        ((EditText) form.findViewById(R.id.item_ev_iv_stat)).setText(String.valueOf(statValue));
        ((EditText) form.findViewById(R.id.item_ev_iv_value)).setText(String.valueOf(evIv));
    }

    /** Presses Result and returns the value column of the result dialog. */
    private static String[] results(View root) {
        // Each result row is built from the adapter because the dialog's list is not laid out, and
        // the dialog is dismissed so the next Result press shows a fresh one.
        root.findViewById(R.id.tool_ev_iv_result).performClick();
        AlertDialog dialog = latestDialog();
        ListView list = dialog.getListView();
        String[] values = new String[list.getAdapter().getCount()];
        for (int i = 0; i < values.length; i++) values[i] = text(list.getAdapter().getView(i, null, list), R.id.item_value);
        dialog.dismiss();
        return values;
    }

    private static void pickLevel(View root, int level) {
        // Opens the level dialog, sets its picker and confirms with the positive button; idling
        // lets the page show the new level.
        root.findViewById(R.id.tool_ev_iv_level_card).performClick();
        AlertDialog dialog = latestDialog();
        ((NumberPicker) dialog.findViewById(R.id.popup_number_picker)).setValue(level);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void evTabFindsEvsByLevelAndNature() {
        ToolActivity activity = startTool(6, 0); // Charizard 78/84/78/109/85/100
        View root = showEvIvTab(activity, R.id.tool_nav_ev).getView();
        assertEquals("IV", text(root, R.id.tool_ev_iv_label));
        int[] stats = {185, 105, 99, 130, 106, 150}; // level 50, IV 31, EVs 252/4/4/4/4/236, neutral nature
        // With the usual stat formula, HP 185 = (2×78 + 31 + 252/4) × 50/100 + 50 + 10, that is
        // 125 + 60.
        for (int i = 0; i < 6; i++) enter(root, i, stats[i], 31);

        // The default nature, Adamant, lowers Sp. Atk: 130 reads as 144 before it
        assertEquals("Adamant", text(root, R.id.tool_ev_iv_nature));
        // Adamant's 10 % cut is undone first: 130 / 0.9 ≈ 144.4, kept as 144. Then 144 = (2×109 +
        // 31 + 116/4) / 2 + 5, so row 3 (Sp. Atk) shows 116 EV.
        assertEquals("116 EV", results(root)[3]);

        root.findViewById(R.id.tool_ev_iv_nature_card).performClick();
        ListView natures = latestDialog().getListView();
        // No row view is given; position 1 selects Bashful.
        natures.performItemClick(null, 1, 1); // Bashful, neutral
        shadowOf(getMainLooper()).idle();
        assertEquals("Bashful", text(root, R.id.tool_ev_iv_nature));
        // The seventh row is the total against the 510 cap: 252 + 4×4 + 236 = 504.
        assertArrayEquals(new String[]{"252 EV", "4 EV", "4 EV", "4 EV", "4 EV", "236 EV", "504 / 510"}, results(root));

        pickLevel(root, 100);
        assertEquals("100", text(root, R.id.tool_ev_iv_level_value));
        // At level 100, HP 360 = 2×78 + 31 + 63 + 110 and Speed 295 = 2×100 + 31 + 59 + 5, so
        // these two still resolve to 252 and 236 EV.
        enter(root, 0, 360, 31);
        enter(root, 5, 295, 31);
        String[] atLevel100 = results(root);
        assertEquals("252 EV", atLevel100[0]);
        assertEquals("236 EV", atLevel100[5]);
        // Attack still holds its level-50 value of 105, below the level-100 minimum of 2×84 + 31 +
        // 5 = 204, so its row and the total both show the error string.
        assertEquals(activity.getString(R.string.tool_ev_iv_error), atLevel100[1]); // level 50 value
        assertEquals(activity.getString(R.string.tool_ev_iv_error), atLevel100[6]); // no total then
    }

    @Test
    public void ivTabFindsIvsAndMarksImpossibleOnes() {
        ToolActivity activity = startTool(6, 0);
        View root = showEvIvTab(activity, R.id.tool_nav_iv).getView();
        assertEquals("EV", text(root, R.id.tool_ev_iv_label));
        // Here the second field is the EV and the result is the IV: HP 185 with 252 EV at level 50
        // needs IV 31.
        enter(root, 0, 185, 252); // level 50
        enter(root, 5, 150, 236);
        // Solving (2×78 + IV) / 2 + 5 = 150 gives IV 134.
        enter(root, 2, 150, 0); // Defense 150 needs more than 31 IVs
        String[] values = results(root);
        assertEquals(6, values.length); // no total row for IVs
        assertEquals("31 IV", values[0]);
        assertEquals("31 IV", values[5]);
        assertEquals(activity.getString(R.string.tool_ev_iv_error), values[2]);
    }

    @Test
    public void menuShowsInfoAndSearchRebindsEveryTab() {
        ToolActivity activity = startTool(6, 0);
        ShadowActivity shadow = shadowOf(activity);
        // The info item opens an AlertDialog whose message starts with the catch rate and the
        // medium-rate wording that goes with 45.
        shadow.clickMenuItem(R.id.tool_info);
        AlertDialog info = latestDialog();
        String message = ((TextView) info.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Catch rate: 45\n" + activity.getString(R.string.tool_catch_medium)));
        info.dismiss();

        shadow.clickMenuItem(R.id.tool_search);
        // The search screen is started for a result, and the tool passes it a ban array that the
        // search tests below show removing entries.
        ShadowActivity.IntentForResult search = shadow.getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        assertArrayEquals(new int[]{256, 768}, search.intent.getIntArrayExtra("ban"));

        // A cancelled search leaves the current species in place.
        shadow.receiveResult(search.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Charizard", activity.getSupportActionBar().getTitle().toString());

        // An OK result carries id and form extras. Every tab is expected to rebind, which is
        // checked on the catch page and on the IV dialog's title.
        shadow.receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("id", 25).putExtra("form", 0));
        shadowOf(getMainLooper()).idle();
        assertEquals("Pikachu", activity.getSupportActionBar().getTitle().toString()); // catch rate 190
        // 24.8 is 5.88 × 190 / 45, the Charizard figure scaled to Pikachu's rate.
        assertEquals("24.8 %", text(activity, R.id.catch_result_text));
        View root = showEvIvTab(activity, R.id.tool_nav_iv).getView();
        root.findViewById(R.id.tool_ev_iv_result).performClick();
        AlertDialog result = latestDialog();
        assertEquals(activity.getString(R.string.tool_ev_iv_iv_for_pkmn, "Pikachu"),
                ((TextView) result.findViewById(R.id.alertTitle)).getText().toString());
    }

    private static SearchActivity startSearch(int[] ban) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // A null ban leaves the extra out entirely, as in the unbanned number search.
        if (ban != null) intent.putExtra("ban", ban);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Types the query and returns the result list, laid out, or null when it is hidden. */
    private static RecyclerView search(SearchActivity activity, String query) {
        ((SearchView) activity.findViewById(R.id.search_view_bar)).setQuery(query, false);
        // The query is set without submitting, so the screen has to update from the text change
        // alone.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.search_view_list);
        // A hidden list means the screen shows its info text instead, which callers then check in
        // search_view_info.
        if (list.getVisibility() != View.VISIBLE) return null;
        // The list is measured and laid out by hand at 720×1280 so the RecyclerView binds holders
        // for its first rows; rowName and the row clicks depend on them.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static String rowName(RecyclerView list, int position) {
        // Only positions bound by that layout have a holder; any other position yields null and
        // this call throws.
        return text(list.findViewHolderForAdapterPosition(position).itemView, R.id.item_pkmn_nickname);
    }

    @Test
    public void searchByNameReturnsTheTappedSpecies() {
        SearchActivity activity = startSearch(new int[]{256, 768});
        assertNull(search(activity, "ch")); // shorter than search_min_chars
        assertEquals(activity.getString(R.string.search_enter_name), text(activity, R.id.search_view_info));
        assertNull(search(activity, "zzz"));
        assertEquals(activity.getString(R.string.search_no_result), text(activity, R.id.search_view_info));

        RecyclerView list = search(activity, "char"); // Charizard's megas are banned, Gigantamax always
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Charmander", rowName(list, 0));
        assertEquals("Charizard", rowName(list, 2));
        // Tapping a row is expected to end the search with RESULT_OK, that row's id and form, and
        // a finishing activity.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(6, shadow.getResultIntent().getIntExtra("id", -1));
        assertEquals(0, shadow.getResultIntent().getIntExtra("form", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchByNumberKeepsFormsUnlessBanned() {
        SearchActivity banned = startSearch(new int[]{256, 768});
        // With the ban, only one entry for species 6 remains; without it, three come back.
        assertEquals(1, search(banned, "6").getAdapter().getItemCount());

        SearchActivity open = startSearch(null);
        RecyclerView list = search(open, "6"); // form 0, Mega X and Mega Y; never Gigantamax
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 1 returns form 257.
        assertEquals(257, shadowOf(open).getResultIntent().getIntExtra("form", -1));

        // Leaving with back and no pick ends the search as cancelled.
        banned.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(banned).getResultCode());
        assertTrue(banned.isFinishing());
    }

    @Test
    public void searchByANumberBeyondAnyIdFindsNothing() {
        SearchActivity activity = startSearch(null);
        // 12345678901 is larger than Integer.MAX_VALUE (2147483647), so it cannot be parsed as an
        // int; the screen is expected to show no result rather than fail.
        assertNull(search(activity, "12345678901"));
        assertEquals(activity.getString(R.string.search_no_result), text(activity, R.id.search_view_info));
    }
}
