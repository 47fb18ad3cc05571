/*
 * Turns each row of a cursor holding _id, form_id and a language column into a PokemonInfo
 * appended to the shared list that queryIdRange returns.
 */
package com.norrora.pocketdexter.tools;

import android.database.Cursor;

import app.pokemon.model.PokemonInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

    final class RangeCursorHandler extends Lambda implements Function1 {
        final String langColumn;
        final ArrayList result;

        RangeCursorHandler(String langColumn, ArrayList result) {
            super(1);
            this.langColumn = langColumn;
            this.result = result;
        }

        public final void invoke(Cursor cursor) {
            // Column indices are looked up once, before the loop, and reused for each row.
            int idIdx = cursor.getColumnIndex("_id");
            int formIdx = cursor.getColumnIndex("form_id");
            int langIdx = cursor.getColumnIndex(langColumn);

            // From a fresh cursor, moveToNext visits each row in turn and returns false after the
            // last.
            while(cursor.moveToNext()) {
                int nationalId = cursor.getInt(idIdx);
                int formId = cursor.getInt(formIdx);
                String name = cursor.getString(langIdx);
                // A null name throws here instead of adding an entry without a name.
                Intrinsics.checkExpressionValueIsNotNull(name, "cursor.getString(langColumn)");
                // The raw form_id is stored, unlike NameLookupHandler, which stores the derived
                // variant.
                result.add(new PokemonInfo(nationalId, formId, name));
            }

        }

        @Override
        public Object invoke(Object cursor) {
            this.invoke((Cursor)cursor);
            return Unit.INSTANCE;
        }
    }
