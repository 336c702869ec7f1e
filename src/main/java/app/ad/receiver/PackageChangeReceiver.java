/*
 * Logs the broadcast action and the intent's data string, which for package broadcasts is the
 * package: URI. It changes no state.
 */
package app.ad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ad.net.SdkLog;

/** Hears apps being added, replaced or removed, and logs which. */
public class PackageChangeReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    SdkLog.d(intent.getAction() + " " + intent.getDataString());
  }
}
