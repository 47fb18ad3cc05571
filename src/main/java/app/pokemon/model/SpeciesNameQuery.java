package app.pokemon.model;

import android.database.Cursor;

import com.norrora.pocketdexter.tools.SqlTool;

import d.s;
import d.y.d.p;

final class SpeciesNameQuery extends d.y.d.j implements d.y.c.l {
    SpeciesNameQuery(p pVar, SqlTool sqlTool, String str) {
        super(1);
        this.speciesName = pVar;
        this.sqlTool = sqlTool;
        this.languageColumn = str;
    }

    private final p speciesName;
    private final SqlTool sqlTool;
    private final String languageColumn;

    public final void readSpeciesName(Cursor cursor) {
        if (cursor.moveToFirst()) {
            p pVar = this.speciesName;
            SqlTool sqlTool = this.sqlTool;
            String str = this.languageColumn;
            pVar.e = sqlTool.getString2(str);
        }
    }

    @Override
    public Object k(Object cursor) {
        readSpeciesName((Cursor) cursor);
        return s.a;
    }
}
