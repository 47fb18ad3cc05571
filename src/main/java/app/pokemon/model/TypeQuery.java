/*
 * Cursor callback that writes type1 and type2 of the first row into the caller's array in place.
 * With no row, the array keeps its prior contents, such as the -1 defaults from getTypeIds.
 */
package app.pokemon.model;

import android.database.Cursor;

import com.norrora.pocketdexter.tools.SqlTool;

import kotlin.Unit;

final class TypeQuery extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    TypeQuery(int[] types, SqlTool sqlTool) {
        super(1);
        this.types = types;
        this.sqlTool = sqlTool;
    }

    private final int[] types;
    private final SqlTool sqlTool;

    public final void readTypes(Cursor cursor) {
        if (cursor.moveToFirst()) {
            this.types[0] = this.sqlTool.getInt("type1");
            this.types[1] = this.sqlTool.getInt("type2");
        }
    }

    @Override
    public Object invoke(Object cursor) {
        readTypes((Cursor) cursor);
        return Unit.INSTANCE;
    }
}
