/*
 * Wraps one species and form from PokemonData with the editable battle setup: level, happiness,
 * ability, nature, gender, held item, moves, EVs, IVs, nickname and shininess. There are three
 * ways to build one. The JSON constructor rebuilds a saved entry, the Context constructor starts a
 * fresh entry with defaults, and the bare constructor sets defaults only. toJson writes the keys
 * that the JSON constructor reads, so a saved entry can be loaded back. Forms that isMega()
 * reports as mega get their stone from a bundled asset file, and loadHeldItem and
 * updateMoveVersions later swap in versions of the item and moves for one language.
 */
package app.pokemon.model;

import android.content.Context;
import android.database.Cursor;

import com.norrora.pocketdexter.tools.JsonHelper;
import com.norrora.pocketdexter.tools.PkmnDatabaseHelper;
import com.norrora.pocketdexter.tools.SqlTool;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BattlePokemon extends PokemonData {
    /**
     * Held in 0..255 by setBattleHappiness; it defaults to 255.
     */
    private int battleHappiness;
    /**
     * Held in 0..100 by setBattleLevel; it defaults to 50.
     */
    private int battleLevel;
    private Ability ability;

    private final ArrayList<Move> moves;
    private Item heldItem;

    //additional knowledge
    private int gender;
    private String nickName;
    private Nature nature;
    /**
     * Six values, read and written by index in the JSON constructor and toJson. They default to
     * all 0.
     */
    private int[] evs;
    /**
     * Six values that default to all 31.
     */
    private int[] ivs;
    /**
     * Set from System.currentTimeMillis() when the object is first created. It is saved in JSON so
     * that a reloaded entry keeps the same value instead of taking a new timestamp.
     */
    private long secretId;
    private boolean shiny;

    /**
     * Builds the name suffix from the form number. Forms 256 to 259, 512, 513 and 768 map to a
     * fixed suffix whatever the species. Forms 1 to 5 depend on getPokemonId(): for example, form
     * 2 with id 479 gives "-Wash", while form 4 with any id other than 479 gives "". Any pair that
     * no branch matches gives "".
     */
    public final String getFormSuffix() {
        String suffix = "";

        if(this.getForm() == 256) {
            suffix = "-Mega";
        } else if(this.getForm() == 257) {
            suffix = "-Mega-X";
        } else if(this.getForm() == 258) {
            suffix = "-Mega-Y";
        } else if(this.getForm() == 259) {
            suffix = "-Primal";
        } else if(this.getForm() == 512) {
            suffix = "-Alola";
        } else if(this.getForm() == 513) {
            suffix = "-Galar";
        } else if(this.getForm() == 768) {
            suffix = "-Gmax";
        } else if(this.getForm() == 1) {
            switch (this.getPokemonId()) {
                case 550:
                    suffix = "-Blue-Stripped";
                    break;
                case 386:
                    suffix = "-Attack";
                    break;
                case 492:
                    suffix = "-Sky";
                    break;
                case 351:
                    suffix = "-Sunny";
                    break;
                case 479:
                    suffix = "-Heat";
                    break;
                case 648:
                    suffix = "-Pirouette";
                    break;
                case 641:
                case 642:
                case 645:
                    suffix = "-Therian";
                    break;
                case 646:
                    suffix = "-White";
                    break;
                case 741:
                    suffix = "-Pom-Pom";
                    break;
                case 745:
                    suffix = "-Midnight";
                    break;
                case 849:
                    suffix = "-Low-Key";
                    break;
                case 718:
                    suffix = "-10%";
                    break;
                case 710:
                case 711:
                    suffix = "-Small";
                    break;
                case 876:
                    suffix = "-F";
                    break;
                case 800:
                    suffix = "-Dusk-Mane";
                    break;
                case 720:
                    suffix = "-Unbound";
                    break;
                case 658:
                    suffix = "-Ash";
                    break;
                case 487:
                    suffix = "-Origin";
                    break;
                case 888:
                case 889:
                    suffix = "-Crowned";
                    break;
            }
        } else if(this.getForm() == 2) {
            switch (this.getPokemonId()) {
                case 646:
                    suffix = "-Black";
                    break;
                case 741:
                    suffix = "-Pa'u";
                    break;
                case 745:
                    suffix = "-Dusk";
                    break;
                case 386:
                    suffix = "-Defense";
                    break;
                case 351:
                    suffix = "-Rainy";
                    break;
                case 479:
                    suffix = "-Wash";
                    break;
                case 718:
                    suffix = "-Complete";
                    break;
                case 710:
                case 711:
                    suffix = "-Large";
                    break;
                case 800:
                    suffix = "-Dawn-Wings";
                    break;
            }
        } else if(this.getForm() == 3) {
            switch (this.getPokemonId()) {
                case 741:
                    suffix = "-Sensu";
                    break;
                case 386:
                    suffix = "-Speed";
                    break;
                case 351:
                    suffix = "-Snowy";
                    break;
                case 479:
                    suffix = "-Frost";
                    break;
                case 710:
                case 711:
                    suffix = "-Super";
                    break;
                case 800:
                    suffix = "-Ultra";
                    break;
            }
        } else if(this.getForm() == 4) {
            if(this.getPokemonId() == 479) {
                suffix = "-Fan";
            }
        } else if(this.getForm() == 5) {
            if(this.getPokemonId() == 479) {
                suffix = "-Mow";
            }
        }
        return suffix;
    }

    /**
     * Scans the CSV asset for the row whose first two columns equal this species id and form, and
     * sets heldItem from the third column. A missing file, a bad number or no matching row is
     * caught and only printed, which leaves heldItem as it was, normally the empty Item(0) set by
     * the constructor.
     */
    private void loadMegaStone(Context ctx) {
        try {
            final InputStream isPkmn = ctx.getResources().getAssets().open("data/mega_stones.txt");
            InputStreamReader streamPkmn = new InputStreamReader(isPkmn);
            BufferedReader brPkmn = new BufferedReader(streamPkmn);

            int found = 0;
            // the first line is skipped
            brPkmn.readLine();
            String line = brPkmn.readLine();

            // Stops at the first matching row, so if rows repeat, the earliest one wins.
            while (found == 0 && line != null) {

                // Needs at least three comma-separated columns per row. A shorter matching row
                // throws, and the catch below swallows it.
                List<String> split = StringsKt.split(line, new String[]{","}, false, 0);
                int currentPkmn = Integer.parseInt(split.get(0));
                int currentForm = Integer.parseInt(split.get(1));

                if (currentPkmn == this.getPokemonId() && currentForm == this.getForm()) {
                    int itemId = Integer.parseInt(split.get(2));
                    this.heldItem = new Item(itemId);

                    found = 1;
                }
                line = brPkmn.readLine();
            }

            streamPkmn.close();
            brPkmn.close();

            // Throwing here only routes the miss into the catch block below; callers never see it.
            if(found==0) {
                throw new Exception("Could not find mega stone for pkmn ["+this.getPokemonId()+","+this.getForm()+"]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds an entry from JSON. The keys "id", "currentAbility", "evs", "ivs" and "moves" are
     * required, and a missing one throws JSONException. Every other key falls back to a default.
     * The "evs" and "ivs" arrays need at least six entries; later entries are ignored.
     */
    public BattlePokemon(Context ctx, JSONObject pkmnObject) throws JSONException {

        super(ctx, pkmnObject.getInt("id"), JsonHelper.INSTANCE.getInt(pkmnObject, "form", 0), false, true, false);
        // Defaults are set first so that every field has a value even though most of them are
        // overwritten below.
        gender = -1;
        nickName = "";
        battleLevel = 50;
        battleHappiness = 255;
        moves = new ArrayList<>(4);
        ability = new Ability();
        heldItem = new Item(0);
        nature = new Nature();
        evs = new int[]{0,0,0,0,0,0};
        ivs = new int[]{31,31,31,31,31,31};

        // Derives the gender used when "gender" is absent. A ratio pair of 8/0 gives 1, 0/8 gives
        // 2, 0/0 gives 0, and any mixed ratio stays -1.
        int defaultGender = -1;
        if (getMaleRatio() == 8 && getFemaleRatio() == 0) {
            //pkmn is auto male
            defaultGender = 1;
        } else if (getMaleRatio() == 0 && getFemaleRatio() == 8) {
            //pkmn is auto female
            defaultGender = 2;
        } else if (getMaleRatio() == 0 && getFemaleRatio() == 0) {
            //pkmn is genderless
            defaultGender = 0;
        }

        JsonHelper.JsonAccessor json = JsonHelper.INSTANCE;

        secretId = json.getLong(pkmnObject, "secretId", System.currentTimeMillis());
        // These go through the clamping setters, so a stored happiness of 300 loads as 255 and a
        // level of 120 loads as 100.
        setBattleHappiness(json.getInt(pkmnObject, "battleHappiness", 255));
        setBattleLevel(json.getInt(pkmnObject, "battleLevel", 50));

        //gender, nature, evs and other additional info

        int abilityId = pkmnObject.getInt("currentAbility");
        // The ability is built from the stored id alone, not picked from this species' ability
        // list.
        ability = new Ability(abilityId, false);

        int natureId = json.getInt(pkmnObject, "nature", 0);
        nature = new Nature(natureId);

        nickName = json.getString(pkmnObject, "nickName", "");
        gender = json.getInt(pkmnObject, "gender", defaultGender);
        shiny = json.getBoolean(pkmnObject, "shiny", false);

        int heldItemId = json.getInt(pkmnObject, "itemHeld", 0);
        heldItem = new Item(heldItemId);

        // Name data is read from the same JSON object; this pairs with the name keys that toJson
        // writes.
        this.getNames().loadFromJson(pkmnObject);

        JSONArray evsArray = pkmnObject.getJSONArray("evs");
        for (int i : ArraysKt.getIndices(evs)) {
            evs[i] = evsArray.getInt(i);
        }

        JSONArray ivsArray = pkmnObject.getJSONArray("ivs");
        for (int i : ArraysKt.getIndices(ivs)) {
            ivs[i] = ivsArray.getInt(i);
        }

        // Moves are appended in array order with no limit, even though the list starts with
        // capacity 4.
        final JSONArray movesArray = pkmnObject.getJSONArray("moves");
        final int theLength = movesArray.length();
        for (int i = 0; i < theLength; i++) {
            final int moveId = movesArray.getInt(i);
            moves.add(new Move(moveId));
        }

    }

    /**
     * Starts a fresh entry for a species and form. It takes the first listed ability if there is
     * one, and sets gender to 0 for genderless species or -1 otherwise. For mega forms it also
     * loads the matching stone as the held item, which needs a Context to read the asset.
     */
    public BattlePokemon(Context ctx, int pkmnId, int pkmnForm) {
        super(ctx, pkmnId, pkmnForm, false, true, false);

        gender = -1;
        nickName = "";
        battleLevel = 50;
        battleHappiness = 255;
        moves = new ArrayList<>(4);
        ability = new Ability();
        heldItem = new Item(0);
        nature = new Nature();
        evs = new int[]{0,0,0,0,0,0};
        ivs = new int[]{31,31,31,31,31,31};
        secretId = System.currentTimeMillis();

        if (this.getAbilities().size() > 0) {
            ability = this.getAbilities().get(0);
        }

        // genderless species get 0, all others stay unset (-1)
        gender = (this.getMaleRatio() == 0 && this.getFemaleRatio() == 0) ? 0 : -1;

        if (this.isMega()) {
            this.loadMegaStone(ctx);
        }
    }

    /**
     * Sets defaults only. No ability is chosen from the species, gender stays -1 and no mega stone
     * is loaded.
     */
    public BattlePokemon(int pkmnId, int pkmnForm) {
        super(pkmnId, pkmnForm);

        gender = -1;
        nickName = "";
        battleLevel = 50;
        battleHappiness = 255;
        moves = new ArrayList<>(4);
        ability = new Ability();
        heldItem = new Item(0);
        nature = new Nature();
        evs = new int[]{0,0,0,0,0,0};
        ivs = new int[]{31,31,31,31,31,31};
        secretId = System.currentTimeMillis();
    }

    public final String getNickName() {
        return nickName;
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Falls back to the localized species name only when the nickname is exactly "". A null
     * nickname set through setNickName is returned as null.
     */
    public final String getDisplayName() {
        if(!"".equals(nickName)) {
            return nickName;
        } else {
            return this.getNames().getLocalizedName();
        }
    }

    /**
     * Returns the live array, so changes a caller makes to it change this entry. setEvs likewise
     * stores the caller's array as it is.
     */
    public final int[] getEvs() {
        return evs;
    }

    public final void setEvs(int[] value) {
        evs = value;
    }

    public final int[] getIvs() {
        return ivs;
    }

    public final void setIvs(int[] value) {
        ivs = value;
    }

    public final long getSecretId() {
        return this.secretId;
    }

    public final boolean isShiny() {
        return shiny;
    }

    public final void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    /**
     * Sums the six values; for example {252, 252, 4, 0, 0, 0} gives 508.
     */
    public final int getTotalEvs() {
        return ArraysKt.sum(evs);
    }

    public final int getGender() {
        return gender;
    }

    public final void setGender(int gender) {
        this.gender = gender;
    }


    /**
     * Replaces each move with its entry in that language, keeping the order. A null lookup
     * throws NullPointerException, and moves before it stay replaced.
     */
    public final void updateMoveVersions(Context ctx, int language)
    {
        int theSize = this.moves.size();
        for(int i = 0; i < theSize; i++) {
            Move temp = Move.query.findById(ctx, this.moves.get(i).getId(), language);
            if (temp == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.moves.set(i, temp);
        }
    }

    public final ArrayList<Move> getMoves() {
        return this.moves;
    }

    public final Ability getAbility() {
        return ability;
    }

    public final void setAbility(Ability value) {
        ability = value;
    }

    public final Nature getNature() {
        return nature;
    }

    public final void setNature(final Nature nature) {
        this.nature = nature;
    }

    public final int getBattleHappiness() {
        return battleHappiness;
    }

    public final void setBattleHappiness(final int battleHappiness) {
        // Out-of-range input is clamped rather than rejected: -10 becomes 0 and 999 becomes 255.
        this.battleHappiness = RangesKt.coerceIn(battleHappiness, 0, 255);
    }

    /**
     * Switches to another form in place. It loads that form's data into a temporary PokemonData
     * and copies over only the types and the ability list. Other inherited data is left as it was.
     */
    public final void changeForm(Context context, int pkmnForm) {
        this.setForm(pkmnForm);

        PokemonData temp = new PokemonData(context, this.getPokemonId(), pkmnForm,false, false, true);

        // Copies entry by entry into the existing types array, limited by this object's array
        // length rather than the new form's.
        int theLength = this.getTypes().length;
        for(int i = 0; i < theLength; i++) {
            this.getTypes()[i] = temp.getTypes()[i];
        }

        this.getAbilities().clear();
        this.getAbilities().addAll(temp.getAbilities());
        // The ability is reset to the new form's first ability. If the new list is empty, the
        // previous ability object is kept even though it is no longer in the list.
        if (this.getAbilities().size() > 0) {
            this.ability = this.getAbilities().get(0);
        }
    }

    public final int getBattleLevel() {
        return battleLevel;
    }

    public final void setBattleLevel(final int battleLevel) {
        // Clamped to 0..100, so 150 is stored as 100.
        this.battleLevel = RangesKt.coerceIn(battleLevel, 0, 100);
    }


    public final Item getHeldItem() {
        return heldItem;
    }

    public final void setHeldItem(Item heldItem) {
        this.heldItem = heldItem;
    }

    /**
     * Reloads the held item by its current id, reading the name from the language column chosen by
     * PkmnDatabaseHelper.languageName. If no row matches, heldItem is left unchanged.
     */
    public final void loadHeldItem(final Context context, final int language)
    {
        SqlTool items = new SqlTool(context, "items");
        final String column = PkmnDatabaseHelper.languageName(language);
        final String selection = "_id=" + heldItem.getItemId();
        final String[] columns = new String[]{"_id",column};
        final String sortOrder = column;

        // Adapts the row handling to the Function1 callback that SqlTool.query expects. Values are
        // read through the SqlTool instance, not through the Cursor that is passed in.
        class ItemIdReader extends Lambda implements Function1 {
            public ItemIdReader() {
                super(1);
            }

            public void read(Cursor cursor) {
                // Only the first row is used; the query selects by _id, so one row at most is
                // expected.
                if (cursor.moveToFirst()) {
                    BattlePokemon.this.setHeldItem(new Item(
                            items.getInt("_id"),
                            items.getString(column)
                    ));
                }
            }

            @Override
            public Object invoke(Object cursor) {
                read((Cursor) cursor);
                return Unit.INSTANCE;
            }
        }

        items.query(columns, selection, sortOrder, null, new ItemIdReader());

    }

    @Override
    public String toString()
    {
        return "id= "+  this.getPokemonId() + ", name= " + this.getEnglishName()
                + ", currentAbility= " + this.ability.getId() + ", "+ this.moves.size() + " moves, secret="
                + this.secretId;
    }

    /**
     * converts this object back to a JsonObject
     */
    public final JSONObject toJson() throws JSONException
    {
        // Writes every key that the JSON constructor reads, so toJson followed by the constructor
        // restores the same level, ability id, nature id, EVs, IVs, move ids and secretId.
        JSONObject output = new JSONObject();
        //pkmn data
        output.put("id",     this.getPokemonId());
        output.put("form",   this.getForm());

        //extra data
        output.put("battleHappiness",    battleHappiness);
        output.put("battleLevel",        battleLevel);
        output.put("currentAbility",     ability.getId());
        output.put("nature",             nature.getId());
        output.put("nickName",           nickName);

        output.put("gender",             gender);
        output.put("shiny",              shiny);

        output.put("itemHeld",           heldItem.getItemId());

        // These name keys are not read by the constructor directly; they are there for
        // getNames().loadFromJson when the entry is reloaded.
        output.put("pkmnName",           this.getNames().getLocalizedName());
        output.put("pkmnEnglishName",    this.getNames().getEnglishName());
        output.put("pkmnNameLang",       this.getNames().getLanguage());

        output.put("secretId",           secretId);

        JSONArray evsArray = new JSONArray();
        for (int i : evs) {
            evsArray.put(i);
        }
        output.put("evs", evsArray);

        JSONArray ivsArray = new JSONArray();
        for (int i : ivs) {
            ivsArray.put(i);
        }
        output.put("ivs", ivsArray);

        // Only move ids are stored. On reload each Move is rebuilt with new Move(id).
        JSONArray movesArray = new JSONArray();
        for (Move move : moves) {
            movesArray.put(move.getId());
        }
        output.put("moves", movesArray);

        return output;
    }

}
