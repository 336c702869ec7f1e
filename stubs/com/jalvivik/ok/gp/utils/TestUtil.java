// Stand-in for the OkSpin SDK's TestUtil: stored strings, clearing the SDK's and the app's data,
// exit and toasts.
package com.jalvivik.ok.gp.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.widget.Toast;

import com.jalvivik.ok.gp.OkSpin;

public class TestUtil {
    private static final String PREFS = "okspin_test";

    public static void putString(Activity activity, String key, String value) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Activity activity, String key) {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void clearAppInfo() {
        OkSpin.clear();
    }

    public static void clearData(Activity activity) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }

    public static void showToast(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
