/*
 * Runs with a writable database and, for each int triple in the list, queries the row whose _id is
 * the triple's first value and whose form_id is the variant derived from its third value. A
 * PokemonInfo is appended only when a row matches, so the result can be shorter than the input.
 */
package com.norrora.pocketdexter.tools;

import android.database.Cursor;

import app.pokemon.model.PokemonInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

    final class NameLookupHandler extends Lambda implements Function1 {
        final ArrayList pkmnList;
        final String[] columns;
        final ArrayList result;
        final SqlTool database;
        final String localeColumn;

        NameLookupHandler(ArrayList pkmnList, String[] columns, ArrayList result, SqlTool database, String localeColumn) {
            super(1);
            this.pkmnList = pkmnList;
            this.columns = columns;
            this.result = result;
            this.database = database;
            this.localeColumn = localeColumn;
        }

        public final void fillLocalizedNames(SqlTool.WritableDatabase wd) {

            int i = 0;

            for(int size = pkmnList.size(); i < size; ++i) {
                // variantOf keeps small forms as they are: a third value of 0 gives variant 0, so
                // the triple {7, 3, 0} queries "_id=7 AND form_id=0".
                final int variant = PokemonQuery.INSTANCE.variantOf(((int[]) pkmnList.get(i))[2]);
                String where = "_id=" + ((int[]) pkmnList.get(i))[0] + " AND form_id=" + variant;
                // The local class can only capture effectively final values, so the loop index is
                // copied for this entry's callback.
                final int index = i;
                final class LocalizedNameReader extends Lambda implements Function1 {
                    LocalizedNameReader() {
                        super(1);
                    }

                    public final void readLocalizedName(Cursor cursor) {
                        if (cursor.moveToFirst()) {
                            // The name comes from database.getString(localeColumn), not from the
                            // cursor argument.
                            result.add(new PokemonInfo(
                                    ((int[])pkmnList.get(index))[0],
                                    ((int[])pkmnList.get(index))[1],
                                    variant,
                                    database.getString(localeColumn)));
                        }

                    }

                    @Override
                    public Object invoke(Object cursor) {
                        this.readLocalizedName((Cursor)cursor);
                        return Unit.INSTANCE;
                    }
                }

                wd.query(columns, where, null, null, new LocalizedNameReader());
            }

        }

        @Override
        public Object invoke(Object wd) {
            // Entry point for withWritableDatabase: the untyped argument is cast, and Kotlin's
            // Unit is returned as the function result.
            this.fillLocalizedNames((SqlTool.WritableDatabase)wd);
            return Unit.INSTANCE;
        }
    }
