/*
 * Turns each row of a pkmn_evo query cursor into an EvoData and appends it to the list passed to
 * the constructor, which the caller then returns. Column positions are looked up by name once, and
 * every row is then read with them. invoke makes it usable as the Function1 callback that
 * SqlTool.query takes.
 */
package app.pokemon.model;

import android.database.Cursor;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class EvoDataCursorReader extends Lambda implements Function1 {

    final ArrayList list;

    EvoDataCursorReader(ArrayList list) {
        super(1);
        this.list = list;
    }

    public void read(Cursor cursor) {
        int methodIndex = cursor.getColumnIndex("method_id");
        int detailIndex = cursor.getColumnIndex("detail_id");
        int levelIndex = cursor.getColumnIndex("level");
        int id1Index = cursor.getColumnIndex("pkmn_id");
        int form1Index = cursor.getColumnIndex("pkmn_form");
        int id2Index = cursor.getColumnIndex("evo_pkmn_id");
        int form2Index = cursor.getColumnIndex("evo_pkmn_form");

        // moveToNext visits every remaining row, starting from the cursor's current position; a
        // new cursor starts before the first row.
        while(cursor.moveToNext()) {
            EvoData temp = new EvoData(cursor.getInt(methodIndex), cursor.getInt(detailIndex));
            EvoData.setLevel(temp, cursor.getInt(levelIndex));
            EvoData.setPkmnId(temp, cursor.getInt(id1Index));
            EvoData.setPkmnFormId(temp, cursor.getInt(form1Index));
            EvoData.setEvolvesToId(temp, cursor.getInt(id2Index));
            EvoData.setEvolvesToFormId(temp, cursor.getInt(form2Index));
            this.list.add(temp);
        }

    }

    @Override
    public Object invoke(Object cursor) {
        read((Cursor) cursor);
        return Unit.INSTANCE;
    }
}
