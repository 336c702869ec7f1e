/*
 * Bridges Kochava install attribution into a Cocos2d-x JavaScript layer through one shared
 * instance. setContext must come first, because startTracker returns without doing anything while
 * the context is null. startTracker then configures the Tracker once with an app GUID and an
 * update listener, and reads the current attribution itself. Both paths parse the attribution JSON
 * and take the "network" value with spaces removed, or an empty string when "attribution" is
 * "false". sendSourceToJs then queues NativeBridge.setMideaSource on the GL thread.
 */
package com.plugin.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributionTracker {

    private String tag = "FreeAppAnalytics";

    private static AttributionTracker instance = null;

    private Activity activity = null;
    private Context context = null;

    private boolean started = false;

    public static AttributionTracker getInstance() {
        if (instance == null) {
            instance = new AttributionTracker();
        }
        return instance;
    }

    private void reportAttribution() {
        if (!started) {
            return;
        }
        // An empty attribution string sends nothing, so only a non-empty result reaches JavaScript
        // from here.
        String json = Tracker.getAttribution();
        if (!json.isEmpty()) {

            try {
                JSONObject obj = new JSONObject(json);
                String result = obj.optString("attribution", "");
                if ("false".equals(result)) {
                    sendSourceToJs("");
                } else {
                    // Spaces are stripped, so a network of "Google Ads" is sent as "GoogleAds"; a
                    // missing key gives an empty string.
                    String source = obj.optString("network").replace(" ", "");
                    Log.i(tag, source);
                    sendSourceToJs(source);
                }
            } catch (JSONException ex) {
                // Malformed JSON is dropped without notifying JavaScript.
                return;
            }
        }
    }

    private void sendSourceToJs(String source)
    {
        // escape so the value stays inside the single-quoted JS string
        final String _source = source.replace("\\", "\\\\").replace("'", "\\'");
        ((Cocos2dxActivity)Cocos2dxHelper.getActivity()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = "NativeBridge.setMideaSource('" + _source + "')";
                Log.d(tag,"showInsertAdCallback() js = " + js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void startTracker(String appId) {
        // Without a context nothing is configured, and a second call after a successful start is
        // ignored.
        if (context == null || started)
            return;

        Tracker.configure(new Tracker.Configuration(context).setAppGuid(appId).setAttributionUpdateListener(new AttributionUpdateListener() {
            @Override
            public void onAttributionUpdated(@NonNull String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    String result = obj.optString("attribution", "");
                    if ("false".equals(result)) {
                        Log.i(tag, "Install is not attributed.");
                        sendSourceToJs("");
                    } else {
                        String source = obj.optString("network").replace(" ", "");
                        Log.i(tag, source);
                        sendSourceToJs(source);
                    }
                } catch (JSONException ex) {
                    return;
                }
            }
        }));

        // Set before reportAttribution, whose guard would otherwise return at once.
        started = true;

        reportAttribution();
    }
}
