/*
 * Robolectric tests that drive the species detail screen through its tabs and header toolbar menu,
 * and check what it shows, which screens it starts and what it stores. Each test opens the
 * activity with open(), which runs the activity through setup and then idles the main looper, so
 * work posted during creation has finished before any assertion. click() and menu() likewise idle
 * after every action, so dialogs, toasts and started intents are already recorded when the next
 * line reads them. started() takes the next started intent off the shadow's queue, so each call
 * consumes exactly one start and must match the order in which the screen started them. A few
 * tests call the loaders, the favorites store and the system shortcut manager directly, and one
 * starts an HTTP server from SpriteServer for the sprite downloads.
 */
package com.norrora.pocketdexter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.norrora.pocketdexter.activities.PkmnActivity;
import com.norrora.pocketdexter.tools.AppSettings;
import com.norrora.pocketdexter.tools.FavoritesStore;
import com.norrora.pocketdexter.tools.PkmnMovesLoader;
import com.norrora.pocketdexter.tools.TypeChartLoader;
import com.norrora.pocketdexter.ui.SizeComparator;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.pokemon.model.Move;
import app.pokemon.model.BattlePokemon;
import app.pokemon.model.PokemonData;
import spritehost.SpriteServer;

@RunWith(RobolectricTestRunner.class)
public class PkmnDetailTest {
    /**
     * Application context from the test runner, used to build intents, read resources and reach
     * the settings, favorites and shortcut services.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * setup() takes the activity through create, start, resume and visible; the idle afterwards
     * lets fragment transactions and posted runnables run, so the first page is filled before the
     * test reads it.
     */
    private static PkmnActivity open(Intent intent) {
        PkmnActivity activity = Robolectric.buildActivity(PkmnActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Opens a species with the two int extras the tests pass: pkmnId, and formId 0 for the plain
     * entry.
     */
    private PkmnActivity open(int pkmnId) {
        return open(new Intent(context, PkmnActivity.class).putExtra("pkmnId", pkmnId).putExtra("formId", 0));
    }

    /**
     * performClick only queues some of the resulting work on the main looper, so the idle is what
     * makes a dialog or started activity visible to the next assertion.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Runs a menu item of the header toolbar (the action bar) as a tap does. */
    private static void menu(PkmnActivity activity, int itemId) {
        // The items live on the header toolbar's own menu, not the activity options menu, so they
        // are looked up there; flag 0 runs the item without extra behaviour.
        Menu menu = ((Toolbar) activity.findViewById(R.id.pkmn_header_toolbar)).getMenu();
        menu.performIdentifierAction(itemId, 0);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null. contentEquals compares the CharSequence, so styled text with the same characters still
     * matches.
     */
    private static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Fails the test when no dialog has been shown; the cast throws if the latest dialog is not an
     * AppCompat AlertDialog.
     */
    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return (AlertDialog) dialog;
    }

    /**
     * getNextStartedActivity removes the intent from the queue and returns null when none is left,
     * which makes the next line throw. A missing extra reads as -1, so it only passes when the
     * expected value is -1.
     */
    private static String started(PkmnActivity activity, String extra, int expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected, next.getIntExtra(extra, -1));
        return next.getComponent().getShortClassName();
    }

    @Test
    public void mainTabShowsTheSpeciesAndOpensTheListAndTheNeighbours() {
        // Every media source reports a 1000 ms duration and no preparation delay, so the cry
        // player can prepare and start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each player as it is created, in creation order, so
        // players.get(0) is the first player the screen builds.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PkmnActivity activity = open(6);
        assertEquals("Charizard", ((TextView) activity.findViewById(R.id.pkmn_frag_main_name)).getText().toString());
        assertEquals("# 006", ((TextView) activity.findViewById(R.id.pkmn_frag_main_number)).getText().toString());
        assertEquals("1.7 m", ((TextView) activity.findViewById(R.id.pkmn_frag_main_size)).getText().toString());
        assertEquals("91 kg", ((TextView) activity.findViewById(R.id.pkmn_frag_main_weight)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.pkmn_frag_main_description)).getText().toString().startsWith("Charizard, the FLAME Pokémon. "));
        assertEquals("87.5% male", ((TextView) activity.findViewById(R.id.pkmn_frag_main_male_female_label)).getText().toString());
        assertEquals("5120 steps", ((TextView) activity.findViewById(R.id.pkmn_frag_main_step_count)).getText().toString());

        // the cry plays from sounds/006.aac
        click(activity.findViewById(R.id.pkmn_frag_main_icon));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        ViewGroup abilities = activity.findViewById(R.id.pkmn_frag_main_abilities);
        // Charizard has two abilities, each shown as its own child view.
        assertEquals(2, abilities.getChildCount());
        // Tapping an ability opens its dialog; its neutral button opens the Pokédex filtered to
        // that ability, id 66.
        click(abilities.getChildAt(0));
        click(latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(".activities.PokedexActivity", started(activity, "withAbility", 66));

        ViewGroup groups = activity.findViewById(R.id.pkmn_frag_main_egg_groups);
        // Child 1 is the second egg group; its dialog shows the group's description and then opens
        // the list filtered to group 13.
        click(groups.getChildAt(1));
        assertEquals(context.getString(R.string.egg_group_dragon), ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        click(latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(".activities.PokedexActivity", started(activity, "inEggGroup", 13));

        // The previous and next buttons open the neighbouring national numbers, 5 and 7 for
        // Charizard.
        click(activity.findViewById(R.id.pkmn_frag_main_previous));
        assertEquals(".activities.PkmnActivity", started(activity, "pkmnId", 5));
        click(activity.findViewById(R.id.pkmn_frag_main_next));
        assertEquals(".activities.PkmnActivity", started(activity, "pkmnId", 7));
    }

    @Test
    public void statBarFillsItsShareOfTheTrack() {
        PkmnActivity activity = open(6); // HP 78: 7 of 25 tens
        View bar = activity.findViewById(R.id.pkmn_frag_main_hp).findViewById(R.id.item_stat_bar);
        float[] ends = new float[4]; // track start and end, fill start and end
        // The canvas only records coordinates: drawLine gives the track ends and drawRect the fill
        // ends. A later call of either kind overwrites the earlier values.
        bar.draw(new Canvas() {
            @Override public void drawLine(float x0, float y0, float x1, float y1, Paint paint) { ends[0] = x0; ends[1] = x1; }
            @Override public void drawRect(float left, float top, float right, float bottom, Paint paint) { ends[2] = left; ends[3] = right; }
        });
        // a full fill runs from 1 px inside the track's start to 1 px inside its end
        assertEquals(7 / 25f, (ends[3] - ends[2]) / (ends[1] - ends[0] - 2), 0.001f);
    }

    @Test
    public void evolutionTabListsTheStepsAndOpensAStage() {
        PkmnActivity activity = open(6);
        click(activity.findViewById(R.id.pkmn_nav_evo));
        ListView list = activity.findViewById(R.id.pkmn_evo_list);
        // Two rows, one per evolution step: Charmander to Charmeleon, then Charmeleon to
        // Charizard.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("CHARMANDER", ((TextView) first.findViewById(R.id.pkmn_evo_name1)).getText().toString());
        assertEquals("Level 16", ((TextView) first.findViewById(R.id.pkmn_evo_method)).getText().toString());
        assertEquals("CHARMANDER evolves into CHARMELEON starting at level 16.", ((TextView) first.findViewById(R.id.pkmn_evo_summary)).getText().toString());
        // The left icon of the first row is Charmander, which opens species 4.
        click(first.findViewById(R.id.pkmn_evo_icon1));
        assertEquals(".activities.PkmnActivity", started(activity, "pkmnId", 4));
        // the Pokémon already shown is not opened again
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.pkmn_evo_icon2));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // back on the first tab, its cached page is shown again
        click(activity.findViewById(R.id.pkmn_nav_main));
        assertTrue(activity.findViewById(R.id.pkmn_frag_main_name).isShown());
        assertFalse(list.isShown());

        // Ditto has no evolution, so the tab shows its text message instead of the list.
        PkmnActivity ditto = open(132);
        click(ditto.findViewById(R.id.pkmn_nav_evo));
        assertNotNull(withText(ditto.findViewById(R.id.pkmn_fragment_view), context.getString(R.string.pkmn_no_evolution)));
    }

    @Test
    public void typesTabShowsMatchupsTrainingAndTheirExplanations() {
        // the navigationId extra opens the types tab first
        PkmnActivity activity = open(new Intent(context, PkmnActivity.class).putExtra("pkmnId", 6).putExtra("formId", 0).putExtra("navigationId", 2));
        // Counts the type icons in each grid: three weaknesses and seven entries in the strong
        // grid for Fire/Flying.
        assertEquals(3, ((GridLayout) activity.findViewById(R.id.pkmn_types_weak_layout)).getChildCount());
        assertEquals(7, ((GridLayout) activity.findViewById(R.id.pkmn_types_strong_layout)).getChildCount());
        assertEquals("Medium Slow", ((TextView) activity.findViewById(R.id.pkmn_types_growth_value)).getText().toString());
        // The EV yield is shown as text rows, one of which reads +3 Sp. Atk.
        assertNotNull(withText(activity.findViewById(R.id.pkmn_types_ev_layout), "+3 Sp. Atk"));
        // Tapping the catch value opens a dialog explaining the base catch rate.
        click(activity.findViewById(R.id.pkmn_types_capture_value));
        assertNotNull(withText(latestDialog().getWindow().getDecorView(), context.getString(R.string.pkmn_base_catch_message)));
    }

    @Test
    public void typeChartGivesDoubleWeaknessesAndLetsAnImmunityWin() {
        // Charizard, Fire/Flying: codes 0 immune, 1 x1/4, 2 x1/2, 3 neutral, 4 x2, 5 x4
        int[] chart = TypeChartLoader.getPokemonStats(context, new PokemonData(context, 6, 0));
        assertEquals(5, chart[5]); // Rock: x2 on both types
        assertEquals(0, chart[4]); // Ground: Fire is weak, Flying immune
        assertEquals(1, chart[11]); // Grass: resisted by both
        assertEquals(4, chart[10]); // Water
        assertEquals(3, chart[0]); // Normal
        // single type, Ditto (Normal): only the Ghost immunity and the Fighting weakness
        int[] ditto = TypeChartLoader.getPokemonStats(context, new PokemonData(context, 132, 0));
        // Index 7 is immune and index 1 is a weakness; every other type is neutral for a single
        // Normal type.
        assertEquals(0, ditto[7]);
        assertEquals(4, ditto[1]);
    }

    /** Names of the learnset rows, laid out tall enough to show them all. */
    private static List<String> rows(RecyclerView list) {
        // Without an exact measure and layout the RecyclerView has no children in the test, so
        // nothing would be read. The 2000 px height must fit every row, because only rows that
        // were laid out are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_move_name)).getText().toString());
        return names;
    }

    @Test
    public void movesTabSortsTheLearnsetAndOpensAMove() throws Exception {
        PkmnActivity activity = open(6);
        click(activity.findViewById(R.id.pkmn_nav_moves));
        RecyclerView list = activity.findViewById(R.id.pkmn_moves_list);
        // The learnset loads off the main thread, so the test waits until the adapter has rows.
        TestUtil.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // The default order is alphabetical by name.
        assertEquals(List.of("Earthquake", "Ember", "Flamethrower", "Flare Blitz", "Growl", "Protect", "Scratch", "Solar Beam", "Swords Dance"), rows(list));

        // by learn method (level-up, TM, TR), then level, then name
        click(activity.findViewById(R.id.pkmn_moves_sort_method));
        assertEquals(List.of("Ember", "Growl", "Scratch", "Flamethrower", "Flare Blitz", "Protect", "Solar Beam", "Swords Dance", "Earthquake"), rows(list));
        // by type (Normal, Ground, Fire, Grass), then name
        click(activity.findViewById(R.id.pkmn_moves_sort_type));
        assertEquals(List.of("Growl", "Protect", "Scratch", "Swords Dance", "Earthquake", "Ember", "Flamethrower", "Flare Blitz", "Solar Beam"), rows(list));
        // Back to alphabetical, so row 1 is Ember, the row tapped below.
        click(activity.findViewById(R.id.pkmn_moves_sort_alpha));
        assertEquals("Earthquake", rows(list).get(0));

        click(list.getChildAt(1).findViewById(R.id.item_move_layout));
        // Ember opens MoveDetails with moveId 52.
        assertEquals(".activities.MoveDetails", started(activity, "moveId", 52));
    }

    @Test
    public void learnsetLoaderKeepsTheChosenMovesOfATeamMember() throws Exception {
        BattlePokemon member = new BattlePokemon(context, 6, 0);
        // The member already holds one chosen move, id 53, which loading must not replace.
        member.getMoves().add(new Move(53));
        // A one-element array, so the Kotlin callback lambda can set the flag that the wait below
        // polls.
        boolean[] done = {false};
        new PkmnMovesLoader(() -> { done[0] = true; return kotlin.Unit.INSTANCE; }).load(context, member, 8);
        TestUtil.idleUntil(() -> done[0]);
        // Nine learnable moves, the same nine rows the moves tab lists for Charizard.
        assertEquals(9, member.getLearnableMoves().size());
        assertEquals(1, member.getMoves().size());
        assertEquals(53, member.getMoves().get(0).getId());
    }

    @Test
    public void spritesTabFollowsTheInternetSettingAndDownloadsBothSprites() throws Exception {
        HttpServer server = SpriteServer.start(SpriteServer.DEFAULT_PORT);
        try {
            // With the setting at 2 the tab shows the blocked message instead of downloading; the
            // button below stores 0 and shows the sprites.
            AppSettings.setAllowInternet(context, 2);
            PkmnActivity activity = open(6);
            click(activity.findViewById(R.id.pkmn_nav_sprites));
            TextView message = activity.findViewById(R.id.pkmn_frag_sprite_failed);
            assertEquals(context.getString(R.string.pkmn_sprites_blocked), message.getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.pkmn_frag_sprite_layout).getVisibility());
            // The cache name is the species id shifted left by 12 bits plus the form: 6 << 12 =
            // 24576, so gif/24576.gif.
            File normal = new File(activity.getCacheDir(), "gif/" + (6 << 12) + ".gif");
            assertFalse(normal.exists());

            click(activity.findViewById(R.id.pkmn_frag_sprite_button));
            assertEquals(0, AppSettings.getAllowInternet(context));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.pkmn_frag_sprite_layout).getVisibility());
            ImageView normalView = activity.findViewById(R.id.pkmn_frag_sprite_normal);
            ImageView shinyView = activity.findViewById(R.id.pkmn_frag_sprite_shiny);
            // Both sprites download in the background, so the test waits until both views have a
            // drawable.
            TestUtil.idleUntil(() -> normalView.getDrawable() != null && shinyView.getDrawable() != null);
            // the file is what the stand-in host serves for the English name
            byte[] served = new URL(context.getString(R.string.sprite_host) + "/images/normal-sprite/charizard.gif").openStream().readAllBytes();
            // The cached normal sprite must be byte for byte what the server serves for the
            // English name.
            assertArrayEquals(served, Files.readAllBytes(normal.toPath()));

