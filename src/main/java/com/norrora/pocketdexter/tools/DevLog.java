package com.norrora.pocketdexter.tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class offers a set of static methods that can save log messages in an internal device file.
 */
public class DevLog {

  // Preset messages index
  private static final int APP_INIT_SUCCESS      = 1;
  /**
   * describeEvent maps these ids to text. Any id outside 1 to 8 is logged as "Unknown event".
   */
  private static final int APP_UPDATE_SUCCESS    = 2;
  private static final int PURCHASE_STARTED      = 3;
  private static final int PURCHASE_FAILED       = 4;
  private static final int PURCHASE_CANCELLED    = 5;
  private static final int DONATION_SUCCESS      = 6;
  private static final int USER_FILE_CORRUPTED   = 7;
  private static final int CACHE_CLEARED         = 8;

  /**
   * Look for log.txt under the app private folder, if it does not exists, creates it.
   * Appends the timestamp and a message to the given preset log ID.
   * @param log Log Id to write to the file.
   */
  public static void logEvent(Context ctx, int log) {
    appendEvent(ctx, log, null);
  }

  /**
   * Look for log.txt under the app private folder, if it does not exists, creates it.
   * Appends the timestamp and a message to the given preset log ID, including the int value on the message.
   * @param log Log Id to write to the file.
   * @param value Int value that can be required to reproduce the error (or other details).
   */
  public static void logEventWithInt(Context ctx, int log, int value) {
    appendEvent(ctx, log, value);
  }

  /**
   * Look for log.txt under the app private folder, if it does not exists, creates it.
   * Appends the timestamp and a message to the given preset log ID, including the String value on the message.
   * @param log Log Id to write to the file.
   * @param value String value to include on the message detail.
   */
  public static void logEventWithText(Context ctx, int log, String value) {
    appendEvent(ctx, log, value);
  }


  /**
   * Reads the whole log, appends one line and rewrites the file, so every call costs the full log
   * size. A newly created file starts with a header line.
   */
  private static void appendEvent(Context ctx, int log, Object value) {
    String logFile = ctx.getFilesDir().getPath() + "/log.txt";
    File logFileObj = new File(logFile);

    String text;

    try {

      if (!logFileObj.exists()) {
        logFileObj.createNewFile();
        text = "--- Developer log for PocketDex ---";
      }
      else {
        int size = (int) logFileObj.length();
        byte[] buffer = new byte[size];

        try (FileInputStream fis = new FileInputStream(logFileObj)) {
          fis.read(buffer, 0, size);
        }

        // The file is decoded with the platform default charset, while it is written as UTF-8.
        text = new String(buffer);
      }

      FileOutputStream fos = new FileOutputStream(logFileObj);

      Date date = new Date(System.currentTimeMillis());
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.getDefault());
      // Each event goes on a new line: the local-time timestamp, a space, then the description.
      text += "\n" + sdf.format(date);

      text += describeEvent(log, value);

      try (OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8)) {
        osw.write(text);
      }

    } catch (IOException e) {

      e.printStackTrace();
    }

  }

  /**
   * Returns true when no log exists. Otherwise it returns whether the delete succeeded.
   */
  public static boolean clearLog(Context ctx) {
    String logFile = ctx.getFilesDir().getPath() + "/log.txt";
    File logFileObj = new File(logFile);

    if (!logFileObj.exists()) {
      return true;
    }

    return logFileObj.delete();
  }


  /**
   * value must match the event type. APP_UPDATE_SUCCESS and PURCHASE_STARTED take a String.
   * PURCHASE_FAILED and CACHE_CLEARED take an Integer, and any other type or null throws there.
   * logEvent passes null.
   */
  private static String describeEvent(int log, Object value) {
    switch (log) {
      case APP_INIT_SUCCESS:
        return "Initializing app for first use";
       case APP_UPDATE_SUCCESS:
         return String.format("Updated app to version (%s)", (String) value);
       case PURCHASE_STARTED:
         return String.format("Started purchase of item %s", (String) value);
       case PURCHASE_FAILED:
         return String.format("Purchase failed with error %d", ((Integer) value).intValue());
      case PURCHASE_CANCELLED:
        return "Purchase canceled by user or by service";
      case DONATION_SUCCESS:
        return "Donation success !";
      case (USER_FILE_CORRUPTED):
        return "Failed to load user file, reset to default values";
      case (CACHE_CLEARED):
        // The number is printed unchanged before " kb". For example, 512 gives "512 kb of cache
        // deleted".
        int bytes = ((Integer) value).intValue();
        return String.format("%d kb of cache deleted", bytes);
       default:
        return "Unknown event";
    }
  }

  public static String readLog(Context ctx) {
    String logFile = ctx.getFilesDir().getPath() + "/log.txt";
    File logFileObj = new File(logFile);

    // This text is also returned when the file exists but opening it throws.
    String text = "Log empty";

    try {
      if (logFileObj.exists()) {
        int size = (int) logFileObj.length();
        byte[] buffer = new byte[size];

        try (FileInputStream fis = new FileInputStream(logFileObj)) {
          fis.read(buffer, 0, size);
        }

        text = new String(buffer);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return text;
  }

}
