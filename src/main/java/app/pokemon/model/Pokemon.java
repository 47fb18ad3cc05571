/*
 * Builds a Pokemon from the row that a SqlTool cursor currently points at: national id, form, the
 * name in the given column, both type columns and the listed abilities. The constructor is
 * private, so the nested factory is the only way to create one. It reads columns straight from the
 * tool, so the caller must position the cursor on a row first. Each ability column with a positive
 * id causes a separate Ability database load in the app's Pokémon language.
 */
package app.pokemon.model;

import android.content.Context;

import com.norrora.pocketdexter.tools.AppSettings;
import com.norrora.pocketdexter.tools.SqlTool;

import java.util.ArrayList;
import java.util.List;

/**
 * A search result: the species and form of the current pkmn_data row, with its types and
 * abilities.
 */
public final class Pokemon {

    public static final Factory factory = new Factory();

    private final PokemonInfo info;
    private final int primaryType;
    private final int secondaryType;
    private final List<Ability> abilities = new ArrayList<>();

    private Pokemon(PokemonInfo info, int primaryType, int secondaryType) {
        this.info = info;
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Reads the row the tool's cursor is on; null when it has no name in that column.
         */
        public Pokemon create(Context context, SqlTool sqlTool, String localeColumn) {
            String name = sqlTool.getString(localeColumn);
            if (name == null) {
                return null;
            }
            Pokemon pokemon = new Pokemon(new PokemonInfo(sqlTool.getInt("_id"), sqlTool.getInt("form_id"), name),
                    sqlTool.getInt("type1"), sqlTool.getInt("type2"));
            // The language setting is read once per row and shared by all abilities of that row.
            int language = AppSettings.getPkmnLanguage(context);
            for (String column : new String[]{"ability1", "ability2", "ability_hidden"}) {
                int abilityId = sqlTool.getInt(column);
                // Ids of 0 or less are skipped, and order follows the columns. For example,
                // ability1=65, ability2=0 and ability_hidden=34 give two abilities, 65 then 34.
                if (abilityId > 0) {
                    pokemon.abilities.add(new Ability(context, abilityId, language));
                }
            }
            return pokemon;
        }
    }

    public String getDisplayName(Context context) {
        return info.getDisplayName(context);
    }

    public List<Ability> getAbilities() {
        return abilities;
    }

    public int getPrimaryType() {
        return primaryType;
    }

    public int getSecondaryType() {
        return secondaryType;
    }

    public boolean isDualType() {
        // Only -1 in type2 makes this false. Any other value, including 0, counts as a second
        // type.
        return secondaryType != -1;
    }

    public int getNationalId() {
        return info.getNationalId();
    }

    public int getFormId() {
        return info.getFormId();
    }
}
