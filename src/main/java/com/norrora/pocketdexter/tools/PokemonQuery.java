/*
 * Looks up names in the "pkmn_data" database, choosing the name column from a language id: by an
 * inclusive _id range through RangeCursorHandler, or by a list of int triples through
 * NameLookupHandler, which calls back into variantOf. The one shared instance is reached through
 * INSTANCE.
 */
package com.norrora.pocketdexter.tools;

import android.content.Context;

import app.pokemon.model.PokemonInfo;

import java.util.ArrayList;
import java.util.Collections;

public final class PokemonQuery {

    /**
     * The upper 16 bits are read as flags, and the first flag fully present replaces the whole
     * value. Form 16777219 has upper part 256 and becomes 256, while form 5 has upper part 0 and
     * is returned as 5.
     */
    final int variantOf(int form) {
        int idForm = form;
        // Form flags are stored in the upper 16 bits
        int prefix = idForm >> 16;
        if (hasFlag(prefix, 256)) {
            idForm = 256;
        } else if (hasFlag(prefix, 257)) {
            idForm = 257;
        } else if (hasFlag(prefix, 258)) {
            idForm = 258;
        } else if (hasFlag(prefix, 259)) {
            idForm = 259;
        } else if (hasFlag(prefix, 512)) {
            idForm = 512;
        }

        return idForm;
    }

    public static final PokemonQuery INSTANCE;

    public final ArrayList<PokemonInfo> queryById(Context context, int lang, int pkmnId) {
        return queryIdRange(context, lang, pkmnId, pkmnId);
    }

    public final ArrayList<PokemonInfo> queryIdRange(Context context, int lang, int firstId, int lastId) {

        SqlTool handler = new SqlTool(context, "pkmn_data");
        // BETWEEN is inclusive, so queryById passes one id twice to get every form of that id; a
        // first id above the last matches no rows.
        String where = "_id BETWEEN " + firstId + " AND " + lastId;
        // Language 4 selects the "french" column, and unknown ids fall back to "english".
        String languageColumn = PkmnDatabaseHelper.languageName(lang);
        String[] columns = new String[]{"_id", "form_id", languageColumn};
        ArrayList result = new ArrayList();

        handler.query(columns, where, "_id,form_id", null, new RangeCursorHandler(languageColumn, result));

        return result;
    }

    public final ArrayList<PokemonInfo> queryPkmnList(final Context context, final int lang, final ArrayList<int[]> pkmnList) {
        SqlTool database = new SqlTool(context, "pkmn_data");
        String localeColumn = PkmnDatabaseHelper.languageName(lang);
        String[] columns = new String[]{"_id", "form_id", localeColumn};
        ArrayList result = new ArrayList(pkmnList.size());
        database.withWritableDatabase(new NameLookupHandler(pkmnList, columns, result, database, localeColumn));
        return result;
    }

    public final ArrayList<PokemonInfo> queryPkmnArray(Context context, int lang, int[][] pkmnList) {
        ArrayList list = new ArrayList(pkmnList.length);
        // The list holds the caller's inner int arrays themselves.
        Collections.addAll(list, pkmnList);
        return queryPkmnList(context, lang, list);
    }

    private final boolean hasFlag(int input, int flag) {
        // True only when every bit of flag is set: input 257 with flag 256 passes, input 1 with
        // flag 257 does not.
        return flag == (input & flag);
    }

    private PokemonQuery() {
    }

    static {
        INSTANCE = new PokemonQuery();
    }
}
