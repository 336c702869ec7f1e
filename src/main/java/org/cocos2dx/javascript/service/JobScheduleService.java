/*
 * Android service that, when started with a serialized push configuration under KEY_NOTIFY,
 * deserializes it and shows a notification from it. Null, empty or blank extras are skipped, and
 * decode failures are only printed, so every start returns the base Service result.
 */
package org.cocos2dx.javascript.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.plugin.push.NotificationSender;
import com.plugin.push.PushConfig;

import java.io.IOException;

public class JobScheduleService extends Service {
    SharedPreferences sharedPreferences;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand can be handed a null intent, so the extra is read only when one exists.
        String notifiy = intent != null ? intent.getStringExtra("KEY_NOTIFY") : null;

        Log.i("NotificationUtil", "onStartCommand，"+ notifiy);
        if( notifiy == null || notifiy.trim().length() == 0 ){
            return super.onStartCommand(intent, flags, startId);
        }
        try {
            PushConfig  config  =  PushConfig.deserialize(notifiy);
            Log.i("NotificationUtil", "onStartCommand，"+ config.toString());
            NotificationSender.showNotification(JobScheduleService.this, config);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service works only through start intents.
        return null;
    }
}
