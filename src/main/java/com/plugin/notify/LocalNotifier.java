/*
 * Posts local notifications either at once or later through an alarm that starts this service.
 * schedule serializes the NotificationConfig into a string extra and arms an RTC_WAKEUP alarm with
 * a service PendingIntent built from an action-only intent. When it fires, onStartCommand reads
 * the extra back, rebuilds the config and hands it to show, which posts it under config.id. Both
 * paths use CHANNEL_ID, and show creates the channel itself, so the posting paths do not depend on
 * init having run.
 */
package com.plugin.notify;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Shows local notifications now (show) or at config.time (schedule). A scheduled alarm starts this
 * service with the serialized config, which it reads back and shows. The alarm's intent holds only
 * the action (config.action, else ACTION_SHOW) and the request code config.id, so
 * AlarmHelper.cancelAlarm(context, action, id) cancels it.
 */
public class LocalNotifier extends Service {
    /**
     * The alarm action used when config.action is null. The action and config.id together identify
     * the PendingIntent, so scheduling again with the same pair replaces the pending alarm instead
     * of adding a second one.
     */
    public static final String ACTION_SHOW = "com.plugin.notify.SHOW";
    public static final String CHANNEL_ID = "channelId";
    /**
     * The extra key that schedule writes the serialized config under and onStartCommand reads it
     * back from.
     */
    private static final String KEY_CONFIG = "KEY_NOTIFY";

    public static void init(Activity activity) {
        createChannel(activity);
    }

    /** The channel the app's notifications post on; needed on O and later. */
    public static void createChannel(Context context) {
        // Channels exist only on API 26 and later, so earlier versions skip this. Creating a
        // channel again with the same id adds no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "channelName", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static void schedule(Context context, NotificationConfig config) {
        Intent intent = new Intent(config.action != null ? config.action : ACTION_SHOW);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // writeObject needs NotificationConfig and everything it holds to be Serializable;
            // otherwise it throws NotSerializableException, which is an IOException.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(config);
            out.close();
            // One char per byte, the way NotificationConfig.deserialize reads it back.
            intent.putExtra(KEY_CONFIG, new String(bytes.toByteArray(), "ISO-8859-1"));
        } catch (IOException e) {
            // A config that cannot be serialized stops scheduling with an unchecked exception, so
            // no alarm is armed without its data.
            throw new RuntimeException(e);
        }
        // Two schedules with the same action and id share this PendingIntent. FLAG_UPDATE_CURRENT
        // puts in the newer extra, so the later config is the one shown.
        PendingIntent operation = PendingIntent.getService(context, config.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // config.time is wall-clock milliseconds, and RTC_WAKEUP wakes the device for it. On API
        // 19 and later, set is inexact, so delivery may be deferred. A time already in the past
        // fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, config.time, operation);
    }

    public static void show(Context context, NotificationConfig config) {
        // show can run in the alarm-started service process, where init may never have run, so the
        // channel is ensured here.
        createChannel(context);
        // config.targetActivity is the tap target. FLAG_ACTIVITY_NEW_TASK is needed because the
        // context may be this service rather than an activity.
        Intent tap = new Intent(context, config.targetActivity);
        tap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setWhen stamps the time of posting, not the scheduled time. Auto-cancel removes the
        // notification once it is tapped.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(config.iconRes)
                .setContentTitle(config.title)
                .setContentText(config.subtitle)
                .setContentIntent(PendingIntent.getActivity(context, config.id, tap, PendingIntent.FLAG_UPDATE_CURRENT))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // config.id is also the notification id, so a second show with the same id replaces the
        // visible notification rather than adding one.
        manager.notify(config.id, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without the extra, or no intent at all, shows nothing, but the service still
        // stops below.
        String data = intent != null ? intent.getStringExtra(KEY_CONFIG) : null;
        if (data != null) {
            try {
                // A config that cannot be read back is logged and dropped, and no notification
                // appears.
                show(this, NotificationConfig.deserialize(data));
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // stopSelf(startId) stops the service only if no newer start has arrived, so alarms firing
        // close together are each shown first.
        stopSelf(startId);
        // If the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
