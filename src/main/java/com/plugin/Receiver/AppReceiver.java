/*
 * Receives broadcasts and only writes a debug log line with the receiving context's package name,
 * ignoring the intent's contents.
 */
package com.plugin.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppReceiver extends BroadcastReceiver {
    private static String TAG = "AppReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        
        Log.d(TAG, "AppReceiver::onReceive() packagename = " + context.getPackageName());
    }
}
