package app.pokemon.model;

import android.content.Context;

import com.norrora.pocketdexter.tools.PkmnDatabaseHelper;
import com.norrora.pocketdexter.tools.SqlTool;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

/**
 * Pokémon ability, read from the abilities table. An ability that is not found keeps the name
 * "???".
 */
public final class Ability {

    private final int id;
    private final boolean hidden;
    private String name = "???";
    private String description = "";

    public Ability() {
        this(0, false);
    }

    public Ability(int id) {
        this(id, false);
    }

    public Ability(int id, boolean hidden) {
        this.id = id;
        this.hidden = hidden;
    }

    /**
     * English name and description.
     */
    public Ability(Context context, int id) {
        this(context, id, 8);
    }

    public Ability(Context context, int id, int language) {
        this(id, false);
        loadLocalizedText(context, language);
    }

    /**
     * Loads the name and description in the given language. Returns the name, or null when the
     * table has no row for this id.
     */
    public String loadLocalizedText(Context context, int language) {
        final SqlTool tool = new SqlTool(context, "abilities");
        final String nameColumn = PkmnDatabaseHelper.languageName(language);
        final String descriptionColumn = PkmnDatabaseHelper.descriptionColumn(language);
        final Ref.BooleanRef found = new Ref.BooleanRef();
        tool.query(new String[]{"_id", nameColumn, descriptionColumn}, "_id=?", new String[]{String.valueOf(id)}, null, null, cursor -> {
            if (cursor.moveToFirst()) {
                name = tool.getString(nameColumn);
                description = tool.getString(descriptionColumn);
                found.element = true;
            }
            return Unit.INSTANCE;
        });
        return found.element ? name : null;
    }

    public void localize(Context context, int language) {
        loadLocalizedText(context, language);
    }

    /**
     * Id of the ability whose English name is the given one, or null.
     */
    public static Integer findIdByName(Context context, String englishName) {
        final SqlTool tool = new SqlTool(context, "abilities");
        final Ref.ObjectRef<Integer> result = new Ref.ObjectRef<>();
        tool.query(new String[]{"_id"}, "english=?", new String[]{englishName}, null, null, cursor -> {
            if (cursor.moveToFirst()) {
                result.element = tool.getInt("_id");
            }
            return Unit.INSTANCE;
        });
        return result.element;
    }

    public int getId() {
        return id;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
