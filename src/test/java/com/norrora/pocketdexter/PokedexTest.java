/*
 * Robolectric tests for the splash screen, the Pokédex list with its search, dex choice, filters,
 * summaries and drawer, and the filter screen with its flag sets. The list activity is built
 * through setup without an idle; helpers read rows through the adapter's getView, and tests whose
 * content loads in the background wait with idleUntil. latestDialog() idles the main looper first,
 * so a dialog shown from posted work is found. The filter screen is reached by reading the intent
 * the list started for a result, building that activity separately, and handing its parcelled
 * result back with receiveResult, which plays the round trip between the two screens.
 */
package com.norrora.pocketdexter;

import static android.os.Looper.getMainLooper;
import static com.norrora.pocketdexter.TestUtil.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.norrora.pocketdexter.activities.FilterActivity;
import com.norrora.pocketdexter.activities.PkmnActivity;
import com.norrora.pocketdexter.activities.PokedexActivity;
import com.norrora.pocketdexter.activities.WelcomeActivity;
import com.norrora.pocketdexter.tools.FavoritesStore;
import com.norrora.pocketdexter.tools.FlagSet;
import com.norrora.pocketdexter.tools.IconManager;
import com.norrora.pocketdexter.tools.TeamHelper;
import com.norrora.pocketdexter.ui.TeamSnackbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.pokemon.model.BattlePokemon;
import app.pokemon.model.PokemonInfo;
import app.pokemon.model.Team;

