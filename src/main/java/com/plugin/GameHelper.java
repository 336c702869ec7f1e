/*
 * Holds app-wide native state as a lazily created singleton. init must run with the activity
 * before notifications can be scheduled: until then, scheduleLocalNotifications only stores the
 * JSON, and init replays it once the activity is set. init also records the launch time in the
 * "cashMan" preferences, starts CustomNotificationService and, after ten seconds, calls
 * setMediaSource, which runs a script call on the GL thread through the JavaScript bridge.
 * scheduleLocalNotifications parses a JSON array and hands each entry to LocalNotifier as a
 * NotificationConfig.
 */
package com.plugin;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.plugin.notify.LocalNotifier;
import com.plugin.notify.NotificationConfig;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.R;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHelper {
    SharedPreferences preferences;
    private String logTag = "GameHelp";
    private AppActivity activity = null;
    private JobScheduler jobScheduler = null;
    /**
     * Empty means nothing is waiting. Each call made before init overwrites this field, so only
     * the latest JSON survives to be replayed.
     */
    private String pendingJson = "";

    private static GameHelper instance = null;

    public static GameHelper getInstance() {
        if (instance == null) {
            instance = new GameHelper();
        }
        return instance;
    }

    public void init(AppActivity act) {
        activity = act;

        jobScheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // The launch time is stored with apply(), which writes to disk asynchronously and doesn't
        // block the activity's startup.
        preferences = activity.getSharedPreferences("cashMan", Context.MODE_PRIVATE);
        preferences.edit()
                .putLong("SP_PARAM_LAST_LAUNCH", System.currentTimeMillis())
                .apply();

        // The replay happens after activity is set, so the call takes the scheduling branch
        // instead of storing the JSON again. Clearing it afterwards keeps a second init from
        // scheduling the same entries twice.
        if (!pendingJson.isEmpty())
        {
            scheduleLocalNotifications(pendingJson);
            pendingJson = "";
        }

        CustomNotificationService.startNotificationService(act);

        // new Handler() binds to the calling thread's looper, so init has to be called on a thread
        // that has one, such as the main thread. The call fires 10000 ms later with an empty
        // source.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getInstance().setMediaSource("");
            }
        }, 10000);
    }

    public void setMediaSource(final String source)
    {
        ((Cocos2dxActivity) Cocos2dxHelper.getActivity()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String js = "NativeBridge.setMideaSource('" + source + "')";
                Log.d(logTag, "showInsertAdCallback() js = " + js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    public void scheduleLocalNotifications(String json) {
        if (activity == null)
        {
            pendingJson = json;
            return;
        }

        LocalNotifier.init(activity);
        int order = 1;
        Map<Integer, NotificationConfig> map = new HashMap<>();
        long startTime = System.currentTimeMillis();
        try {
            // A malformed array, or an entry without "title" or "desc", throws JSONException and
            // ends the loop. Entries read before it stay scheduled, because each entry is
            // scheduled as soon as it is read.
            JSONArray jsonArray = new JSONArray(json);
            int i = 0;
            while (i < jsonArray.length()) {
                JSONObject object = jsonArray.getJSONObject(i);
                NotificationConfig notificationConfig = new NotificationConfig();
                notificationConfig.iconRes = R.mipmap.ic_launcher;
                // Each entry gets its own id, 2 for the first, 3 for the next, and so on, and the
                // same fire time, startTime + 2000 ms.
                notificationConfig.id = 2 + i;
                notificationConfig.title = object.getString("title");
                notificationConfig.subtitle = object.getString("desc");
                notificationConfig.time = startTime + 2000;
                notificationConfig.targetActivity = AppActivity.class;
                map.put(order, notificationConfig);
                order++;
                i++;
                LocalNotifier.schedule(activity.getApplicationContext(), notificationConfig);
            }
        } catch (JSONException e) {
            Log.i(logTag, "call setLocalNotifition 1 = " + json);
            Log.i(logTag, "e" + e.getMessage());
            e.printStackTrace();
        }

        Log.i(logTag, "set notifsl");
    }
}
