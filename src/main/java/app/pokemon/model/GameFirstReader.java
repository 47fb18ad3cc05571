/*
 * Query callback for getGameByArt. It moves the cursor to the first row, reads the fields through
 * the SqlTool getters and stores one Game in the shared reference, which stays null when there is
 * no row.
 */
package app.pokemon.model;

import android.database.Cursor;

import com.norrora.pocketdexter.tools.SqlTool;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

final class GameFirstReader extends Lambda implements Function1 {
  final SqlTool table;
  final String column;
  final Ref.ObjectRef result;

  GameFirstReader(SqlTool table, String column, Ref.ObjectRef result) {
    super(1);
    this.table = table;
    this.column = column;
    this.result = result;
  }

  @Override
  public Object invoke(Object cursor) {
    readFirstGame((Cursor) cursor);
    return Unit.INSTANCE;
  }

  public final void readFirstGame(Cursor cursor) {
      if (cursor.moveToFirst()) {
          String name = table.getString(column);
          String years = table.getString("releaseYear");
          String art = "game_" + table.getString("art");
          int device = table.getInt("device");
          int gameCount = table.getInt("gameCount");
          // releaseYear may list several comma-separated years and only the first is kept, so
          // "1998,1999" gives 1998. A non-numeric first part throws NumberFormatException.
          int year = Integer.parseInt(StringsKt.split(years, new char[]{','}, false, 0).get(0));
          result.element = new Game(name, year, art, device, gameCount);
      }
  }
}
