package com.norrora.pocketdexter.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies prebuilt databases from assets/data/db into the app database folder. onCreate and
 * onUpgrade do nothing, so no schema is managed here.
 */
public class PkmnDatabaseHelper extends SQLiteOpenHelper {

  // Non constructor but static methods aimed to copy all databases included in assets

  public static boolean copyAllDatabases(Context context, boolean overwrite) {
    long aTime = System.currentTimeMillis();
    boolean success = true;
    boolean flagLog = false;

    try {

      String[] databases = context.getAssets().list("data/db");
      if (databases == null) return true;

      for (String db : databases) {

        // Without overwrite, only databases missing from the device are copied.
        if (overwrite || !context.getDatabasePath(db).exists()) {

          if (!copyDatabase(context, db)) success = false;
          flagLog = true;
        }
      }
    } catch (IOException e) {
      // success turns false as well when listing the assets fails.
      success = false;
      e.printStackTrace();
    }

    // Timing is logged only when at least one database was copied.
    if (flagLog) {
      aTime = System.currentTimeMillis() - aTime;
      Log.i("PKDX - SQL", "DB copy done in " + aTime + " ms");
    }

    return success;
  }

  /**
   * Overwrites any existing file of the same name, copying in 4 KB chunks. Returns false on any
   * IOException, after removing a partial copy.
   */
  public static boolean copyDatabase(Context context, String dbName) {

    File destPath = context.getDatabasePath(dbName);
    String dbPath = destPath.getPath();
    // The databases folder does not exist before the first database is opened.
    destPath.getParentFile().mkdirs();

    try (InputStream dbStream = context.getAssets().open("data/db/" + dbName);
         OutputStream fs = new FileOutputStream(dbPath)) {

      byte[] buffer = new byte[4 * 1024];
      int read;

      // The loop stops at -1, the end of the stream, and also on a zero-length read.
      while ((read = dbStream.read(buffer)) > 0) {
        fs.write(buffer, 0, read);
      }

      fs.flush();
    }
    catch (IOException e) {
      Log.e("PKDX - SQL", "Error while copying " + dbName + ".db into private folder");
      e.printStackTrace();
      destPath.delete();
      return false;
    }

    return true;
  }


  protected PkmnDatabaseHelper() { super(null, null,0, null); }

  // Databases are copied from assets, nothing to create or upgrade here
  @Override
  public void onCreate(SQLiteDatabase db) { }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

  /**
   * Ids 6, 7 and any unknown id map to "english", and 1 maps to "romaji".
   */
  public static String languageName(int langId) {
    switch (langId) {
      case 0:
        return "japanese";
      case 1:
        return "romaji";
      case 2:
        return "korean";
      case 4:
        return "french";
      case 7:
      case 6:
        return "english";
      case 5:
        return "german";
      case 3:
        return "chinese";
      default:
        return "english";
    }

  }

  /**
   * The mapping differs from languageName: 6 is Spanish, 7 is Italian, and 1 falls back to
   * English.
   */
  public static String descriptionColumn(int langId) {
    switch(langId)  {
      case 0:
        return "descr_japanese";

      case 2:
        return "descr_korean";

      case 4:
        return "descr_french";

      case 7:
        return "descr_italian";

      case 6:
        return "descr_spanish";

      case 5:
        return "descr_german";

      case 3:
        return "descr_chinese";

      default:
        return "descr_english";
    }
  }
}
