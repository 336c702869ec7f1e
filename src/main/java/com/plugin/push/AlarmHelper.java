/*
 * Cancels an alarm by rebuilding a service PendingIntent from an action name and request code and
 * passing it to AlarmManager.
 */
package com.plugin.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 *
 * 闹钟helper类
 *
 */
public class AlarmHelper {

    /**
     * 取消闹钟
     */
    public static void cancelAlarm(Context context, String actionName, int requestCode) {

        Intent intent = new Intent();

        intent.setAction(actionName);

        // The action and request code must match those used when the alarm was scheduled, since
        // cancel looks the PendingIntent up by them.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);

    }
}