            // opened again with downloads allowed, the size comparison fetches its art too
            PkmnActivity again = open(6);
            click(again.findViewById(R.id.pkmn_nav_sprites));
            File art = ((SizeComparator) again.findViewById(R.id.pkmn_frag_sprite_comparison)).artFile(6, 0);
            // The comparison art is written to its own file; the test waits until that file
            // exists.
            TestUtil.idleUntil(art::exists);

            // blocked again, the cached sprites still show beside the message
            AppSettings.setAllowInternet(context, 2);
            PkmnActivity blocked = open(6);
            click(blocked.findViewById(R.id.pkmn_nav_sprites));
            assertEquals(View.VISIBLE, blocked.findViewById(R.id.pkmn_frag_sprite_layout).getVisibility());
        } finally {
            // Stopped in finally with no delay, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void favoriteTogglesUntilTheListIsFull() {
        PkmnActivity activity = open(6);
        // The first tap adds the favorite and the second removes it, each with a toast naming the
        // species.
        menu(activity, R.id.pkmn_favorite);
        assertTrue(FavoritesStore.INSTANCE.isFavorite(context, 6, 0));
        assertEquals("Charizard added to favorites", ShadowToast.getTextOfLatestToast());
        menu(activity, R.id.pkmn_favorite);
        assertFalse(FavoritesStore.INSTANCE.isFavorite(context, 6, 0));
        assertEquals("Charizard removed from favorites", ShadowToast.getTextOfLatestToast());

        // a full list refuses the favorite: only the message changes
        File folder = new File(context.getFilesDir(), "favorites");
        // Fills the folder with favorite_max directories named 200000.fav, 201000.fav and so on;
        // the store sees the list as full, so the next tap only shows the limit message.
        for (int i = 0; i < context.getResources().getInteger(R.integer.favorite_max); i++)
            assertTrue(new File(folder, String.format("%03d000.fav", 200 + i)).mkdir());
        menu(activity, R.id.pkmn_favorite);
        assertFalse(FavoritesStore.INSTANCE.isFavorite(context, 6, 0));
        assertEquals(context.getString(R.string.pkmn_favorite_max), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void catchRateOpensTheToolForThisSpecies() {
        PkmnActivity activity = open(6);
        menu(activity, R.id.pkmn_catch_rate);
        // The catch-rate item opens ToolActivity for the same species.
        assertEquals(".activities.ToolActivity", started(activity, "pkmnId", 6));
    }

    @Test
    public void sendToWatchPutsADataItemAndSaysSo() {
        PkmnActivity activity = open(6);
        menu(activity, R.id.pkmn_send_wearable);
        // The confirmation is found as text anywhere in the window, not by view id.
        assertNotNull(withText(activity.getWindow().getDecorView(), "Charizard sent to your watch"));
        // The data item path is checked through the first log line under the Wearable tag.
        assertTrue(ShadowLog.getLogsForTag("Wearable").get(0).msg.contains("/message"));
    }

    @Test
    public void shortcutIsCreatedOnceAndAtMostThree() {
        ShortcutManager shortcuts = context.getSystemService(ShortcutManager.class);
        PkmnActivity activity = open(6);
        menu(activity, R.id.pkmn_shortcut);
        // The shortcut id is the species name, and its intent carries the species id.
        assertEquals("Charizard", shortcuts.getDynamicShortcuts().get(0).getId());
        assertEquals(6, shortcuts.getDynamicShortcuts().get(0).getIntent().getIntExtra("pkmnId", -1));

        // A second tap adds nothing and shows a dialog saying the shortcut exists.
        menu(activity, R.id.pkmn_shortcut);
        assertEquals(1, shortcuts.getDynamicShortcuts().size());
        assertNotNull(withText(latestDialog().getWindow().getDecorView(), context.getString(R.string.pkmn_shortcut_exists)));

        // Two unrelated shortcuts bring the dynamic count to three.
        for (String id : new String[]{"a", "b"})
            shortcuts.addDynamicShortcuts(Collections.singletonList(new ShortcutInfo.Builder(context, id)
                    .setShortLabel(id).setIntent(new Intent(Intent.ACTION_VIEW)).build()));
        PkmnActivity bulbasaur = open(1);
        menu(bulbasaur, R.id.pkmn_shortcut);
        // With three shortcuts present, Bulbasaur's is not added; the dialog's positive button
        // opens settings with action 5.
        assertEquals(3, shortcuts.getDynamicShortcuts().size());
        click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(".activities.SettingsActivity", started(bulbasaur, "action", 5));
    }

    @Test
    public void deepLinkOpensTheSpeciesOfTheIndexedUrl() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://monsters.example/pkmn/25"));
        // Checks that the manifest's intent filter maps the link to PkmnActivity before opening
        // it.
        assertEquals(PkmnActivity.class.getName(), context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // setClass keeps the link data but builds the activity directly, which the intent filter
        // would otherwise resolve.
        PkmnActivity activity = open(link.setClass(context, PkmnActivity.class));
        assertEquals("Pikachu", ((TextView) activity.findViewById(R.id.pkmn_frag_main_name)).getText().toString());
        // Opened from a link, back finishes the screen at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
