/*
 * Models one game with its localized name, first release year, art key, device code, game count
 * and a description filled in later. The nested GameFinder reads the games table through SqlTool,
 * choosing the name column by language. It hands the cursor to GameListReader or GameFirstReader,
 * which build Game objects into a list or a shared reference. getGameByArt then loads the
 * description from a text asset named after the art key, taking the line for the requested
 * language or one for language 8.
 */
package app.pokemon.model;

import android.content.Context;

import com.norrora.pocketdexter.tools.PkmnDatabaseHelper;
import com.norrora.pocketdexter.tools.SqlTool;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class Game {
  /**
   * The single finder instance; GameFinder's constructor is private, so callers go through this
   * field.
   */
  public static final GameFinder Companion = new GameFinder();
  private final String art;
  private final int device;
  private String description;
  private final int gameCount;
  private final String name;
  private final int releaseYear;

  /**
   * Reached through the static field Companion; named apart from it so Kotlin callers see the field.
   */
  public static final class GameFinder {
    private GameFinder() {
    }

    /**
     * Matches rows whose generation equals the argument. The list is returned right after query,
     * holding whatever GameListReader added, and is empty when no row matches.
     */
    public final ArrayList<Game> getGamesByGeneration(Context context, int generation, int language) {
      ArrayList<Game> arrayList = new ArrayList<>();
      SqlTool sqlTool = new SqlTool(context, "games");
      String languageName = PkmnDatabaseHelper.languageName(language);
      sqlTool.query(new String[]{"generation", "releaseYear", "gameCount", "art", "device", languageName}, "generation = " + generation, null, null, new GameListReader(sqlTool, languageName, arrayList));
      return arrayList;
    }

    public final Game getGameByArt(Context context, String shortName, int language) {
      SqlTool sqlTool = new SqlTool(context, "games");
      String languageName = PkmnDatabaseHelper.languageName(language);
      Ref.ObjectRef<Game> result = new Ref.ObjectRef<>();
      result.element = null;
      // Double quotes in shortName are doubled so the value stays inside the quoted SQL literal,
      // for example a"b becomes "a""b".
      sqlTool.query(new String[]{"generation", "releaseYear", "gameCount", "art", "device", languageName}, "art = \"" + shortName.replace("\"", "\"\"") + "\"", null, null, new GameFirstReader(sqlTool, languageName, result));
      try {
        String fallback = "";
        Game game = result.element;
        if (game == null) {
          // When no row matched, the caller gets null (GameDetailsActivity then ends with a
          // cancelled result).
          return null;
        }
        // getArt already carries the "game_" prefix added by the reader, so shortName x opens
        // data/games/game_x.txt. A missing asset throws IOException, which is handled below.
        InputStream open = context.getAssets().open("data/games/" + game.getArt() + ".txt");
        InputStreamReader inputStreamReader = new InputStreamReader(open);
        String localized = null;
        try {
          BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
          try {
            // Each line starts with a language digit; lines for language 8 serve as fallback
            for (String readLine = bufferedReader.readLine(); localized == null && readLine != null; readLine = bufferedReader.readLine()) {
              int lineLanguage = Integer.parseInt(readLine.substring(0, 1));
              if (lineLanguage == 8) {
                fallback = readLine.substring(2);
              }
              if (lineLanguage == language) {
                localized = readLine.substring(2);
              }
            }
          } catch (Throwable th) {
            // closeFinally closes the reader and, if closing also fails, adds that failure to th
            // as suppressed before th is rethrown.
            CloseableKt.closeFinally(bufferedReader, th);
            throw th;
          }
          CloseableKt.closeFinally(bufferedReader, null);
        } catch (Throwable th) {
          CloseableKt.closeFinally(inputStreamReader, th);
          throw th;
        }
        CloseableKt.closeFinally(inputStreamReader, null);
        // When there is neither a matching line nor a language-8 line, the description is the
        // empty string.
        game.setDescription(localized != null ? localized : fallback);
        String property = System.getProperty("line.separator");
        String separator = property == null ? "\n" : property;
        // The asset stores line breaks as the literal text backslash r backslash n. These become
        // the platform line separator, or "\n" when the property is unset.
        game.setDescription(StringsKt.replace(game.getDescription(), "\\r\\n", separator, false));
      } catch (IOException e) {
        e.printStackTrace();
        Game game2 = result.element;
        if (game2 == null) {
          Intrinsics.throwNpe();
        }
        // On a read failure the game is still returned, with this message as its description.
        game2.setDescription("Internal error: could not find more info about this game");
      }
      return result.element;
    }
  }

  /**
   * description starts empty; only getGameByArt fills it, through setDescription.
   */
  Game(String name, int releaseYear, String art, int device, int gameCount) {
    this.name = name;
    this.releaseYear = releaseYear;
    this.art = art;
    this.device = device;
    this.gameCount = gameCount;
    this.description = "";
  }

  public final String getArt() {
    return this.art;
  }

  public final int getDevice() {
    return this.device;
  }

  public final String getDescription() {
    return this.description;
  }

  public final int getGameCount() {
    return this.gameCount;
  }

  public final String getName() {
    return this.name;
  }

  public final int getReleaseYear() {
    return this.releaseYear;
  }

  public final void setDescription(String str) {
    this.description = str;
  }

  @Override
  public String toString() {
    return "Game{name='" + this.name + "'}";
  }
}
