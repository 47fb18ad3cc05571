/*
 * Holds one Pokémon form's data loaded from the pkmn_data table. The full constructor runs a
 * single query keyed by id and form, and fills stats, details, types, abilities and names
 * according to the flags passed. Names splits stored text of the shape "name|subtitle" into a name
 * and a subtitle, picking the column from the language setting. The static Companion finder does
 * narrower lookups (description with English fallback, species name, type ids) by handing cursor
 * callbacks from the sibling query classes to SqlTool. Those callbacks pass results back through
 * shared holders or arrays.
 */
package app.pokemon.model;

import android.content.Context;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.AppSettings;
import com.norrora.pocketdexter.tools.JsonHelper;
import com.norrora.pocketdexter.tools.PkmnDatabaseHelper;
import com.norrora.pocketdexter.tools.SqlTool;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PokemonData {

    public final class Names {

        public String getEnglishName() {
            return this.englishName;
        }

        public String getLocalizedName() {
            return this.localizedName;
        }

        private String localizedName = "";
        private String englishName = "";
        private String subtitle = "";

        /**
         * Records which language localizedName came from; loadFromEnglish and the names-array
         * fallback set it to 8.
         */
        private int language;

        public int getLanguage() {
            return this.language;
        }


        /**
         * Stores pkmnLanguage in language, then picks the column: ids 0 to 5 map to their own
         * columns and any other id reads english. Example: id 4 with stored text "X|Y" gives
         * localizedName X and subtitle Y.
         */
        public void loadFromDatabase(SqlTool sqlTool, int pkmnLanguage) {
            String english = sqlTool.getString("english");
            String columnLanguage;
            switch (language = pkmnLanguage) {
                case 0:
                    columnLanguage = "japanese";
                    break;
                case 1:
                    columnLanguage = "romaji";
                    break;
                case 2:
                    columnLanguage = "korean";
                    break;
                case 3:
                    columnLanguage = "chinese";
                    break;
                case 4:
                    columnLanguage = "french";
                    break;
                case 5:
                    columnLanguage = "german";
                    break;
                default:
                    columnLanguage = "english";
            }

            String localizedText = sqlTool.getString(columnLanguage);
            this.localizedName = firstWordOf(localizedText);
            this.subtitle = secondWordOf(localizedText);

            // For language 8 the localized first word is reused instead of splitting english
            // again; a null english column leaves englishName empty.
            if (english != null) {
                // 8 is the English language id.
                if (pkmnLanguage != 8) {
                    englishName = firstWordOf(english);
                    secondWordOf(english);
                } else {
                    englishName = localizedName;
                }
            } else {
                englishName = "";
            }
        }

        /**
         * Both names get the part before the first '|', and subtitle gets the part after it.
         */
        public void loadFromEnglish(String englishText) {
            this.localizedName = this.englishName = firstWordOf(englishText);
            this.subtitle = secondWordOf(englishText);
            this.language = 8;
        }

        /**
         * Missing keys fall back to the given defaults, so an absent pkmnName or pkmnEnglishName
         * yields an empty name and an absent pkmnNameLang yields language 0.
         */
        public void loadFromJson (JSONObject jsonObject) throws JSONException {
            this.localizedName = JsonHelper.INSTANCE.getString(jsonObject, "pkmnName", "");
            // The subtitle must be taken before localizedName is cut down to its first word,
            // because afterwards the '|' part is gone.
            this.subtitle = secondWordOf(this.localizedName);
            this.localizedName = firstWordOf(this.localizedName);
            String english = JsonHelper.INSTANCE.getString(jsonObject,"pkmnEnglishName", "");
            this.englishName = firstWordOf(english);
            secondWordOf(english);
            this.language = JsonHelper.INSTANCE.getInt(jsonObject, "pkmnNameLang", 0);

            // If either name is empty and the object has a names array, both names are replaced by
            // index 8 of that array; JSONArray.getString throws JSONException when that index
            // holds no value.
            if (this.localizedName.equals("") || this.englishName.equals(""))  {
                if (jsonObject.has("names")) {
                    // Fall back to the English entry of the names array.
                    JSONArray names = jsonObject.getJSONArray("names");
                    this.localizedName = names.getString(8);
                    this.englishName = names.getString(8);
                    this.language = 8;
                }
            }
        }

    }

    /**
     * Seven base stats from one pkmn_data row; getStat indexes them 0 to 6 with total at 6, and
     * returns 0 for any other id.
     */
    public final class Stats {
        public int getHp() {
            return hp;
        }

        public int getSpeed() {
            return speed;
        }

        public int getStat(int statId) {
            switch (statId) {
                case 0: return hp;
                case 1: return attack;
                case 2: return defense;
                case 3: return specialAttack;
                case 4: return specialDefense;
                case 5: return speed;
                case 6: return total;
                default: return 0;
            }
        }

        /**
         * On a tie between attack and specialAttack, both bias checks return false.
         */
        public boolean hasPhysicalBias() {
            return attack > specialAttack;
        }

        public boolean hasSpecialBias() {
            return specialAttack > attack;
        }

        private int hp, attack, defense, specialAttack, specialDefense, speed, total;

        public void loadFrom(SqlTool sqlTool) {
            hp = sqlTool.getInt("hp");
            attack = sqlTool.getInt("attack");
            defense = sqlTool.getInt("defense");
            specialAttack = sqlTool.getInt("attack_sp");
            specialDefense = sqlTool.getInt("defense_sp");
            speed = sqlTool.getInt("speed");
            total = sqlTool.getInt("total");
        }

        /**
         * Copies field by field, so the two Stats objects stay independent afterwards.
         */
        public void copyFrom(Stats other) {
            hp = other.hp;
            attack = other.attack;
            defense = other.defense;
            specialAttack = other.specialAttack;
            specialDefense = other.specialDefense;
            speed = other.speed;
            total = other.total;
        }
    }

    /**
     * Splits on '|' and returns the first part; text without '|' comes back whole, and an empty
     * string returns an empty string.
     */
    private static String firstWordOf(String text) {
        return StringsKt.split(text, new char[]{'|'}, false, 0).get(0);
    }

    /**
     * Returns the part between the first and second '|', or an empty string when there is no '|'.
     * Example: "A|B|C" gives B.
     */
    private static String secondWordOf(String text) {
        List<String> splitText = StringsKt.split(text, new char[]{'|'}, false, 0);
        if (splitText.size() > 1) {
            return splitText.get(1);
        }

        return "";
    }

    private final int pokemonId;
    private int form;

    private final Names names;
    private final Stats stats;

    /**
     * Each two-slot array holds -1 in any slot the loader has not filled; evYields starts as six
     * zeros.
     */
    private final int[] tags;
    private final int[] types;
    private final int[] groups;
    private final int[] evYields;

    private final ArrayList<Ability> abilities;

    private ArrayList<Move> learnableMoves;

    private int height, weight, color, shape;
    private int catchRate, family, eggCycles;
    private int baseExp, happiness, growth, genderDifferences;

    private int maleRatio, femaleRatio;

    public int getBaseExp() {
        return baseExp;
    }

    public int getCatchRate() {
        return catchRate;
    }

    public int getEggCycles() {
        return eggCycles;
    }

    public int[] getGroups() {
        return groups;
    }

    public int getGrowth() {
        return growth;
    }

    public int getHappiness() {
        return happiness;
    }

    public int getHeight() {
        return height;
    }

    public int getMaleRatio() {
        return maleRatio;
    }

    /**
     * Wraps the localized name in a format string chosen by form; any form not listed returns the
     * bare name.
     */
    public String getDisplayName(Context context) {
        String infix = getName();
        // Form codes: 256-259 mega and primal, 512/513 regional, 768/769 Gigantamax.
        switch (getForm()) {
            case 512: return context.getString(R.string.pkmn_alolan, infix);
            case 513: return context.getString(R.string.pkmn_galar, infix);
            case 256: return context.getString(R.string.pkmn_mega, infix);
            case 257: return context.getString(R.string.pkmn_mega_x, infix);
            case 258: return context.getString(R.string.pkmn_mega_y, infix);
            case 259: return context.getString(R.string.pkmn_primal, infix);
            case 768:
            case 769: return context.getString(R.string.pkmn_gmax, infix);
            default: return infix;
        }
    }

    public ArrayList<Move> getLearnableMoves() {
        return learnableMoves;
    }

    public String getName() {
        return names.getLocalizedName();
    }

    public int getPokemonId() {
        return pokemonId;
    }

    public Names getNames() {
        return names;
    }

    public Stats getStats() {
        return stats;
    }

    public int getType1() {
        return types[0];
    }

    public int getType2() {
        return types[1];
    }

    public int[] getTags() {
        return tags;
    }

    public int[] getTypes() {
        return types;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Covers only forms 768 and 769.
     */
    public boolean isGigantamax() {
        return 768 <= form && 769 >= form;
    }

    /**
     * The range includes 259, so primal forms also count as mega here.
     */
    public boolean isMega() {
        return 256 <= form && 259 >= form;
    }

    protected void setFemaleRatio(int femaleRatio) {
        this.femaleRatio = femaleRatio;
    }

    public void setForm(int form) {
        this.form = form;
    }

    protected void setMaleRatio(int maleRatio) {
        this.maleRatio = maleRatio;
    }

    /**
     * Builds an empty record without touching the database. The context constructors start here,
     * so every array and list exists even when their query finds no row.
     */
    public PokemonData(int pId, int form) {
        this.pokemonId = pId;
        this.form = form;
        names = new Names();
        stats = new Stats();
        tags = new int[] {-1, -1};
        types = new int[] {-1, -1};
        groups = new int[] {-1, -1};
        evYields = new int[6];
        abilities = new ArrayList<>();
        learnableMoves = new ArrayList<>();
    }

    public PokemonData(Context context, int pId, int form) {
        this(context, pId, form, false, false, false);
    }

    /**
     * Loads one row for this id and form; if no row matches, every field keeps the defaults from
     * the two-argument constructor. The flags are tested in the order statsOnly, namesOnly,
     * typesOnly, so statsOnly wins when several are true.
     */
    public PokemonData(Context context, int pId, int form,
                       boolean statsOnly, boolean namesOnly, boolean typesOnly) {
        this(pId, form);

        final SqlTool sqlTool = new SqlTool(context, "pkmn_data");
        String selection = "_id=" + pId + " AND form_id=" + form;
        // 0 loads everything, 1 only stats, 2 no stats or details, 3 no details or names.
        final int loadMode = statsOnly ? 1
                : namesOnly ? 2
                : typesOnly ? 3 : 0;

        sqlTool.query(null, selection, null, null, cursor -> {
            if (cursor.moveToFirst()) {
                // Stats load in modes 0, 1 and 3.
                if (loadMode != 2) {
                    stats.loadFrom(sqlTool);
                }

                if (loadMode == 0) {
                    height = sqlTool.getInt("height");
                    weight = sqlTool.getInt("weight");
                    color = sqlTool.getInt("color");
                    shape = sqlTool.getInt("shape");
                    catchRate = sqlTool.getInt("catch_rate");
                    family = sqlTool.getInt("family");
                    eggCycles = sqlTool.getInt("egg_cycles");
                    baseExp = sqlTool.getInt("base_exp");
                    happiness = sqlTool.getInt("happiness");
                    growth = sqlTool.getInt("growth");
                    genderDifferences = sqlTool.getInt("gender_differences");
                    tags[0] = sqlTool.getInt("tag1");
                    tags[1] = sqlTool.getInt("tag2");
                    groups[0] = sqlTool.getInt("egg1");
                    groups[1] = sqlTool.getInt("egg2");

                    // ev_yield is split on commas, and each part is parsed into the evYields slot
                    // of the same index. Example: "0,2,0,0,0,1" sets slot 1 to 2 and slot 5 to 1.
                    // More than six parts throw ArrayIndexOutOfBoundsException, and a non-numeric
                    // part throws NumberFormatException.
                    List<String> evs = StringsKt.split(sqlTool.getString("ev_yield"), new String[]{","},
                            false, 0);
                    Iterator<Integer> iterator = CollectionsKt.getIndices(evs).iterator();
                    while (iterator.hasNext()) {
                        int i = ((IntIterator) iterator).nextInt();
                        evYields[i] = Integer.parseInt(evs.get(i));
                    }
                }

                // Types and abilities load in modes 0, 2 and 3. Abilities are cleared first and
                // ids of 0 or below are skipped. Example: ability1 5, ability2 0 and hidden 7 give
                // two entries, and only the last is flagged hidden.
                if (loadMode != 1) {
                    types[0] = sqlTool.getInt("type1");
                    types[1] = sqlTool.getInt("type2");
                    final int ability1 = sqlTool.getInt("ability1");
                    final int ability2 = sqlTool.getInt("ability2");
                    final int abilityH = sqlTool.getInt("ability_hidden");
                    abilities.clear();
                    if (ability1 > 0) abilities.add(new Ability(ability1, false));
                    if (ability2 > 0) abilities.add(new Ability(ability2, false));
                    if (abilityH > 0) abilities.add(new Ability(abilityH, true));
                }

                // Gender ratios and names load only in modes 0 and 2; the name language is read
                // from AppSettings at load time.
                if (loadMode == 0 || loadMode == 2) {
                    maleRatio = sqlTool.getInt("male_ratio");
                    femaleRatio = sqlTool.getInt("female_ratio");
                    names.loadFromDatabase(sqlTool, AppSettings.getPkmnLanguage(context));
                }
            }
            return Unit.INSTANCE;
        });
    }

    public int[] getEvYields() {
        return evYields;
    }

    public String getEnglishName() {
        return names.getEnglishName();
    }

    public int getFamily() {
        return family;
    }

    public int getFemaleRatio() {
        return femaleRatio;
    }

    public int getForm() {
        return form;
    }

    public ArrayList<Ability> getAbilities() {
        return abilities;
    }

    public static final PokemonDataFinder Companion = new PokemonDataFinder();

    /**
   * Reached through the static field Companion; named apart from it so Kotlin callers see the field.
   */
  public static final class PokemonDataFinder {

        private PokemonDataFinder() {
        }

        /**
         * Starts with the no-entry string and the requested language, then lets DescriptionQuery
         * update result through the shared holders. The returned text is the requested entry, else
         * the English one, else the no-entry string.
         */
        public final String getDescription(Context context, int pokemonId, int language) {
            final SqlTool sqlTool = new SqlTool(context, "pkmn_descriptions");
            final String[] columns = {"_id", "language", "description"};
            final Ref.ObjectRef selection = new Ref.ObjectRef();
            selection.element = "_id=" + pokemonId + " AND language=" + language;
            final Ref.ObjectRef result = new Ref.ObjectRef();
            result.element = context.getString(R.string.pokedex_no_entry);
            final Ref.BooleanRef found = new Ref.BooleanRef();
            found.element = false;

            sqlTool.withWritableDatabase(
                    new DescriptionQuery(columns, selection, result, sqlTool, found, pokemonId));
            return (String) result.element;
        }

        /**
         * The column name comes from PkmnDatabaseHelper.languageName; returns that column's value
         * for the id, or null when no row matches.
         */
        public final String getSpeciesName(Context context, int pokemonId, int language) {
            final SqlTool sqlTool = new SqlTool(context, "pkmn_species");
            final String columnLanguage = PkmnDatabaseHelper.languageName(language);
            final String[] columns = {"_id", columnLanguage};
            String selection = "_id=" + pokemonId;
            final Ref.ObjectRef speciesName = new Ref.ObjectRef();
            speciesName.element = null;

            sqlTool.query(columns, selection, null, null,
                    new SpeciesNameQuery(speciesName, sqlTool, columnLanguage));

            return (String) speciesName.element;
        }

        /**
         * Returns type1 and type2 for the id and form, or {-1, -1} when no row matches.
         */
        public final int[] getTypeIds(Context context, int pokemonId, int altForm) {
            final SqlTool sqlTool = new SqlTool(context, "pkmn_data");
            final String[] columns = {"_id", "form_id", "type1",
                    "type2"};
            final String selection = "_id=" + pokemonId + " AND form_id=" + altForm;
            final int[] typeIds = {-1, -1};

            sqlTool.query(columns, selection, null, null, new TypeQuery(typeIds, sqlTool));

            return typeIds;
        }
    }

}
