package app.ad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ad.net.Log2;

/** Hears apps being added, replaced or removed, and logs which. */
public class PackageChangeReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Log2.d(intent.getAction() + " " + intent.getDataString());
  }
}
