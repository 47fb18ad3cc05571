/*
 * Query callback for getItemByIdInLanguage. If the cursor has a row, it builds an Item from the id
 * and the language column read through the SqlTool and stores it in the shared reference;
 * otherwise the reference stays null.
 */
package app.pokemon.model;

import android.database.Cursor;

import com.norrora.pocketdexter.tools.SqlTool;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class ItemByIdReader extends Lambda implements Function1 {
  final Ref.ObjectRef result;
  final SqlTool table;
  final String column;

  ItemByIdReader(Ref.ObjectRef result, SqlTool table, String column) {
    super(1);
    this.result = result;
    this.table = table;
    this.column = column;
  }

  @Override
  public Object invoke(Object cursor) {
    readItemById((Cursor) cursor);
    return Unit.INSTANCE;
  }

  public final void readItemById(Cursor cursor) {
    if (cursor.moveToFirst()) {
      // Only the first row is read, and cost, category and the text fields keep their defaults.
      result.element = new Item(table.getInt("_id"), table.getString(column));
    }
  }
}
