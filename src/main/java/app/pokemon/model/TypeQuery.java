package app.pokemon.model;

import android.database.Cursor;

import com.norrora.pocketdexter.tools.SqlTool;

import d.s;

final class TypeQuery extends d.y.d.j implements d.y.c.l {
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
    public Object k(Object cursor) {
        readTypes((Cursor) cursor);
        return s.a;
    }
}
