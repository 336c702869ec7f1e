// Stand-in for Kochava's (legacy com.kochava.base) Tracker: configure retrieves the install's
// attribution later on the main looper, keeps it for getAttribution and tells the update
// listener. The network is the store the app was installed from.
package com.kochava.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {
    /** Set only by tests: the install is not attributed. */
    public static boolean notAttributed;

    private static final long RETRIEVE_MILLIS = 3000;
    private static String attribution = "";

    public static class Configuration {
        private final Context context;
        private String appGuid;
        private AttributionUpdateListener listener;

        public Configuration(Context context) {
            this.context = context.getApplicationContext();
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public static void configure(final Configuration config) {
        // The attribution is built on the device after a fixed 3000 ms rather than fetched from
        // Kochava's servers as the SDK does, and appGuid is never used.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                attribution = retrieve(config.context);
                if (config.listener != null) {
                    config.listener.onAttributionUpdated(attribution);
                }
            }
        }, RETRIEVE_MILLIS);
    }

    /** The last attribution retrieved, or "" before any. */
    public static String getAttribution() {
        return attribution;
    }

    private static String retrieve(Context context) {
        JSONObject json = new JSONObject();
        try {
            if (notAttributed) {
                json.put("attribution", "false");
            } else {
                String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                json.put("network", installer != null ? installer : "Unknown Source");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
