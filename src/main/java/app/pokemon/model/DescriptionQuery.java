package app.pokemon.model;

import android.database.Cursor;

import com.norrora.pocketdexter.tools.SqlTool;

import d.s;
import d.y.d.n;
import d.y.d.p;

final class DescriptionQuery extends d.y.d.j implements d.y.c.l {
    DescriptionQuery(String[] strArr, p pVar, p pVar2, SqlTool sqlTool, n nVar, int i2) {
        super(1);
        this.columns = strArr;
        this.selection = pVar;
        this.result = pVar2;
        this.sqlTool = sqlTool;
        this.found = nVar;
        this.pokemonId = i2;
    }

    private final String[] columns;
    private final p selection;
    private final p result;
    private final SqlTool sqlTool;
    private final n found;
    private final int pokemonId;

    public final void queryDescription(SqlTool.WritableDatabase writableDatabase) {
        writableDatabase.query(this.columns, (String) this.selection.e, null, null, new DescriptionCursorReader());
        if (!this.found.e) {
            // No entry in the requested language: fall back to English (8).
            this.selection.e = this.pokemonId + " AND language=8";
            writableDatabase.query(this.columns, (String) this.selection.e, null, null, new FallbackDescriptionCursorReader());
        }
    }

    @Override
    public Object k(Object writableDatabase) {
        queryDescription((SqlTool.WritableDatabase) writableDatabase);
        return s.a;
    }

    final class DescriptionCursorReader extends d.y.d.j implements d.y.c.l {
        DescriptionCursorReader() {
            super(1);
        }

        public final void readDescription(Cursor cursor) {
            if (cursor.moveToFirst()) {
                DescriptionQuery descriptionQuery = DescriptionQuery.this;
                descriptionQuery.result.e = descriptionQuery.sqlTool.getString2("description");
                DescriptionQuery.this.found.e = true;
            }
        }

        @Override
        public Object k(Object cursor) {
            readDescription((Cursor) cursor);
            return s.a;
        }
    }

    final class FallbackDescriptionCursorReader extends d.y.d.j implements d.y.c.l {
        FallbackDescriptionCursorReader() {
            super(1);
        }

        public final void readFallbackDescription(Cursor cursor) {
            if (cursor.moveToFirst()) {
                DescriptionQuery descriptionQuery = DescriptionQuery.this;
                descriptionQuery.result.e = descriptionQuery.sqlTool.getString2("description");
            }
        }

        @Override
        public Object k(Object cursor) {
            readFallbackDescription((Cursor) cursor);
            return s.a;
        }
    }
}
