/*
 * Values outside Android's priorities are replaced by DEBUG before Log.println. For example, level
 * 0 or 9 logs as debug, while Log.WARN passes through unchanged.
 */
package app.ad.net;

import android.util.Log;

/** Logs a message at a level; levels outside Android's priorities log as debug. */
public class Logger {
  public static String tag = SdkLog.TAG;

  public static void log(int level, String tag, String message) {
    Log.println(level >= Log.VERBOSE && level <= Log.ASSERT ? level : Log.DEBUG, tag, message);
  }
}
