/*
 * Cursor callback that copies the first row's value from the chosen language column into a shared
 * holder. When the query returns no row, the holder keeps what the caller put there, which
 * getSpeciesName sets to null.
 */
package app.pokemon.model;

import android.database.Cursor;

import com.norrora.pocketdexter.tools.SqlTool;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

final class SpeciesNameQuery extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    SpeciesNameQuery(Ref.ObjectRef speciesName, SqlTool sqlTool, String languageColumn) {
        super(1);
        this.speciesName = speciesName;
        this.sqlTool = sqlTool;
        this.languageColumn = languageColumn;
    }

    private final Ref.ObjectRef speciesName;
    private final SqlTool sqlTool;
    private final String languageColumn;

    public final void readSpeciesName(Cursor cursor) {
        if (cursor.moveToFirst()) {
            // Only the first row is read; any further rows are ignored.
            this.speciesName.element = this.sqlTool.getString(this.languageColumn);
        }
    }

    @Override
    public Object invoke(Object cursor) {
        readSpeciesName((Cursor) cursor);
        return Unit.INSTANCE;
    }
}
