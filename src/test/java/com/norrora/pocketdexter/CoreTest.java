/*
 * Robolectric tests of the core data layer, each reading the asset databases through the
 * application context. One test saves a team through TeamHelper and loads it back field by field,
 * and another exports a team as text to check that a move id with no row is dropped. Several tests
 * read species, form, and ability data, including the fallback to English for a language without a
 * description. The rest check that SqlTool on a missing database reports error code 1 without
 * running its callback, and that DataSyncer and PkmnDatabaseHelper copy the databases, even into a
 * folder that does not exist yet.
 */
package com.norrora.pocketdexter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.test.core.app.ApplicationProvider;

import com.norrora.pocketdexter.tools.AppSettings;
import com.norrora.pocketdexter.tools.DataSyncer;
import com.norrora.pocketdexter.tools.PkmnDatabaseHelper;
import com.norrora.pocketdexter.tools.SqlTool;
import com.norrora.pocketdexter.tools.TeamHelper;
import com.norrora.pocketdexter.tools.TeamTextCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import app.pokemon.model.Ability;
import app.pokemon.model.Move;
import app.pokemon.model.BattlePokemon;
import app.pokemon.model.PokemonData;
import app.pokemon.model.PokemonInfo;
import app.pokemon.model.Team;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * Shared by every test; all database reads and the team store go through it.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void pokemonSavedInATeamIsReadBack() {
        ArrayList<Team> teams = new ArrayList<>();
        TeamHelper.loadAllTeams(context, teams); // as the screens do before saving
        // Species id 6; the reads below expect it to resolve to Charizard with its default
        // ability.
        BattlePokemon charizard = new BattlePokemon(context, 6, 0);
        charizard.setNickName("Blaze");
        charizard.setBattleLevel(77);
        // Only EV slot 5 is set, so the round trip proves that this one slot is stored by index.
        charizard.getEvs()[5] = 252;
        charizard.getMoves().add(new Move(53));
        ArrayList<BattlePokemon> members = new ArrayList<>();
        members.add(charizard);
        TeamHelper.saveTeam(context, new Team(members, "Fire"));

        TeamHelper.loadAllTeams(context, teams);
        // Exactly one team is expected, so the test relies on the team store holding nothing else
        // when it runs.
        assertEquals(1, teams.size());
        assertEquals("Fire", teams.get(0).getName());
        BattlePokemon loaded = teams.get(0).getMember(0);
        assertEquals(6, loaded.getPokemonId());
        assertEquals("Blaze", loaded.getDisplayName());
        assertEquals("Charizard", loaded.getNames().getLocalizedName());
        assertEquals(77, loaded.getBattleLevel());
        assertEquals(252, loaded.getEvs()[5]);
        // The ability was chosen by the constructor, so it is compared by id with the original
        // rather than with a fixed value.
        assertEquals(charizard.getAbility().getId(), loaded.getAbility().getId());
        assertEquals(53, loaded.getMoves().get(0).getId());
    }

    @Test
    public void teamExportSkipsAMoveThatIsNotFound() {
        BattlePokemon charizard = new BattlePokemon(context, 6, 0);
        // Move 9999 is listed first; the expected ending has no line for it, only the nature line
        // and then Flamethrower.
        charizard.getMoves().add(new Move(9999));
        charizard.getMoves().add(new Move(53));
        ArrayList<BattlePokemon> members = new ArrayList<>();
        members.add(charizard);
        String text = TeamTextCodec.INSTANCE.exportTeam(context, new Team(members, "Fire"));
        // The exported text is passed as the message, so a failure prints the whole export.
        assertTrue(text, text.endsWith(" Nature\n- Flamethrower\n\n"));
    }

    @Test
    public void speciesIsReadFromTheAssetDatabase() {
        PokemonData pikachu = new PokemonData(context, 25, 0);
        assertEquals("Pikachu", pikachu.getName());
        assertEquals(12, pikachu.getType1());
        // A species without a second type reports -1, and getTypeIds uses the same value below.
        assertEquals(-1, pikachu.getType2());
        assertEquals(35, pikachu.getStats().getHp());
        assertEquals(90, pikachu.getStats().getSpeed());
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 2}, pikachu.getEvYields());
        // Only checks that the first egg group was read, not which one it is.
        assertTrue(pikachu.getGroups()[0] >= 0);
        assertEquals("Mouse", PokemonData.Companion.getSpeciesName(context, 25, 8));
        // a language with no description falls back to English
        assertEquals(PokemonData.Companion.getDescription(context, 25, 8), PokemonData.Companion.getDescription(context, 25, 0));
        // The fallback must be real text, not the app's no-entry string.
        assertFalse(PokemonData.Companion.getDescription(context, 25, 8).equals(context.getString(R.string.pokedex_no_entry)));
        assertArrayEquals(new int[]{12, -1}, PokemonData.Companion.getTypeIds(context, 25, 0));
    }

    @Test
    public void nameAndSubtitleAreSplit() {
        // With form 1 the form name goes into the suffix, while getName keeps the base species
        // name.
        PokemonInfo rotom = new PokemonInfo(context, 479, 1, 8);
        assertEquals("Rotom", rotom.getName());
        assertEquals("Heat Rotom", rotom.getSuffix());
        // A species in its default form gives an empty suffix, not null.
        assertEquals("", new PokemonInfo(context, 25, 0, 8).getSuffix());
    }

    @Test
    public void abilityIsLoadedOrUnknown() {
        Ability static_ = new Ability(context, 9, 8);
        assertEquals("Static", static_.getName());
        assertFalse(static_.getDescription().isEmpty());
        assertEquals(Integer.valueOf(9), Ability.findIdByName(context, "Static"));
        assertNull(Ability.findIdByName(context, "No such ability"));
        // Built by id alone: loadLocalizedText finds no row for 9999 and returns null, and the
        // name stays "???".
        Ability unknown = new Ability(9999, false);
        assertNull(unknown.loadLocalizedText(context, 8));
        assertEquals("???", unknown.getName());
    }

    @Test
    public void sqlToolOnAMissingDatabaseRefusesQueries() {
        SqlTool tool = new SqlTool(context, "no_such_table");
        // A one-element array, because a lambda can only capture locals that are effectively
        // final.
        boolean[] ran = {false};
        tool.query(null, null, null, null, cursor -> {
            ran[0] = true;
            // The callback is a Kotlin function returning Unit, so the Java lambda has to return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        assertEquals(1, tool.getErrorCode());
        assertFalse(ran[0]);
    }

    @Test
    public void dataSyncerCopiesTheDatabasesAndResetsCaches() throws Exception {
        File mini = new File(context.getCacheDir(), "mini");
        // Only the parent folder is made; mkdirs returns false when the folder already exists, so
        // the isDirectory check keeps the assertion true on a repeat run.
        assertTrue(new File(mini, "0001").getParentFile().mkdirs() || mini.isDirectory());
        DataSyncer syncer = new DataSyncer(context);
        syncer.resetData(4);
        // resetData(4) deletes the folder at once, on the calling thread, so it can be checked
        // straight away.
        assertFalse(mini.exists());
        syncer.load();
        // load() works on its own thread, so the test polls the ready flag until it is set.
        TestUtil.idleUntil(syncer::isReady);
        assertTrue(context.getDatabasePath("pkmn_data").exists());
        assertTrue(context.getDatabasePath("moves").exists());
        // a first launch records the install date and the version
        assertTrue(AppSettings.getInstallDate(context) > 0);
        assertEquals(4400, AppSettings.getVersion(context));
    }

    @Test
    public void firstLaunchCopiesTheDatabasesIntoANewFolder() {
        // Before Android 7, getDatabasePath does not make the databases folder.
        File folder = new File(context.getFilesDir(), "first/databases");
        // Only getDatabasePath is overridden, pointing into a folder that does not exist yet, so
        // copyAllDatabases has to create it before copying and must report true.
        Context firstLaunch = new ContextWrapper(context) {
            @Override
            public File getDatabasePath(String name) {
                return new File(folder, name);
            }
        };
        assertTrue(PkmnDatabaseHelper.copyAllDatabases(firstLaunch, false));
        assertTrue(new File(folder, "pkmn_data").exists());
    }
}