/** Issues 3 and 4: the start, the Pokédex list and its jobs, the drawer and FilterActivity. */
@RunWith(RobolectricTestRunner.class)
public class PokedexTest {
    /**
     * The test application, used for intents, shared preferences, the database path and the team
     * and favorite stores.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetSnackbars() throws ReflectiveOperationException {
        // Runs before every test; a reflective failure here fails the test before it starts.
        TestUtil.forgetSnackbars();
    }

    private static PokedexActivity pokedex(Intent intent) {
        // Unlike the helper of the detail tests, this one does not idle after setup.
        return Robolectric.buildActivity(PokedexActivity.class, intent).setup().get();
    }

    private PokedexActivity pokedex() {
        // With no extras the list opens as the default national list.
        return pokedex(new Intent(app, PokedexActivity.class));
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.pokedex_list);
    }

    /** The label of each row, as the adapter binds it. */
    private static List<String> labels(Activity a) {
        ListView list = list(a);
        ListAdapter adapter = list.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            labels.add(((TextView) row.findViewById(R.id.item_name)).getText().toString());
        }
        return labels;
    }

    private static AlertDialog latestDialog() {
        // Idling first lets a dialog shown from posted work become the latest one; the result is
        // null when no dialog was shown.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- issue 3: the start

    @Test
    public void splashLeadsToTheNationalList() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the splash waits for its delay and for the data (frames are 16 ms apart)
        for (int i = 0; i < 300 && shadowOf(welcome).peekNextStartedActivity() == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PokedexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // The splash stores the data version in the userdata preferences.
        assertEquals(4402, app.getSharedPreferences("userdata", 0).getInt("version", 0));
        // The species database has been created by the time the list is started.
        assertTrue(app.getDatabasePath("pkmn_data").exists());

        // The list is started with the splash's own intent.
        PokedexActivity main = pokedex(next);
        assertEquals("001 Bulbasaur", labels(main).get(0));
    }

    @Test
    public void listShowsTheDatabaseSpeciesInOrderWithGenerationSections() {
        PokedexActivity a = pokedex();
        List<String> labels = labels(a);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("pkmn_data").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<Integer> ids = new ArrayList<>();
        // Rows sorted by _id then form_id, the order the list uses. Each label starts with the
        // three-digit id, and a plain form (form_id 0) shows exactly the id and the English name,
        // for example "006 Charizard".
        try (Cursor c = db.rawQuery("SELECT _id, form_id, english FROM pkmn_data ORDER BY _id, form_id", null)) {
            assertEquals(c.getCount(), labels.size());
            while (c.moveToNext()) {
                String label = labels.get(c.getPosition());
                assertTrue(label, label.startsWith(String.format("%03d ", c.getInt(0))));
                if (c.getInt(1) == 0) assertEquals(String.format("%03d %s", c.getInt(0), c.getString(2)), label);
                ids.add(c.getInt(0));
            }
        } finally {
            db.close();
        }
        // The row after Charizard's first row is its first alternative form.
        assertEquals("006 Mega Charizard X", labels.get(ids.indexOf(6) + 1));
        // fast scroll: Gen II starts at the first species above 151
        SectionIndexer sections = (SectionIndexer) list(a).getAdapter();
        assertEquals("Gen II", sections.getSections()[1]);
        // Section 1 starts at the row of species 241 and section 2 at the row of species 359.
        assertEquals(ids.indexOf(241), sections.getPositionForSection(1));
        assertEquals(ids.indexOf(359), sections.getPositionForSection(2));
    }

    @Test
    public void rowTapOpensThePokemonButGigantamaxFormsOnlyTellThereIsNoEntry() {
        PokedexActivity a = pokedex();
        ListView list = list(a);
        List<String> labels = labels(a);
        int gmax = labels.indexOf("006 Gigantamax Charizard");
        // Clicks by position with a null view, as the list's item listener receives it.
        list.performItemClick(null, gmax, gmax);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // The no-entry notice shows in the snackbar instead of a started screen.
        assertEquals(a.getString(R.string.pokedex_no_entry), text(a, R.id.snackbar_text));

        int pikachu = labels.indexOf("025 Pikachu");
        list.performItemClick(null, pikachu, pikachu);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PkmnActivity.class.getName(), intent.getComponent().getClassName());
        // A tapped row opens the detail screen with the row's id and form.
        assertEquals(25, intent.getIntExtra("pkmnId", -1));
        assertEquals(0, intent.getIntExtra("formId", -1));
        // a second tap before the screen comes back opens nothing more
        list.performItemClick(null, pikachu, pikachu);
        // The list ignores further taps until it is shown again, so a double tap cannot open two
        // detail screens.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backLeavesTheDefaultListOnlyOnASecondPress() {
        PokedexActivity a = pokedex();
        // The first back press on the default list only shows the double-back toast.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.double_back_press), ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // a list opened for an egg group leaves at once
        PokedexActivity eggs = pokedex(new Intent(app, PokedexActivity.class).putExtra("inEggGroup", 0));
        eggs.onBackPressed();
        assertTrue(eggs.isFinishing());
    }

    // ---- issue 4: the jobs of the list and the drawer

    @Test
    public void searchFiltersByNameAndBackClearsIt() throws Exception {
        PokedexActivity a = pokedex();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.pokedex_menu_search).getActionView();
        // The search view only takes a query after its menu item is expanded.
        toolbar.getMenu().findItem(R.id.pokedex_menu_search).expandActionView();
        // The query is matched without case, so "CHAR" finds the six Charmander-line rows;
        // filtering runs in the background, hence the wait.
        search.setQuery("CHAR", false);
        idleUntil(() -> list(a).getAdapter().getCount() == 6);
        assertEquals(Arrays.asList("004 Charmander", "005 Charmeleon", "006 Charizard", "006 Mega Charizard X",
                "006 Mega Charizard Y", "006 Gigantamax Charizard"), labels(a));

        // Back clears the query and brings back all 26 rows while the activity stays open.
        a.onBackPressed();
        idleUntil(() -> list(a).getAdapter().getCount() == 26);
        assertFalse(a.isFinishing());
        assertEquals("", search.getQuery().toString());
    }

    @Test
    public void dexDialogShowsARegionalDexWithItsNumbersAndResetGoesBackToNational() {
        PokedexActivity a = pokedex();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.pokedex_menu_dex));
        AlertDialog dexes = latestDialog();
        // Nine dexes are offered; item 7 leads to a second dialog choosing among its games.
        assertEquals(9, dexes.getListView().getCount());
        dexes.getListView().performItemClick(null, 7, 7); // Johto
        AlertDialog games = latestDialog();
        assertEquals("Gold / Silver / Crystal", games.getListView().getItemAtPosition(0));
        // Item 1 picks the regional dex of that game, so rows show regional numbers, such as 022
        // for Pikachu.
        games.getListView().performItemClick(null, 1, 1); // HeartGold / SoulSilver
        assertEquals(Arrays.asList("022 Pikachu", "023 Raichu", "092 Ditto", "133 Miltank", "231 Bulbasaur", "232 Ivysaur",
                "233 Venusaur", "234 Charmander", "235 Charmeleon", "236 Charizard", "237 Squirtle", "238 Wartortle",
                "239 Blastoise"), labels(a));
        // A regional list has no generation sections.
        assertEquals(0, ((SectionIndexer) list(a).getAdapter()).getSections().length);

        // the dialog opens again on the chosen entry; the national entry brings the full list back
        a.onOptionsItemSelected(new RoboMenuItem(R.id.pokedex_menu_dex));
        // The dex dialog reopens with the last chosen entry checked.
        assertEquals(7, latestDialog().getListView().getCheckedItemPosition());
        // An entry with a single dex is applied at once without a game dialog.
        latestDialog().getListView().performItemClick(null, 1, 1); // Galar, a single dex
        assertEquals("122 Cramorant", labels(a).get(0));

        // Reset brings back the national list: 26 rows starting at Bulbasaur and 8 generation
        // sections.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.pokedex_menu_reset));
        assertEquals(26, labels(a).size());
        assertEquals("001 Bulbasaur", labels(a).get(0));
        assertEquals(8, ((SectionIndexer) list(a).getAdapter()).getSections().length);
    }

    /** Starts FilterActivity as the menu does. */
    private FilterActivity openFilter(PokedexActivity a) {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.pokedex_menu_filter));
        Intent intent = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4895, shadowOf(a).peekNextStartedActivityForResult().requestCode);
        return Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
    }

    /** Ticks the given flags of a filter row in its dialog, then OK, and waits for the count. */
    private static void choose(FilterActivity f, int row, int... flags) throws Exception {
        ((ViewGroup) f.findViewById(R.id.filter_list)).getChildAt(row).performClick();
        AlertDialog dialog = latestDialog();
        if (row == 6) {
            dialog.getListView().performItemClick(null, flags[0], flags[0]);
        } else {
            ViewGroup boxes = (ViewGroup) TestUtil.find(dialog.getWindow().getDecorView(), ScrollView.class).getChildAt(0);
            for (int flag : flags) boxes.getChildAt(flag).performClick();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(getMainLooper()).idle();
        idleUntil(() -> f.findViewById(R.id.filter_bar).getVisibility() == View.GONE);
    }

    /** The result FilterActivity hands back, through a parcel as between processes. */
    private static Intent result(FilterActivity f) {
        f.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        Parcel parcel = Parcel.obtain();
        shadowOf(f).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent data = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        data.setExtrasClassLoader(PokemonInfo.class.getClassLoader());
        return data;
    }

    /**
     * Turns each result entry into "national/form", for example "6/257".
     */
    private static List<String> ids(Parcelable[] pokemon) {
        List<String> ids = new ArrayList<>();
        for (Parcelable p : pokemon) ids.add(((PokemonInfo) p).getNationalId() + "/" + ((PokemonInfo) p).getFormId());
        return ids;
    }

    @Test
    public void filterAndSortComeBackToTheListWithTheOrderTagAndValues() throws Exception {
        PokedexActivity a = pokedex();
        FilterActivity f = openFilter(a);
        // Flag 10 is the row's box for Fire; seven rows are Fire type.
        choose(f, 2, 10); // type: Fire (type 9 is flag 10)
        assertEquals(f.getString(R.string.filter_result, 7), text(f, R.id.filter_result));
        // Sort order 3 is by weight; the type row then shows the chosen type as its detail.
        choose(f, 6, 3); // order: weight
        assertEquals("Fire", ((TextView) ((ViewGroup) f.findViewById(R.id.filter_list)).getChildAt(2)
                .findViewById(R.id.item_filter_details)).getText().toString());

        Intent data = result(f);
        assertEquals(3, data.getIntExtra("orderId", -1));
        // The filtered entries come back in weight order, heaviest first.
        assertEquals(Arrays.asList("6/257", "6/258", "6/0", "5/0", "4/0", "479/1", "6/768"), ids(data.getParcelableArrayExtra("filter")));

        // Hands the parcelled result to the list as if the filter screen had finished.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        assertEquals(7, labels(a).size());
        assertEquals("006 Mega Charizard X", labels(a).get(0));
        View row = list(a).getAdapter().getView(0, null, list(a));
        // Sorted by a stat, each row shows that value, 110.5 kg for the first row.
        assertEquals("110.5 kg", ((TextView) row.findViewById(R.id.item_value)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_value).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pokedex_filter).getVisibility());
        // The tag above the list names the chosen sort stat.
        assertEquals(a.getString(R.string.pokedex_filter_stat, "Weight"), text(a, R.id.pokedex_filter));

        // a filter left without a choice is cancelled: the tag goes, the list stays
        FilterActivity g = openFilter(a);
        g.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(g).getResultCode());
        // A cancelled filter hides the tag but keeps the seven rows from before.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, a.findViewById(R.id.pokedex_filter).getVisibility());
        assertEquals(7, labels(a).size());
    }

    @Test
    public void filterFlagsAreOredInARowAndAndedAcrossRowsAndForms() throws Exception {
        FilterActivity f = openFilter(pokedex());
        choose(f, 0, 1); // region: Kanto
        choose(f, 2, 10, 11); // type: Fire or Water
        // Flags in one row are ORed (Fire or Water) and rows are ANDed (Kanto and either type),
        // giving 9.
        assertEquals(f.getString(R.string.filter_result, 9), text(f, R.id.filter_result));
        // without megas: the menu toggle applies to the next run
        PopupMenu menu = new PopupMenu(f, f.findViewById(R.id.filter_result));
        menu.inflate(R.menu.menu_filter);
        MenuItem mega = menu.getMenu().findItem(R.id.filter_include_mega);
        // The toggle unticks the mega option, and it takes effect on the next count.
        f.onOptionsItemSelected(mega);
        assertFalse(mega.isChecked());
        choose(f, 4, 2); // colour: Blue
        assertEquals(f.getString(R.string.filter_result, 3), text(f, R.id.filter_result));
        // "Select all" on the colour row lifts that row again
        ((ViewGroup) f.findViewById(R.id.filter_list)).getChildAt(4).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        idleUntil(() -> f.findViewById(R.id.filter_bar).getVisibility() == View.GONE);

        List<String> ids = ids(result(f).getParcelableArrayExtra("filter"));
        ids.sort(null);
        // Sorted, since only the set matters: the megas are gone but form 768 of Charizard
        // remains.
        assertEquals(Arrays.asList("4/0", "5/0", "6/0", "6/768", "7/0", "8/0", "9/0"), ids);
    }

    @Test
    public void flagSetHoldsTheDefaultBitExactlyWhenNoOtherIsSet() {
        FlagSet set = new FlagSet(4);
        // Bit 0 is the default, set while no other bit is; setBit returns the resulting flags.
        set.setBit(0, true); // already set
        // Setting bit 2 clears the default bit.
        assertArrayEquals(new boolean[]{false, false, true, false}, set.setBit(2, true));
        assertArrayEquals(new boolean[]{false, false, true, false}, set.setBit(1, false)); // already clear
        // Clearing the last other bit sets the default bit again.
        assertArrayEquals(new boolean[]{true, false, false, false}, set.setBit(2, false));
        set.setBit(1, true);
        set.setBit(2, true);
        // selectOnly(3) leaves only bit 3, so clearing it restores the default bit.
        set.selectOnly(3);
        assertArrayEquals(new boolean[]{true, false, false, false}, set.setBit(3, false));
    }

    @Test
    public void anEmptyFilterResultAsksBeforeLeaving() throws Exception {
        FilterActivity f = openFilter(pokedex());
        choose(f, 2, 10); // Fire
        // Fire and pink together give no species, so the count is 0.
        choose(f, 4, 10); // and pink
        assertEquals(f.getString(R.string.filter_result, 0), text(f, R.id.filter_result));

        // With an empty result, back asks first: positive stays to modify, negative leaves with
        // RESULT_CANCELED.
        f.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertEquals(f.getString(R.string.filter_no_result), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // modify
        shadowOf(getMainLooper()).idle();
        assertFalse(f.isFinishing());

        f.onBackPressed();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // cancel
        shadowOf(getMainLooper()).idle();
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(f).getResultCode());
    }

    /** Long press on a row, then "add to team" in its summary. */
    private static AlertDialog summaryOf(PokedexActivity a, int position) {
        ListView list = list(a);
        View row = list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        return latestDialog();
    }

    @Test
    public void summaryAddsToANewTeam() {
        PokedexActivity a = pokedex();
        AlertDialog summary = summaryOf(a, 0);
        assertEquals("Bulbasaur", ((TextView) summary.findViewById(R.id.popup_pkmn_name)).getText().toString());
        assertTrue(((TextView) summary.findViewById(R.id.popup_pkmn_intro)).getText().toString().startsWith("A strange seed"));
        // Bulbasaur's two types are shown as two views.
        assertEquals(2, ((ViewGroup) summary.findViewById(R.id.popup_pkmn_type_layout)).getChildCount());

        // The neutral button asks for a team; with none saved it offers to create one with the
        // positive button.
        summary.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog teams = latestDialog();
        assertEquals(a.getString(R.string.pokedex_no_team), ((TextView) teams.findViewById(android.R.id.message)).getText().toString());
        teams.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        ArrayList<Team> saved = new ArrayList<>();
        TeamHelper.loadAllTeams(a, saved);
        assertEquals(1, saved.size());
        // The new team is named Team 1 and holds Bulbasaur as member 0.
        assertEquals("Team 1", saved.get(0).getName());
        assertEquals(1, saved.get(0).getMember(0).getPokemonId());
        // The confirmation is a snackbar holding a team message view.
        assertNotNull(TestUtil.find(a.findViewById(R.id.pokedex_container), TeamSnackbar.TeamMessageView.class));
    }

    @Test
    public void teamSnackbarIconSlidesInOnceOverSeveralMeasurePasses() throws Exception {
        Team team = new Team("Team 1");
        team.addMember(new BattlePokemon(app, 25, 0));
        TeamSnackbar.TeamMessageView view = new TeamSnackbar.TeamMessageView(app, "Pikachu added", team);
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        // Two seconds of looper time let the icon's slide animation finish before the second
        // measure pass.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)); // the icon has slid in
        view.forceLayout();
        view.measure(width, height);
        // The icon list is private, so it is read by reflection.
        Field icons = TeamSnackbar.TeamMessageView.class.getDeclaredField("icons");
        icons.setAccessible(true);
        RectF rect = ((TeamSnackbar.TeamMessageView.PkmnIcon) ((List<?>) icons.get(view)).get(0)).getRect();
        // A later measure pass must not restart the slide and put the icon below the view's bottom
        // edge.
        assertTrue(rect.bottom <= view.getMeasuredHeight()); // not back below the bottom edge
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void summaryIconIsTheTileOfTheForm() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        for (int form : new int[]{257, 768}) { // Mega Charizard X; Gigantamax, which has no summary
            ImageView icon = new ImageView(a);
            // The view's sprite is loaded in the background, hence the wait for a drawable.
            IconManager.spriteLoader.loadSpriteInto(a, icon, 6, form);
            idleUntil(() -> icon.getDrawable() != null);
            Bitmap tile = IconManager.spriteLoader.loadMiniSprite(a, 6, form).getBitmap();
            // The icon shown must be the same tile as the mini sprite of that form.
            assertTrue(tile.sameAs(((BitmapDrawable) icon.getDrawable()).getBitmap()));
        }
    }

    @Test
    public void summaryAddsToAnExistingTeamButRefusesAFullOne() throws Exception {
        // Loading once creates the teams folder before the two saves.
        TeamHelper.loadAllTeams(app, new ArrayList<>()); // makes the teams folder
        Team full = new Team("Full");
        for (int i = 0; i < 6; i++) full.addMember(new BattlePokemon(app, 7, 0));
        TeamHelper.saveTeam(app, full);
        // The pause keeps the two saves apart in time; the dialog lists Full first and Open
        // second, which the clicks below rely on.
        Thread.sleep(5);
        Team open = new Team("Open");
        open.addMember(new BattlePokemon(app, 7, 0));
        TeamHelper.saveTeam(app, open);

        PokedexActivity a = pokedex();
        summaryOf(a, labels(a).indexOf("025 Pikachu")).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog teams = latestDialog();
        assertEquals(2, teams.getListView().getCount());
        // A team of six is refused and the dialog stays open.
        teams.getListView().performItemClick(null, 0, 0); // the full team: refused
        assertTrue(teams.isShowing());
        // The open team takes the Pokémon and the dialog closes.
        teams.getListView().performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        assertFalse(teams.isShowing());

        ArrayList<Team> saved = new ArrayList<>();
        TeamHelper.loadAllTeams(a, saved);
        assertEquals(6, saved.get(0).getMemberCount());
        assertEquals(2, saved.get(1).getMemberCount());
        // Pikachu joins the open team as its second member.
        assertEquals(25, saved.get(1).getMember(1).getPokemonId());
    }

    @Test
    public void listsByAbilityEggGroupAndMoveShowTheirTag() throws Exception {
        // Each case holds the extra, its id, the tag text and the expected rows.
        Object[][] cases = {
                {"withAbility", 65, "Pokémon with the ability Overgrow", Arrays.asList("001 Bulbasaur", "002 Ivysaur", "003 Venusaur")},
                {"inEggGroup", 12, "Pokémon of the egg group Ditto", Arrays.asList("132 Ditto")},
                {"withMove", 53, "Pokémon that learn Flamethrower", Arrays.asList("004 Charmander", "005 Charmeleon", "006 Charizard",
                        "006 Mega Charizard X", "006 Mega Charizard Y", "006 Gigantamax Charizard", "359 Absol", "359 Mega Absol")},
        };
        for (Object[] c : cases) {
            PokedexActivity a = pokedex(new Intent(app, PokedexActivity.class).putExtra((String) c[0], (int) c[1]));
            List<?> expected = (List<?>) c[3];
            // These lists load in the background, so the test waits for the expected count.
            idleUntil(() -> list(a).getAdapter().getCount() == expected.size());
            assertEquals(expected, labels(a));
            assertEquals(c[2], text(a, R.id.pokedex_filter));
            assertEquals(View.VISIBLE, a.findViewById(R.id.pokedex_filter).getVisibility());
        }
    }

    @Test
    public void drawerOpensEachScreenAndTheFavourites() {
        // A favorite stored before the drawer is built appears in it.
        FavoritesStore.INSTANCE.setFavorite(app, 25, 0, true);
        ActivityController<PokedexActivity> controller = Robolectric.buildActivity(PokedexActivity.class).setup();
        PokedexActivity a = controller.get();
        // no update offered by the store: the update entry stays hidden
        assertEquals(View.GONE, a.findViewById(R.id.nav_update).getVisibility());

        // Favorite entries are tagged with the id and form, as in fav025000 for id 25 and form 0.
        View favourite = a.findViewById(R.id.nav_layout).findViewWithTag("fav025000");
        assertEquals("025 Pikachu", ((TextView) favourite).getText().toString());
        // The divider is shown only while there is at least one favorite.
        assertEquals(View.VISIBLE, a.findViewById(R.id.nav_line).getVisibility());
        favourite.performClick();
        Intent pkmn = shadowOf(a).getNextStartedActivity();
        assertEquals(PkmnActivity.class.getName(), pkmn.getComponent().getClassName());
        assertEquals(25, pkmn.getIntExtra("pkmnId", -1));

        // a favourite removed on the Pokémon screen leaves the drawer when the list comes back
        FavoritesStore.INSTANCE.setFavorite(app, 25, 0, false);
        // The refresh request makes the next resume rebuild the drawer's favorites.
        PokedexActivity.Companion.requestNavRefresh();
        controller.pause().resume();
        assertNull(a.findViewById(R.id.nav_layout).findViewWithTag("fav025000"));
        assertEquals(View.GONE, a.findViewById(R.id.nav_line).getVisibility());

        Object[][] entries = {
                {R.id.nav_pro, "DonationActivity"}, {R.id.nav_teams, "TeamBuilderActivity"},
                {R.id.nav_bank, "PkmnBankActivity"}, {R.id.nav_dex, "DexActivity"}, {R.id.nav_tools, "ToolActivity"},
                {R.id.nav_moves, "MovesActivity"}, {R.id.nav_games, "GameListActivity"},
        };
        // Each drawer entry starts its screen, checked by full class name.
        for (Object[] entry : entries) {
            a.findViewById((int) entry[0]).performClick();
            assertEquals("com.norrora.pocketdexter.activities." + entry[1],
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        a.findViewById(R.id.nav_header_settings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.norrora.pocketdexter.activities.SettingsActivity", settings.intent.getComponent().getClassName());
        // Settings are opened for a result with request code 2335.
        assertEquals(2335, settings.requestCode);
        // settings changed: the main screen starts again
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(PokedexActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("appReset", false));
        assertTrue(a.isFinishing());
    }
}
