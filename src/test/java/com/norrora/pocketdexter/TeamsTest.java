/*
 * Drives the team screens under Robolectric: the team list, the team editor, the Pokémon editor,
 * the picker, the team analysis and the Pokémon bank. Most tests first write teams to storage with
 * saveTeam, read them back with savedTeams, and then open the screens with intents that carry the
 * team's getCreatedAt value as "teamId". No activity result travels by itself: a test reads the
 * intent a screen started, starts that activity from it, and hands the result back with
 * receiveResult. The team editor and the Pokémon editor share the member being edited through
 * TeamEditorActivity.Companion.getEditedPokemon, so the tests check edits there as well as on
 * screen.
 */
package com.norrora.pocketdexter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.pokemon.model.Move;
import app.pokemon.model.BattlePokemon;
import app.pokemon.model.Team;

import com.norrora.pocketdexter.activities.AnalysisActivity;
import com.norrora.pocketdexter.activities.BaseActivity;
import com.norrora.pocketdexter.activities.PickerActivity;
import com.norrora.pocketdexter.activities.PkmnBankActivity;
import com.norrora.pocketdexter.activities.PkmnEditorActivity;
import com.norrora.pocketdexter.activities.SearchActivity;
import com.norrora.pocketdexter.activities.TeamBuilderActivity;
import com.norrora.pocketdexter.activities.TeamEditorActivity;
import com.norrora.pocketdexter.tools.DataSyncer;
import com.norrora.pocketdexter.tools.TeamHelper;
import com.norrora.pocketdexter.ui.PkmnItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Team list, team editor, Pokémon editor, picker, team analysis and Pokémon bank. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {
    /**
     * The application context, used for every intent, for storage through TeamHelper and for the
     * shared preferences.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * Runs before every test; several tests later search the window for snackbar texts such as
     * "Team 1 saved".
     */
    @Before
    public void forgetSnackbars() throws ReflectiveOperationException {
        TestUtil.forgetSnackbars();
    }

    // ---- helpers ----

    /**
     * Saves a team as the team list would (its first load makes the teams folder). Teams and
     * members take their ids from the clock, so each gets its own millisecond.
     */
    private Team saveTeam(String name, int[][] members) throws InterruptedException {
        // Loading the teams first is the step the Javadoc describes; the list that comes back is
        // thrown away.
        savedTeams(ctx);
        // The 2 ms pause comes before the Team is created, so the new team's clock-based id cannot
        // equal that of a team saved just before it.
        Thread.sleep(2);
        Team team = new Team(name);
        for (int[] m : members) {
            Thread.sleep(2);
            // m[0] and m[1] go to the BattlePokemon constructor; the tests use them as species and
            // form, e.g. {25, 0} shows as Pikachu.
            BattlePokemon p = new BattlePokemon(ctx, m[0], m[1]);
            // Any entries from index 2 on become moves in that order, so {25, 0, 85, 86, 98} gives
            // three moves and {25, 0} gives none.
            for (int i = 2; i < m.length; i++) p.getMoves().add(new Move(m[i]));
            team.addMember(p);
        }
        // Saved only after all members are added, so storage receives the whole team at once; the
        // caller gets back the same Team object.
        TeamHelper.saveTeam(ctx, team);
        return team;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // caller gets it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(ctx, type));
    }

    private TeamEditorActivity editor(Team team) {
        // The team editor finds the team by its creation time under "teamId", the same key the
        // team list puts in the intent it starts.
        return start(TeamEditorActivity.class, new Intent(ctx, TeamEditorActivity.class).putExtra("teamId", team.getCreatedAt()));
    }

    private static ArrayList<Team> savedTeams(Context ctx) {
        ArrayList<Team> teams = new ArrayList<>();
        // The order of this list is the saved order, which the drag test checks after reordering.
        TeamHelper.loadAllTeams(ctx, teams);
        return teams;
    }

    /** Row view at the given position, created and bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // The unchecked cast lets the test call the generic create and bind methods with a plain
        // ViewHolder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The holder is built and bound outside layout, so its view is not attached to the list
        // and findViewHolderForAdapterPosition never returns it; tests that need attached rows
        // wait for layout instead.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View root, int id) {
        // Throws a ClassCastException if the view with that id is not a TextView, and a
        // NullPointerException if the root has no such view.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static TextView findText(View root, String text) {
        // Depth-first search: a match on a view returns before its children are visited, and among
        // siblings the first match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Only an exact match of the whole text counts, so "Status: 1" does not match "Status:
        // 10".
        return null;
    }

    private static void assertShown(Activity activity, String text) throws InterruptedException {
        // Polls the whole window, so snackbars and fragment views both count; it does not look
        // inside dialogs, whose windows are searched separately with latestDialog.
        TestUtil.idleUntil(() -> findText(activity.getWindow().getDecorView(), text) != null);
    }

    private static AlertDialog latestDialog() {
        // The cast assumes the last dialog shown is an androidx AlertDialog; a framework dialog
        // would throw here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the latest dialog's positive button (the click arrives through the main looper). */
    private static void confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens member `index` of the editor in PkmnEditorActivity, as a tap on its row does. */
    private static ShadowActivity.IntentForResult tapMember(TeamEditorActivity editor, int index) throws InterruptedException {
        // Rows must be attached children of the list to take a click, unlike those from row().
        RecyclerView list = editor.findViewById(R.id.team_editor_list);
        // Waits until layout has attached at least index + 1 rows, e.g. 2 rows before member 1 can
        // be tapped.
        TestUtil.idleUntil(() -> list.getChildCount() > index);
        list.getChildAt(index).performClick();
        // The team editor opens the Pokémon editor for a result, so the intent shows up as a
        // started-for-result entry.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PkmnEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** The Pokémon editor for the member last tapped, with its main page loaded. */
    private static PkmnEditorActivity pkmnEditor(ShadowActivity.IntentForResult started) throws InterruptedException {
        PkmnEditorActivity activity = start(PkmnEditorActivity.class, started.intent);
        // The Pokémon editor's layout becomes visible only after loading, so fields like the
        // nickname are not used before then.
        TestUtil.idleUntil(() -> {
            View layout = activity.findViewById(R.id.pkmn_editor_layout);
            return layout != null && layout.getVisibility() == View.VISIBLE;
        });
        return activity;
    }

    // ---- team list ----

    @Test
    public void teamListShowsTheSavedTeamsOrTheEmptyLabel() throws Exception {
        // With no saved teams the empty label shows and the list is hidden.
        TeamBuilderActivity empty = start(TeamBuilderActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.team_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.team_list_list).getVisibility());

        // Alpha has two members and Beta none, so the two rows show the member strip and the empty
        // label respectively.
        saveTeam("Alpha", new int[][]{{25, 0}, {6, 0}});
        saveTeam("Beta", new int[0][]);
        // The controller is kept so that the return from the editor can be replayed later through
        // the lifecycle.
        ActivityController<TeamBuilderActivity> controller = Robolectric.buildActivity(TeamBuilderActivity.class, new Intent(ctx, TeamBuilderActivity.class)).setup();
        TeamBuilderActivity builder = controller.get();
        RecyclerView list = builder.findViewById(R.id.team_list_list);
        assertEquals(View.GONE, builder.findViewById(R.id.team_empty).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        View alpha = row(list, 0);
        assertEquals("Alpha", text(alpha, R.id.team_viewer_name));
        // One child per member: Alpha's two members give two views in its row layout.
        assertEquals(2, ((ViewGroup) alpha.findViewById(R.id.team_viewer_layout)).getChildCount());
        assertEquals(View.GONE, alpha.findViewById(R.id.team_viewer_empty).getVisibility());
        View beta = row(list, 1);
        assertEquals("Beta", text(beta, R.id.team_viewer_name));
        assertEquals(View.VISIBLE, beta.findViewById(R.id.team_viewer_empty).getVisibility());

        // a tap opens that team in the editor
        alpha.performClick();
        ShadowActivity.IntentForResult started = shadowOf(builder).getNextStartedActivityForResult();
        // The request code under which the team list opens the team editor; the new-team test
        // expects the same code.
        assertEquals(5310, started.requestCode);
        // The extra is the first saved team's creation time, i.e. Alpha's, since the list keeps
        // the saved order.
        assertEquals(savedTeams(ctx).get(0).getCreatedAt(), started.intent.getLongExtra("teamId", -1));

        // back from the editor, one drag helper handles a drag of Alpha onto Beta: it swaps them
        // and saves the new order when the drag ends
        controller.pause().stop().restart().start().resume();
        // After a full stop and restart the list still has exactly one decoration, the drag
        // helper, so coming back from the editor does not add a second one.
        assertEquals(1, list.getItemDecorationCount());
        // The drag calls below need real, attached view holders, so the test waits for both rows
        // to be laid out.
        TestUtil.idleUntil(() -> list.getChildCount() == 2);
        // The helper's callback is private to ItemTouchHelper, so reflection is the only way to
        // drive a drag without touch events.
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) callbackField.get(list.getItemDecorationAt(0));
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // onMove moves the row at position 0 onto position 1 and returns true when the move is
        // taken.
        assertTrue(drag.onMove(list, first, list.findViewHolderForAdapterPosition(1)));
        // clearView marks the end of the drag; the new order is written to storage only at this
        // point, so the reads below come after it.
        drag.clearView(list, first);
        // Reading storage again shows that the order was saved and not just changed on screen:
        // Beta is now first and Alpha second.
        assertEquals("Beta", savedTeams(ctx).get(0).getName());
        assertEquals("Alpha", savedTeams(ctx).get(1).getName());

        // and the next tap opens the team again
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.team_viewer_item).performClick();
        // Position 1 now holds Alpha, whose id is the second saved team's, so a tap after the drag
        // opens the moved team and not the one that used to be there.
        assertEquals(savedTeams(ctx).get(1).getCreatedAt(), shadowOf(builder).getNextStartedActivityForResult().intent.getLongExtra("teamId", -1));
    }

    // ---- team editor ----

    @Test
    public void newTeamIsSavedAndReported() throws Exception {
        // No team is saved here, so the new team gets the default name "Team 1".
        TeamBuilderActivity builder = start(TeamBuilderActivity.class);
        builder.findViewById(R.id.team_list_fab).performClick();
        ShadowActivity.IntentForResult started = shadowOf(builder).getNextStartedActivityForResult();
        assertEquals(5310, started.requestCode);
        // A new team is passed by name under "newTeamName" and has no "teamId".
        assertEquals("Team 1", started.intent.getStringExtra("newTeamName"));

        TeamEditorActivity editor = start(TeamEditorActivity.class, started.intent);
        // Saving finishes the editor with result code 2143 and the team's name under "team_name".
        shadowOf(editor).clickMenuItem(R.id.team_editor_save);
        assertTrue(editor.isFinishing());
        // The same result code is handed back to the team list below, which turns it into the
        // "saved" message.
        assertEquals(2143, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals("Team 1", result.getStringExtra("team_name"));
        assertEquals("Team 1", savedTeams(ctx).get(0).getName());

        shadowOf(builder).receiveResult(started.intent, 2143, result);
        // The message joins the returned team name with "saved".
        assertShown(builder, "Team 1 saved");
    }

    @Test
    public void memberIsAddedThroughTheSearchUpToSix() throws Exception {
        TeamEditorActivity editor = start(TeamEditorActivity.class,
                new Intent(ctx, TeamEditorActivity.class).putExtra("newTeamName", "Team 1"));
        // The add button of the team editor opens SearchActivity for a result with "showDefault"
        // set to true.
        editor.findViewById(R.id.team_editor_fab).performClick();
        ShadowActivity.IntentForResult search = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        assertTrue(search.intent.getBooleanExtra("showDefault", false));
        // The search answers with "id" and "form"; id 25 with form 0 adds Pikachu.
        shadowOf(editor).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("id", 25).putExtra("form", 0));

        RecyclerView list = editor.findViewById(R.id.team_editor_list);
        // One member in the list, shown with its nickname and ability.
        assertEquals(1, list.getAdapter().getItemCount());
        View member = row(list, 0);
        assertEquals("Pikachu", text(member, R.id.item_pkmn_nickname));
        assertEquals("Static", text(member, R.id.item_pkmn_ability));

        // a full team starts no search, and a seventh member is not taken
        Team full = saveTeam("Full", new int[][]{{25, 0}, {6, 0}, {1, 0}, {4, 0}, {7, 0}, {132, 0}});
        // A team that already has six members is opened in a second editor.
        TeamEditorActivity fullEditor = editor(full);
        fullEditor.findViewById(R.id.team_editor_fab).performClick();
        // With six members the add button starts nothing.
        assertNull(shadowOf(fullEditor).getNextStartedActivityForResult());
        // A search result is still delivered, reusing the earlier search intent, to check that the
        // editor itself rejects a seventh member.
        shadowOf(fullEditor).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("id", 9).putExtra("form", 0));
        // The count stays at 6 after that result.
        assertEquals(6, ((RecyclerView) fullEditor.findViewById(R.id.team_editor_list)).getAdapter().getItemCount());
    }

    @Test
    public void editedMemberIsKeptWhenSaved() throws Exception {
        // A one-member team, so index 0 in the editor is Pikachu.
        Team team = saveTeam("Gamma", new int[][]{{25, 0}});
        TeamEditorActivity editor = editor(team);
        ShadowActivity.IntentForResult started = tapMember(editor, 0);
        PkmnEditorActivity pkmnEditor = pkmnEditor(started);

        // Typing in the nickname field updates the shared edited member directly; no separate save
        // step is involved.
        EditText nickname = pkmnEditor.findViewById(R.id.pkmn_editor_nickname);
        nickname.setText("Sparky");
        // The EV array is written directly on the shared member returned by getEditedPokemon, so
        // the value reaches the team editor without any UI.
        TeamEditorActivity.Companion.getEditedPokemon().getEvs()[5] = 252;
        // Back finishes the Pokémon editor with RESULT_OK and an intent that the team editor
        // reads.
        pkmnEditor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(pkmnEditor).getResultCode());
        // The result is passed to the team editor by hand, and the row then shows the new
        // nickname.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(pkmnEditor).getResultIntent());
        assertEquals("Sparky", text(row(editor.findViewById(R.id.team_editor_list), 0), R.id.item_pkmn_nickname));

        // Only this save writes the team to storage; the reload below checks both the nickname and
        // the EV value.
        shadowOf(editor).clickMenuItem(R.id.team_editor_save);
        BattlePokemon saved = TeamHelper.loadTeam(ctx, team.getCreatedAt()).getMember(0);
        assertEquals("Sparky", saved.getNickName());
        assertEquals(252, saved.getEvs()[5]);
    }

    @Test
    public void deletedMemberLeavesTheTeam() throws Exception {
        // Two members: Pikachu at index 0 and Charizard at index 1.
        Team team = saveTeam("Delta", new int[][]{{25, 0}, {6, 0}});
        TeamEditorActivity editor = editor(team);
        ShadowActivity.IntentForResult started = tapMember(editor, 0);
        // The delete path does not need the main page, so the test does not wait for the layout as
        // pkmnEditor() does.
        PkmnEditorActivity pkmnEditor = start(PkmnEditorActivity.class, started.intent);

        // The delete item asks first; confirm() presses the dialog's positive button.
        shadowOf(pkmnEditor).clickMenuItem(R.id.menu_pkmn_editor_delete);
        confirm();
        assertTrue(pkmnEditor.isFinishing());
        Intent result = shadowOf(pkmnEditor).getResultIntent();
        // The result carries "action" 1 for a delete.
        assertEquals(1, result.getIntExtra("action", 0));

        // Once the team editor gets the result, it removes the tapped member, leaving only
        // Charizard.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result);
        RecyclerView list = editor.findViewById(R.id.team_editor_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Charizard", text(row(list, 0), R.id.item_pkmn_nickname));
    }

    @Test
    public void deletedTeamIsGoneAndReported() throws Exception {
        Team team = saveTeam("Omega", new int[][]{{25, 0}});
        TeamBuilderActivity builder = start(TeamBuilderActivity.class);
        // The row is bound outside layout but still takes the click, so the team list starts the
        // editor for Omega.
        row(builder.findViewById(R.id.team_list_list), 0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(builder).getNextStartedActivityForResult();

        TeamEditorActivity editor = start(TeamEditorActivity.class, started.intent);
        // Deleting the team finishes the editor with result code 2704 and removes the team from
        // storage at once.
        shadowOf(editor).clickMenuItem(R.id.team_editor_delete);
        assertEquals(2704, shadowOf(editor).getResultCode());
        assertTrue(savedTeams(ctx).isEmpty());

        // The team list turns result 2704 into a message that joins the team name with "deleted".
        shadowOf(builder).receiveResult(started.intent, 2704, shadowOf(editor).getResultIntent());
        assertShown(builder, "Omega deleted");
    }

    // ---- Pokémon editor rules ----

    @Test
    public void nicknameMustBeShorterThanTwelve() throws Exception {
        // The member edited below is the shared one, read back after each text change.
        Team team = saveTeam("Names", new int[][]{{25, 0}});
        PkmnEditorActivity pkmnEditor = pkmnEditor(tapMember(editor(team), 0));
        BattlePokemon member = TeamEditorActivity.Companion.getEditedPokemon();
        EditText nickname = pkmnEditor.findViewById(R.id.pkmn_editor_nickname);

        // "Elevenchars" is 11 characters long, so it is taken and shows no error.
        nickname.setText("Elevenchars");
        assertNull(nickname.getError());
        assertEquals("Elevenchars", member.getNickName());
        // "Twelve chars" is 12 characters long, one too many: the field shows an error.
        nickname.setText("Twelve chars");
        assertNotNull(nickname.getError());
        // A rejected name does not reach the member, which keeps the last accepted value.
        assertEquals("Elevenchars", member.getNickName());
    }

    @Test
    public void megaFormLocksItsStoneAndPickersAnswerTheMainPage() throws Exception {
        // Member 0 is saved with form 257, member 1 is Pikachu with form 0.
        Team team = saveTeam("Megas", new int[][]{{6, 257}, {25, 0}});
        // Saving a form the test calls mega already gives that member held item 660 without any
        // editing.
        assertEquals(660, team.getMember(0).getHeldItem().getItemId());
        TeamEditorActivity editor = editor(team);

        // the held item of a mega form opens no picker: the dialog offers the base form instead
        PkmnEditorActivity megaEditor = pkmnEditor(tapMember(editor, 0));
        // The shared member is now the mega one; the dialog steps below change it in place.
        BattlePokemon mega = TeamEditorActivity.Companion.getEditedPokemon();
        // For this form a tap on the held item shows a dialog instead of starting the item picker.
        megaEditor.findViewById(R.id.pkmn_editor_item_held).performClick();
        assertNull(shadowOf(megaEditor).getNextStartedActivityForResult());
        confirm();
        // Confirming the dialog switches to form 0 and clears the held item to id 0.
        assertEquals(0, mega.getForm());
        assertEquals(0, mega.getHeldItem().getItemId());

        // choosing the mega form again puts its stone back
        megaEditor.findViewById(R.id.pkmn_editor_form).performClick();
        AlertDialog forms = latestDialog();
        // Stays -1 if no form label contains "Y"; performItemClick would then be given position
        // -1.
        int megaY = -1;
        // There is no break, so the last label containing "Y" wins.
        for (int i = 0; i < forms.getListView().getCount(); i++) {
            if (forms.getListView().getItemAtPosition(i).toString().contains("Y")) megaY = i;
        }
        forms.getListView().performItemClick(null, megaY, megaY);
        // Choosing that form sets form 258 and gives the member held item 678, so the item goes
        // back with the form.
        assertEquals(258, mega.getForm());
        assertEquals(678, mega.getHeldItem().getItemId());

        // another member's item and nature open the picker; its answer reaches the main page
        PkmnEditorActivity pikachu = pkmnEditor(tapMember(editor, 1));
        pikachu.findViewById(R.id.pkmn_editor_item_held).performClick();
        ShadowActivity.IntentForResult itemPicker = shadowOf(pikachu).getNextStartedActivityForResult();
        // The item picker is opened in mode 2, the same mode the picker tests below use for items.
        assertEquals(2, itemPicker.intent.getIntExtra("pickerMode", -1));
        // A picker answer carries "info" (the picker mode) and "data" (the chosen id); info 2 with
        // data 234 is an item.
        shadowOf(pikachu).receiveResult(itemPicker.intent, Activity.RESULT_OK, new Intent().putExtra("info", 2).putExtra("data", 234));
        assertEquals(234, TeamEditorActivity.Companion.getEditedPokemon().getHeldItem().getItemId());
        // The answer reaches both the shared member and the label on the main page.
        assertEquals("Leftovers", ((PkmnItem) pikachu.findViewById(R.id.pkmn_editor_item_held)).getText());
        pikachu.findViewById(R.id.pkmn_editor_nature).performClick();
        ShadowActivity.IntentForResult naturePicker = shadowOf(pikachu).getNextStartedActivityForResult();
        // info 3 marks a nature answer; the main page shows Timid for data 24.
        shadowOf(pikachu).receiveResult(naturePicker.intent, Activity.RESULT_OK, new Intent().putExtra("info", 3).putExtra("data", 24));
        assertEquals("Timid", ((PkmnItem) pikachu.findViewById(R.id.pkmn_editor_nature)).getText());
    }

    @Test
    public void pickerAnswerReachesTheMainPageAfterRecreation() throws Exception {
        ShadowActivity.IntentForResult started = tapMember(editor(saveTeam("Turned", new int[][]{{25, 0}})), 0);
        // recreate() destroys the Pokémon editor and builds it again, and get() returns the new
        // instance.
        PkmnEditorActivity pikachu = Robolectric.buildActivity(PkmnEditorActivity.class, started.intent).setup().recreate().get();
        // Waits for the main page to exist again before clicking.
        TestUtil.idleUntil(() -> pikachu.findViewById(R.id.pkmn_editor_item_held) != null);
        pikachu.findViewById(R.id.pkmn_editor_item_held).performClick();
        ShadowActivity.IntentForResult itemPicker = shadowOf(pikachu).getNextStartedActivityForResult();
        shadowOf(pikachu).receiveResult(itemPicker.intent, Activity.RESULT_OK, new Intent().putExtra("info", 2).putExtra("data", 234));
        // A picker answer that arrives after the rebuild still updates the shared member.
        assertEquals(234, TeamEditorActivity.Companion.getEditedPokemon().getHeldItem().getItemId());
    }

    // ---- picker ----

    private PickerActivity picker(int mode, int... data) {
        // The mode selects what the picker lists, "data" gives the ids for the ability and move
        // modes, and "pkmnType" stays 12 in every test.
        return start(PickerActivity.class, new Intent(ctx, PickerActivity.class)
                .putExtra("pickerMode", mode).putExtra("data", data).putExtra("pkmnType", 12));
    }

    private static List<String> titles(PickerActivity picker) {
        RecyclerView list = picker.findViewById(R.id.picker_recycler);
        List<String> titles = new ArrayList<>();
        // Section headers are rows too, so they appear in the titles list next to the entries.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) titles.add(text(row(list, i), R.id.picker_title));
        return titles;
    }

    /** Taps the row with this title and returns the picked {info, data}. */
    private static int[] pick(PickerActivity picker, String title) {
        RecyclerView list = picker.findViewById(R.id.picker_recycler);
        // indexOf gives -1 if no row has that title, and row() would then fail on that position.
        row(list, titles(picker).indexOf(title)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // Each pick finishes the picker with RESULT_OK; the answer is returned as {info, data},
        // with -1 for a missing extra.
        return new int[]{result.getIntExtra("info", -1), result.getIntExtra("data", -1)};
    }

    private static SearchView search(PickerActivity picker, boolean visible) {
        // A new MenuBuilder stands in for the action bar so that the picker's own options menu can
        // be inflated and read.
        MenuBuilder menu = new MenuBuilder(picker);
        picker.onCreateOptionsMenu(menu);
        // Checks whether the search action is visible for the picker's mode.
        assertEquals(visible, menu.findItem(R.id.action_search).isVisible());
        return (SearchView) menu.findItem(R.id.action_search).getActionView();
    }

    @Test
    public void abilityPickerListsTheGivenAbilities() {
        // Mode 0 with ability ids 9 and 31.
        PickerActivity picker = picker(0, 9, 31);
        // One header and then one row per given id in the given order: 9 is Static and 31
        // Lightning Rod.
        assertEquals(Arrays.asList("Abilities", "Static", "Lightning Rod"), titles(picker));
        search(picker, false);
        // The answer is the mode as info and the picked id as data.
        assertTrue(Arrays.equals(new int[]{0, 31}, pick(picker, "Lightning Rod")));
    }

    @Test
    public void movePickerPutsRecommendedMovesFirstAndSearches() throws Exception {
        // Mode 1 with four move ids; which of them count as recommended is decided inside the
        // picker.
        PickerActivity picker = picker(1, 84, 85, 98, 86);
        // Two headers split the four moves: Thunderbolt and Thunder Wave first, then Thunder Shock
        // and Quick Attack.
        assertEquals(Arrays.asList("Recommended", "Thunderbolt", "Thunder Wave", "Other moves", "Thunder Shock", "Quick Attack"),
                titles(picker));
        // The query is set without submitting it; the list filters on its own, so the test waits
        // for the new size.
        search(picker, true).setQuery("quick", false);
        TestUtil.idleUntil(() -> titles(picker).size() == 3);
        // Both headers stay after filtering, even the recommended one, which then has no rows, so
        // 3 titles remain.
        assertEquals(Arrays.asList("Recommended", "Other moves", "Quick Attack"), titles(picker));
        assertTrue(Arrays.equals(new int[]{1, 98}, pick(picker, "Quick Attack")));
    }

    @Test
    public void itemPickerGroupsItemsAndSearches() throws Exception {
        // Mode 2 gets no ids: the picker builds its own item list, which leaves out some items
        // such as Master Ball.
        PickerActivity picker = picker(2);
        List<String> titles = titles(picker);
        assertTrue(titles.contains("Leftovers"));
        assertFalse(titles.contains("Master Ball"));
        // The first row is a header with an empty title.
        assertEquals("", titles.get(0));
        search(picker, true).setQuery("left", false);
        // After "left" only one row is left and no header, so the size is 1.
        TestUtil.idleUntil(() -> titles(picker).size() == 1);
        assertTrue(Arrays.equals(new int[]{2, 234}, pick(picker, "Leftovers")));
    }

    @Test
    public void naturePickerListsNeutralNaturesLast() {
        PickerActivity picker = picker(3);
        List<String> titles = titles(picker);
        // 27 rows: a header at 0, 20 natures with an effect at 1 to 20, a header at 21 and 5
        // neutral natures at 22 to 26.
        assertEquals(27, titles.size());
        assertEquals("With an effect", titles.get(0));
        assertEquals("No stat change", titles.get(21));
        // The neutral natures come last in alphabetical order.
        assertEquals(Arrays.asList("Bashful", "Docile", "Hardy", "Quirky", "Serious"), titles.subList(22, 27));
        search(picker, false);
        // Picking Adamant answers with info 3 and data 0, and this mode shows no search.
        assertTrue(Arrays.equals(new int[]{3, 0}, pick(picker, "Adamant")));
    }

    // ---- team analysis ----

    @Test
    public void analysisShowsAveragesMoveClassesCoverageAndReport() throws Exception {
        // Pikachu 35/55/40/50/50/90 with Thunderbolt, Thunder Wave, Quick Attack; Charizard
        // 78/84/78/109/85/100 with Flamethrower
        Team team = saveTeam("Known", new int[][]{{25, 0, 85, 86, 98}, {6, 0, 53}});
        // The analysis reads the team by "teamId" like the team editor does.
        AnalysisActivity analysis = start(AnalysisActivity.class,
                new Intent(ctx, AnalysisActivity.class).putExtra("teamId", team.getCreatedAt()));
        assertShown(analysis, "Average stats");
        int[] statBars = {R.id.fragment_analyze_stats_1, R.id.fragment_analyze_stats_2, R.id.fragment_analyze_stats_3,
                R.id.fragment_analyze_stats_4, R.id.fragment_analyze_stats_5, R.id.fragment_analyze_stats_6};
        // The averages are cut down to whole numbers: HP (35 + 78) / 2 = 56.5 shows as 56, and Sp.
        // Atk (50 + 109) / 2 = 79.5 as 79.
        int[] averages = {56, 69, 59, 79, 67, 95};
        for (int i = 0; i < 6; i++) {
            // Each stat bar is a view with its value in item_stat_value.
            assertEquals(String.valueOf(averages[i]), text(analysis.findViewById(statBars[i]), R.id.item_stat_value));
        }

        // The report dialog warns because Pikachu has three moves and Charizard one, both fewer
        // than four.
        shadowOf(analysis).clickMenuItem(R.id.menu_analysis_report);
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "\n• Some members know fewer than four moves"));
        latestDialog().dismiss();

        // The move page counts classes over all four moves: Thunder Wave is status, Quick Attack
        // physical, Thunderbolt and Flamethrower special.
        analysis.findViewById(R.id.menu_analysis_moves).performClick();
        assertShown(analysis, "Status: 1");
        assertShown(analysis, "Physical: 1");
        assertShown(analysis, "Special: 2");
        // The coverage grid's positions are types; a click shows a dialog naming who hits that
        // type super effectively.
        GridView coverage = analysis.findViewById(R.id.fragment_analyze_moves_layout);
        coverage.performItemClick(null, 10, 0); // Water: hit by Thunderbolt
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "Pikachu hits this type super effectively with Thunderbolt."));
        coverage.performItemClick(null, 4, 0); // Ground: nothing hits it
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "No move of your team hits this type super effectively."));
    }

    @Test
    public void analysisOfAnEmptyOrMissingTeam() throws Exception {
        // A team with no members still opens the analysis.
        Team empty = saveTeam("Empty", new int[0][]);
        AnalysisActivity analysis = start(AnalysisActivity.class,
                new Intent(ctx, AnalysisActivity.class).putExtra("teamId", empty.getCreatedAt()));
        assertShown(analysis, "Average stats");
        // With no members the first average shows 0 and the screen still loads.
        assertEquals("0", text(analysis.findViewById(R.id.fragment_analyze_stats_1), R.id.item_stat_value));

        // Built with no intent and only created, so there is no "teamId".
        AnalysisActivity missing = Robolectric.buildActivity(AnalysisActivity.class).create().get();
        // With no team to load the screen finishes with result code 999234.
        assertTrue(missing.isFinishing());
        assertEquals(999234, shadowOf(missing).getResultCode());
    }

    @Test
    public void failureWithNoMessageStillEndsTheScreen() throws Exception {
        // A screen that loaded normally, so the failure below is the only thing that ends it.
        AnalysisActivity analysis = start(AnalysisActivity.class, new Intent(ctx, AnalysisActivity.class)
                .putExtra("teamId", saveTeam("Empty", new int[0][]).getCreatedAt()));
        // activityFailed is not public, so reflection reaches it; it takes an Exception and a
        // message String.
        Method failed = BaseActivity.class.getDeclaredMethod("activityFailed", Exception.class, String.class);
        failed.setAccessible(true);
        // Both arguments are null: no exception and no message.
        failed.invoke(analysis, null, null);
        // Even then the screen finishes with the same code 999234 as a missing team.
        assertTrue(analysis.isFinishing());
        assertEquals(999234, shadowOf(analysis).getResultCode());
    }

    // ---- Pokémon bank ----

    @Test
    public void bankListsTheMembersKeptByTheUpgrade() throws Exception {
        // The team's two members are the ones the bank is expected to list.
        saveTeam("Old", new int[][]{{25, 0}, {6, 0}});
        // settings saved by an older version ("version" is stored under its Base64 name)
        ctx.getSharedPreferences("userData", Context.MODE_PRIVATE).edit().putInt("dmVyc2lvbg", 4300).commit();
        // The syncer runs over the stored data with the older value set above.
        DataSyncer syncer = new DataSyncer(ctx);
        syncer.load();
        // load() does not finish in one call, so the test waits until isReady reports true before
        // opening the bank.
        TestUtil.idleUntil(syncer::isReady);

        PkmnBankActivity bank = start(PkmnBankActivity.class);
        RecyclerView list = bank.findViewById(R.id.pkmn_bank_list);
        // Both members are in the bank.
        assertEquals(2, list.getAdapter().getItemCount());
        // Compared as sets, so the order of the bank rows does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Pikachu", "Charizard")), new HashSet<>(Arrays.asList(
                text(row(list, 0), R.id.item_pkmn_nickname), text(row(list, 1), R.id.item_pkmn_nickname))));
    }
}
