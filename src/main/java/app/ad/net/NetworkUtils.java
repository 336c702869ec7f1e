/*
 * Exposes ThreadPool's executor and reports the connection type of the active network.
 */
package app.ad.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.ExecutorService;

public class NetworkUtils {
  /** The SDK's shared workers (ThreadPool's). */
  public static ExecutorService executor = ThreadPool.executor;

  /** "wifi", "mobile", or "unknow" when there is no connected network. */
  public static String getNetworkType(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    // A missing ConnectivityManager, no active network, or a network that is not yet connected all
    // return unknow.
    if (info == null || !info.isConnected()) {
      return "unknow";
    }
    // Any connected network that is not wifi, such as ethernet, is reported as mobile.
    return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
  }
}
