/*
 * All output goes to logcat under TAG. d and debug are identical, and error(int) logs the number
 * itself as text, e.g. 2001.
 */
package app.ad.net;

import android.util.Log;

/** The SDK's log lines, under one tag. */
public class SdkLog {
  public static final String TAG = "TorroNo";

  public static void d(String msg) {
    Log.d(TAG, msg);
  }

  public static void debug(String msg) {
    Log.d(TAG, msg);
  }

  public static void error(String msg) {
    Log.e(TAG, msg);
  }

  public static void error(int code) {
    Log.e(TAG, String.valueOf(code));
  }
}
