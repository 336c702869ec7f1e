/*
 * Cancels an AlarmManager alarm whose operation is a service PendingIntent with the given action
 * and request code.
 */
package com.plugin.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmHelper {

    /**
     * 取消设定的Alarm
     */
    public static void cancelAlarm(Context context, String action, int requestId) {
        Intent myintent = new Intent();
        myintent.setAction(action);

        // The cancel matches only if the action and requestId equal the ones used when the alarm
        // was scheduled.
        PendingIntent operation = PendingIntent.getService(context, requestId, myintent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(operation);
    }
}
