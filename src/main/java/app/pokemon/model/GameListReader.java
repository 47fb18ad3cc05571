/*
 * Query callback for getGamesByGeneration. For each row left in the cursor, it reads the fields
 * through the SqlTool getters and appends a Game to the list it shares with the caller.
 */
package app.pokemon.model;

import android.database.Cursor;

import com.norrora.pocketdexter.tools.SqlTool;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.ArrayList;

final class GameListReader extends Lambda implements Function1 {
  final SqlTool table;
  final String column;
  final ArrayList games;

  GameListReader(SqlTool table, String column, ArrayList games) {
    super(1);
    this.table = table;
    this.column = column;
    this.games = games;
  }

  @Override
  public Object invoke(Object cursor) {
    readGames((Cursor) cursor);
    return Unit.INSTANCE;
  }

  public final void readGames(Cursor cursor) {
    while (cursor.moveToNext()) {
      String name = table.getString(column);
      String years = table.getString("releaseYear");
      // The art key gets the "game_" prefix that getGameByArt later uses to find the description
      // asset.
      String art = "game_" + table.getString("art");
      int device = table.getInt("device");
      int gameCount = table.getInt("gameCount");
      // Only the first comma-separated year is parsed, so "1998,1999" gives 1998.
      int year = Integer.parseInt(StringsKt.split(years, new char[]{','}, false, 0).get(0));
      games.add(new Game(name, year, art, device, gameCount));
    }
  }
}
