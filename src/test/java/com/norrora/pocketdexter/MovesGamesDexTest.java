/*
 * Drives the moves, games, and dex screens under Robolectric and checks what they show against the
 * databases that the app copied. Each test starts an activity with at most one extra, idles the
 * main looper so that posted work has run, and then reads views, adapters, dialogs, and the
 * intents the screen started. Helpers open the sort sheet, wait for background filtering to reach
 * a row count, switch pager tabs, and tap list rows by their title. Two tests set the default
 * locale to French, and the After method restores it so that the other tests read English text.
 */
package com.norrora.pocketdexter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.pokemon.model.Move;

import com.norrora.pocketdexter.activities.DexActivity;
import com.norrora.pocketdexter.activities.GameDetailsActivity;
import com.norrora.pocketdexter.activities.GameListActivity;
import com.norrora.pocketdexter.activities.MoveDetails;
import com.norrora.pocketdexter.activities.MovesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Moves list and details, games list and details, and the dex reference tabs. */
@RunWith(RobolectricTestRunner.class)
public class MovesGamesDexTest {

    /**
     * Compared as a string with the component class name of the intents that the move and dex
     * screens start.
     */
    private static final String POKEDEX = "com.norrora.pocketdexter.activities.PokedexActivity";
    /**
     * Read when each test instance is made, before any test changes the JVM-wide default, so
     * restoreLocale can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * A null value adds no extra, and any non-Integer value is cast to String. setup() runs the
     * activity up to resumed, and the idle runs the work it posted.
     */
    private static <T extends Activity> T start(Class<T> type, String extra, Object value) {
        Intent intent = new Intent();
        if (value instanceof Integer) intent.putExtra(extra, (Integer) value);
        else if (value != null) intent.putExtra(extra, (String) value);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Column values of a table of the database that the app copied, in row order. */
    private static List<String> column(Activity a, String table, String column, String where) {
        List<String> values = new ArrayList<>();
        // The app copies each table into its own database file with the table's name, so the file
        // and the table share one name. A null where reads every row, and try-with-resources
        // closes the cursor and then the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath(table).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.query(table, new String[]{column}, where, null, null, null, null)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    private static AlertDialog latestDialog() {
        // The latest dialog must be an appcompat AlertDialog, or the cast throws.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogTitle(Dialog d) {
        // alertTitle is the title view that appcompat puts in the dialog's decor view.
        return text(d.getWindow().getDecorView(), R.id.alertTitle);
    }

    private static String dialogMessage(Dialog d) {
        return text(d.getWindow().getDecorView(), android.R.id.message);
    }

    private static <T extends Fragment> T fragment(AppCompatActivity a, Class<T> type) {
        // Returns the first fragment of the class; a second one left open would be missed, which
        // is why the tests dismiss sheets before opening them again.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    // ---- moves list

    private static ListView movesList(MovesActivity a) {
        return a.findViewById(R.id.move_list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The adapter items are Move objects, so the names come from the model rather than from
        // the row views.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Move) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row on each call.
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens the sort sheet and returns its dialog. */
    private static Dialog sortSheet(MovesActivity a) {
        // The menu tap adds the sheet in a fragment transaction, and the idle commits it so that
        // the lookup below finds it.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_moves_sort));
        shadowOf(getMainLooper()).idle();
        return fragment(a, MovesActivity.SortBottomSheet.class).getDialog();
    }

    private static void settleFilter(ListView list, int count) throws InterruptedException {
        // The list filters off the main thread, so the count is polled instead of read once.
        TestUtil.idleUntil(() -> list.getAdapter().getCount() == count);
    }

    @Test
    public void movesListShowsEveryMoveWithItsClassTypeAndStats() {
        MovesActivity a = start(MovesActivity.class, null, null);
        ListView list = movesList(a);
        List<String> expected = column(a, "moves", "english", null);
        // Natural String order: the list starts sorted by name, and the first row is Earthquake.
        expected.sort(null);
        assertEquals(expected, names(list));

        View earthquake = row(list, 0);
        assertEquals("Earthquake", text(earthquake, R.id.item_move_name));
        // The details text starts with a spaced bullet before the damage class.
        assertEquals(" • Physical", text(earthquake, R.id.item_move_details));
        assertEquals("Pow100 • Acc100 • PP10", text(earthquake, R.id.item_move_type));
        assertNotNull(((ImageView) earthquake.findViewById(R.id.item_move_icon)).getDrawable());
        View growl = row(list, names(list).indexOf("Growl"));
        assertEquals(" • Status", text(growl, R.id.item_move_details));
        // A status move shows "-" for its power.
        assertEquals("Pow- • Acc100 • PP40", text(growl, R.id.item_move_type));

        // The row at position 0 is clicked with id 89, and the intent carries 89, so the screen
        // takes the move id from the click's id argument.
        list.performItemClick(earthquake, 0, 89);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MoveDetails.class.getName(), next.getComponent().getClassName());
        assertEquals(89, next.getIntExtra("moveId", -1));
    }

    @Test
    public void searchFiltersByNameAndBackClosesTheSearchFirst() throws Exception {
        MovesActivity a = start(MovesActivity.class, null, null);
        ListView list = movesList(a);
        int all = list.getAdapter().getCount();
        SearchView search = a.findViewById(R.id.menu_moves_search);
        search.setIconified(false);
        // "FLA" also matches "Max Flare" in the middle of the name, so the search ignores case and
        // matches anywhere in the name.
        search.setQuery("FLA", false);
        settleFilter(list, 3);
        assertEquals(Arrays.asList("Flamethrower", "Flare Blitz", "Max Flare"), names(list));
        search.setQuery("zzz", false);
        settleFilter(list, 0);
        search.setQuery("", false);
        // An empty query brings back every move.
        settleFilter(list, all);

        // The first back press only collapses the open search; the second finishes the activity.
        a.onBackPressed();
        assertTrue(search.isIconified());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachSortOrderPutsItsFirstMoveOnTop() throws Exception {
        MovesActivity a = start(MovesActivity.class, null, null);
        ListView list = movesList(a);
        int[] rows = {R.id.sheet_sort_power_layout, R.id.sheet_sort_power_average_layout, R.id.sheet_sort_type_layout,
                R.id.sheet_sort_class_layout, R.id.sheet_sort_contest_layout, R.id.sheet_sort_alpha_layout};
        // each sort is stable and starts from the previous order
        String[] first = {"Overheat", "Flare Blitz", "Quick Attack", "Protect", "Scratch", "Earthquake"};
        // Leading section labels expected after each sort; the power-average sort lists none, so
        // subList(0, 0) checks nothing for it.
        Object[][] sections = {{"130", "120", "100"}, {}, {"Normal", "Fighting"}, {"Status", "Physical"},
                {"Tough", "Clever"}, {"E", "F", "G"}};
        for (int i = 0; i < rows.length; i++) {
            // Every pass opens a new sheet on the same activity and clicks the sort row, which
            // also closes the sheet.
            sortSheet(a).findViewById(rows[i]).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(first[i], names(list).get(0));
            Object[] labels = ((SectionIndexer) list.getAdapter()).getSections();
            // Only the first labels are compared, so later sections can differ.
            assertEquals(Arrays.asList(sections[i]), Arrays.asList(labels).subList(0, sections[i].length));
        }
        // After all six sorts the adapter still holds Move objects, with no header items mixed in.
        assertEquals(Move.class, list.getAdapter().getItem(0).getClass());
    }

    @Test
    public void zMovesOnlySwitchFiltersByTheZMoveColumnWithTheSearch() throws Exception {
        MovesActivity a = start(MovesActivity.class, null, null);
        ListView list = movesList(a);
        int all = list.getAdapter().getCount();
        View zOnly = sortSheet(a).findViewById(R.id.sheet_filter_z_only);
        // The switch starts off, so turning it on is what narrows the list.
        assertFalse(((CompoundButton) zOnly).isChecked());
        zOnly.performClick();
        settleFilter(list, 2);
        assertEquals(Arrays.asList("Inferno Overdrive", "Max Flare"), names(list));
        // Dismissed so that the next sortSheet lookup finds only the new sheet.
        closeSheet(a);

        // the list keeps the filter through a new sort and a search
        sortSheet(a).findViewById(R.id.sheet_sort_power_layout).performClick();
        settleFilter(list, 2);
        ((SearchView) a.findViewById(R.id.menu_moves_search)).setQuery("max", false);
        // The search narrows the two Z-moves to the one matching "max", so both filters apply
        // together.
        settleFilter(list, 1);
        assertEquals("Max Flare", names(list).get(0));

        CompoundButton sw = (CompoundButton) sortSheet(a).findViewById(R.id.sheet_filter_z_only);
        // A reopened sheet shows the switch still on, so its state outlives the sheet.
        assertTrue(sw.isChecked());
        ((SearchView) a.findViewById(R.id.menu_moves_search)).setQuery("", false);
        // The query is cleared first, so turning the switch off must bring back the full count.
        sw.performClick();
        settleFilter(list, all);
    }

    private static void closeSheet(MovesActivity a) {
        fragment(a, MovesActivity.SortBottomSheet.class).dismiss();
        // Idling completes the dismissal before the next sheet is opened.
        shadowOf(getMainLooper()).idle();
    }

    // ---- move details

    @Test
    public void detailsShowTheMoveAndTheFabOpensThePokedexWithIt() {
        MoveDetails a = start(MoveDetails.class, "moveId", 53);
        View root = a.getWindow().getDecorView();
        assertEquals("Flamethrower", text(root, R.id.move_name));
        assertEquals("Special", text(root, R.id.move_class));
        assertEquals("Fire", text(root, R.id.move_type));
        // Each stat view holds its label and its value on two lines.
        assertEquals("Power\n90", text(root, R.id.move_power));
        assertEquals("Accuracy\n100", text(root, R.id.move_accuracy));
        assertEquals("PP\n15", text(root, R.id.move_pp));
        assertEquals("Contest\nBeauty", text(root, R.id.move_contest));
        assertTrue(text(root, R.id.move_desc).startsWith("The target is scorched"));
        // A regular move has no base moves listed.
        assertEquals(0, ((ListView) a.findViewById(R.id.move_base_list)).getCount());

        View fab = a.findViewById(R.id.move_search);
        // For a regular move the button is shown, and it opens the Pokédex with the move id as
        // withMove.
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(POKEDEX, next.getComponent().getClassName());
        assertEquals(53, next.getIntExtra("withMove", -1));
    }

    @Test
    public void zAndMaxMovesListTheirBaseMovesWithTheMappedPower() {
        MoveDetails z = start(MoveDetails.class, "moveId", 640);
        // For move 640 the button is hidden and the contest line shows "-".
        assertEquals(View.GONE, z.findViewById(R.id.move_search).getVisibility());
        assertEquals("Contest\n-", text(z.getWindow().getDecorView(), R.id.move_contest));
        ListView base = z.findViewById(R.id.move_base_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < base.getCount(); i++) {
            View row = base.getAdapter().getView(i, null, base);
            // Each row is read as name, details, and a space followed by the power text, giving
            // strings like those expected below.
            rows.add(text(row, R.id.item_move_name) + text(row, R.id.item_move_details) + " " + text(row, R.id.item_move_type));
        }
        // Z-Move power table, only fire moves of class 1 or 2
        assertEquals(Arrays.asList("Ember • Special Power:100", "Flamethrower • Special Power:175",
                "Flare Blitz • Physical Power:190", "Overheat • Special Power:195"), rows);
        View ember = base.getAdapter().getView(0, null, base);
        // Clicked with id 0, but the intent carries 52, so the base list opens the move of the
        // row's item rather than using the id argument.
        base.performItemClick(ember, 0, 0);
        Intent next = shadowOf(z).getNextStartedActivity();
        assertEquals(MoveDetails.class.getName(), next.getComponent().getClassName());
        assertEquals(52, next.getIntExtra("moveId", -1));

        // Max Move power table for the same moves
        MoveDetails max = start(MoveDetails.class, "moveId", 757);
        ListView maxBase = max.findViewById(R.id.move_base_list);
        assertEquals("Power:90", text(maxBase.getAdapter().getView(0, null, maxBase), R.id.item_move_type));
        assertEquals("Power:140", text(maxBase.getAdapter().getView(3, null, maxBase), R.id.item_move_type));
    }

    @Test
    public void aMissingMoveEndsTheScreenThroughTheFailurePath() {
        MoveDetails a = start(MoveDetails.class, "moveId", 9999);
        // An unknown move id finishes the screen at once with result code 999234.
        assertTrue(a.isFinishing());
        assertEquals(999234, shadowOf(a).getResultCode());
    }

    // ---- games

    private static ViewGroup tiles(GameListActivity a, int generation) {
        ViewGroup cards = a.findViewById(R.id.game_list_layout);
        // Each card is one generation at index generation - 1, and holds the game tiles in its
        // container.
        return cards.getChildAt(generation - 1).findViewById(R.id.game_layout_container);
    }

    @Test
    public void gamesListShowsTheGamesOfEachGenerationAndCyclesTheirArt() {
        GameListActivity a = start(GameListActivity.class, null, null);
        ViewGroup cards = a.findViewById(R.id.game_list_layout);
        assertEquals(8, cards.getChildCount());
        for (int gen = 1; gen <= 8; gen++) {
            assertEquals("Generation " + gen, text(cards.getChildAt(gen - 1), R.id.game_layout_title));
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < tiles(a, gen).getChildCount(); i++) shown.add(text(tiles(a, gen).getChildAt(i), R.id.game_title));
            // Tiles follow the row order of the games table for that generation.
            assertEquals(column(a, "games", "english", "generation = " + gen), shown);
        }
        // Generation 1 holds exactly these two games, so tiles 0 and 1 below are Red and Blue.
        assertEquals(Arrays.asList("Red", "Blue"), column(a, "games", "english", "generation = 1"));
        View red = tiles(a, 1).getChildAt(0), blue = tiles(a, 1).getChildAt(1);
        assertNotNull(((ImageView) red.findViewById(R.id.game_art)).getDrawable());

        // while resumed, a game with two arts loads its next one into the buffer; one art stays
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(a.getIntegerResource(R.integer.game_fade_animation)));
        assertNotNull(((ImageView) red.findViewById(R.id.game_art_buffer)).getDrawable());
        assertEquals(null, ((ImageView) blue.findViewById(R.id.game_art_buffer)).getDrawable());
    }

    @Test
    public void aQuickReturnKeepsOneArtCycle() throws Exception {
        ActivityController<GameListActivity> list = Robolectric.buildActivity(GameListActivity.class).setup();
        // The pause and resume come before the delayed run is due.
        list.pause().resume(); // back before the pending run
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(list.get().getIntegerResource(R.integer.game_fade_animation)));
        Field indexes = GameListActivity.class.getDeclaredField("indexes");
        // indexes is private, so it is read by reflection; slot 0 belongs to the first tile.
        indexes.setAccessible(true);
        // If two art switches had run in this window, slot 0 would not be 1.
        assertEquals(1, ((int[]) indexes.get(list.get()))[0]); // Red steps to its second art once
    }

    @Test
    public void aTileOpensItsGameWithItsTextsInTheLanguageOrEnglish() {
        // The After method restores the default locale.
        Locale.setDefault(Locale.FRENCH);
        GameListActivity list = start(GameListActivity.class, null, null);
        assertEquals("Bleue", text(tiles(list, 1).getChildAt(1), R.id.game_title));
        tiles(list, 1).getChildAt(0).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(GameDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The tile sends the game's key as the "game" extra, not its shown title.
        assertEquals("game_red", next.getStringExtra("game"));

        GameDetailsActivity red = start(GameDetailsActivity.class, "game", "game_red");
        View root = red.getWindow().getDecorView();
        assertEquals("Rouge", text(root, R.id.game_info_title));
        assertEquals("1996", text(root, R.id.game_info_year));
        assertTrue(text(root, R.id.game_info_resume).startsWith("La première aventure"));
        // The test expects exactly two child views in the info layout.
        assertEquals(2, ((ViewGroup) red.findViewById(R.id.game_info_layout)).getChildCount());
        assertNotNull(((ImageView) red.findViewById(R.id.game_info_console)).getDrawable());

        // no French line: the English one
        GameDetailsActivity blue = start(GameDetailsActivity.class, "game", "game_blue");
        assertTrue(text(blue.getWindow().getDecorView(), R.id.game_info_resume).startsWith("The counterpart of Red"));
        blue.onOptionsItemSelected(new RoboMenuItem(R.id.menu_game_info));
        // The info menu item opens a dialog titled with the games credits string.
        assertEquals(blue.getString(R.string.games_credits), dialogTitle(latestDialog()));
    }

    @Test
    public void aMissingGameEndsCancelledWithItsId() {
        GameDetailsActivity a = start(GameDetailsActivity.class, "game", "game_nothing");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // The result extra holds the key without its "game_" prefix: "game_nothing" comes back as
        // "nothing".
        assertEquals("nothing", shadowOf(a).getResultIntent().getStringExtra("game"));
    }

    // ---- dex

    /** The list of the given dex section (1 abilities, 2 items, 3 natures, 4 egg groups). */
    private static ListView section(DexActivity a, int number) {
        ((ViewPager) a.findViewById(R.id.dex_container)).setCurrentItem(number - 1);
        // Idling lets the pager create the fragment for that page.
        shadowOf(getMainLooper()).idle();
        // The pager also keeps neighbouring pages alive, so the fragment is picked by its
        // section_number argument, not by type alone.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DexActivity.DexListFragment && f.requireArguments().getInt("section_number") == number)
                return (ListView) f.requireView();
        throw new AssertionError("no section " + number);
    }

    /** Taps the row with the given title and returns it. */
    private static View tap(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Rows are matched on the shown title text, so the test depends on the current locale.
            if (text(row, R.id.item_title).equals(title)) {
                // The click passes id 0, so the screens must find what was tapped from the
                // position or the row, not from the id.
                list.performItemClick(row, i, 0);
                shadowOf(getMainLooper()).idle();
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void abilitiesTabShowsTheDescriptionAndFindsPokemonWithTheAbility() {
        DexActivity a = start(DexActivity.class, null, null);
        ListView list = section(a, 1);
        // Abilities with ids of 10000 and above are not listed.
        assertEquals(column(a, "abilities", "english", "_id < 10000").size(), list.getAdapter().getCount());
        tap(list, "Static");
        AlertDialog dialog = latestDialog();
        assertEquals("Static", dialogTitle(dialog));
        assertTrue(dialogMessage(dialog).startsWith("The Pokémon is charged with static electricity"));
        // The dialog's positive button opens the Pokédex with the ability's id as withAbility.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(POKEDEX, next.getComponent().getClassName());
        assertEquals(9, next.getIntExtra("withAbility", -1));
    }

    private static View itemSheet(DexActivity a) {
        // The item sheet is found through the fragment manager, and its views are read from the
        // dialog's decor view.
        DialogFragment sheet = fragment(a, DexActivity.DexListFragment.DetailBottomSheet.class);
        return sheet.getDialog().getWindow().getDecorView();
    }

    @Test
    public void itemsTabOpensTheItemSheet() {
        DexActivity a = start(DexActivity.class, null, null);
        ListView list = section(a, 2);
        assertEquals(column(a, "items", "english", null).size(), list.getAdapter().getCount());
        tap(list, "Leftovers");
        View sheet = itemSheet(a);
        assertEquals("Leftovers", text(sheet, R.id.sheet_title));
        assertEquals("Gen II", text(sheet, R.id.sheet_gen));
        assertEquals("Items", text(sheet, R.id.sheet_bag));
        assertEquals("4000", text(sheet, R.id.sheet_price));
        assertTrue(text(sheet, R.id.sheet_description).startsWith("An item to be held by a Pokémon. The holder's HP"));
        // The sheet shows both the long description and the short effect line.
        assertEquals("Restores 1/16 of max HP each turn.", text(sheet, R.id.sheet_effect));
    }

    @Test
    public void itemsWithoutTextsOrDataFallBackOrShowTheErrorDialog() {
        Locale.setDefault(Locale.FRENCH);
        DexActivity a = start(DexActivity.class, null, null);
        ListView list = section(a, 2);
        // no French text: the English one; a free item hides its price
        tap(list, "Master Ball");
        View sheet = itemSheet(a);
        assertTrue(text(sheet, R.id.sheet_description).startsWith("The best Poké Ball"));
        // The price view is hidden, not shown as zero.
        assertEquals(View.GONE, sheet.findViewById(R.id.sheet_price).getVisibility());
        // Closed so that the next itemSheet lookup finds only the new sheet.
        itemSheetDismiss(a);
        // no text at all: the sheet still opens, with empty texts
        tap(list, "Super Ball");
        // With no text rows at all, the description is empty and the sheet still opens.
        assertEquals("", text(itemSheet(a), R.id.sheet_description));
        itemSheetDismiss(a);
        // no item row any more: the error dialog
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("items").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // The rows already in the list are kept, so "Restes" can still be tapped, but the
            // screen then finds no item row.
            db.delete("items", "_id = 234", null);
        }
        tap(list, "Restes");
        // The missing row leads to an error dialog instead of the sheet.
        assertEquals("Failed to retrieve info", dialogTitle(latestDialog()));
    }

    private static void itemSheetDismiss(DexActivity a) {
        fragment(a, DexActivity.DexListFragment.DetailBottomSheet.class).dismiss();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void naturesTabTellsTheStatsAndFlavorsOrNeutral() {
        DexActivity a = start(DexActivity.class, null, null);
        ListView list = section(a, 3);
        // The natures tab lists 25 rows.
        assertEquals(25, list.getAdapter().getCount());
        tap(list, "Adamant");
        assertEquals("Adamant", dialogTitle(latestDialog()));
        // The first line names the stat raised and the stat lowered, the second the liked and
        // disliked flavors.
        assertEquals("Raises Attack and lowers Sp. Atk.\nLikes spicy food and dislikes dry food.", dialogMessage(latestDialog()));
        tap(list, "Timid");
        assertEquals("Raises Speed and lowers Attack.\nLikes sweet food and dislikes spicy food.", dialogMessage(latestDialog()));
        tap(list, "Bashful");
        // A neutral nature shows a fixed string resource instead of the two lines.
        assertEquals(a.getString(R.string.nature_neutral_chatty), dialogMessage(latestDialog()));
    }

    @Test
    public void eggGroupsTabFindsPokemonInTheGroup() {
        DexActivity a = start(DexActivity.class, null, null);
        ListView list = section(a, 4);
        // The egg groups tab lists 15 rows.
        assertEquals(15, list.getAdapter().getCount());
        tap(list, "Water 1");
        AlertDialog dialog = latestDialog();
        assertEquals(a.getString(R.string.egg_group_water1), dialogMessage(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(POKEDEX, next.getComponent().getClassName());
        // The positive button passes the group's id as inEggGroup.
        assertEquals(1, next.getIntExtra("inEggGroup", -1));
    }
}
