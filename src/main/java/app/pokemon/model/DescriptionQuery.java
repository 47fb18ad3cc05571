/*
 * Looks up a Pokémon description inside a writable-database callback. It first queries with the
 * caller's selection and, only if that found no row, retries for the English entry of the same id
 * with the same columns. Results go back to the caller through the shared Ref holders: the first
 * reader writes both result and found, while the fallback reader writes only result. The caller's
 * default text therefore stays in place when neither query returns a row.
 */
package app.pokemon.model;

import android.database.Cursor;

import com.norrora.pocketdexter.tools.SqlTool;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

final class DescriptionQuery extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Every holder is shared with the caller, which reads result once this callback returns;
     * selection is rewritten in place for the retry.
     */
    DescriptionQuery(String[] columns, Ref.ObjectRef selection, Ref.ObjectRef result, SqlTool sqlTool, Ref.BooleanRef found, int pokemonId) {
        super(1);
        this.columns = columns;
        this.selection = selection;
        this.result = result;
        this.sqlTool = sqlTool;
        this.found = found;
        this.pokemonId = pokemonId;
    }

    private final String[] columns;
    private final Ref.ObjectRef selection;
    private final Ref.ObjectRef result;
    private final SqlTool sqlTool;
    private final Ref.BooleanRef found;
    private final int pokemonId;

    public final void queryDescription(SqlTool.WritableDatabase writableDatabase) {
        writableDatabase.query(this.columns, (String) this.selection.element, null, null, new DescriptionCursorReader());
        // Only DescriptionCursorReader sets found, so this branch runs when the first query's
        // cursor had no row.
        if (!this.found.element) {
            // No entry in the requested language: fall back to English (8).
            this.selection.element = "_id=" + this.pokemonId + " AND language=8";
            writableDatabase.query(this.columns, (String) this.selection.element, null, null, new FallbackDescriptionCursorReader());
        }
    }

    @Override
    public Object invoke(Object writableDatabase) {
        queryDescription((SqlTool.WritableDatabase) writableDatabase);
        return Unit.INSTANCE;
    }

    final class DescriptionCursorReader extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
        DescriptionCursorReader() {
            super(1);
        }

        public final void readDescription(Cursor cursor) {
            if (cursor.moveToFirst()) {
                // The value is read through sqlTool rather than the cursor argument, and only the
                // first row is used.
                DescriptionQuery.this.result.element = DescriptionQuery.this.sqlTool.getString("description");
                DescriptionQuery.this.found.element = true;
            }
        }

        @Override
        public Object invoke(Object cursor) {
            readDescription((Cursor) cursor);
            return Unit.INSTANCE;
        }
    }

    final class FallbackDescriptionCursorReader extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
        FallbackDescriptionCursorReader() {
            super(1);
        }

        public final void readFallbackDescription(Cursor cursor) {
            if (cursor.moveToFirst()) {
                DescriptionQuery.this.result.element = DescriptionQuery.this.sqlTool.getString("description");
            }
        }

        @Override
        public Object invoke(Object cursor) {
            readFallbackDescription((Cursor) cursor);
            return Unit.INSTANCE;
        }
    }
}
