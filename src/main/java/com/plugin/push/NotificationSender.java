/*
 * Builds and posts a notification from a PushConfig on LocalNotifier's channel, so push and local
 * notifications share one channel. Optional parts are added only when present: a BigTextStyle when
 * bigText is set and a tap action when targetActivity is set. A later post with the same
 * notificationId replaces the visible one.
 */
package com.plugin.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.plugin.notify.LocalNotifier;

/**
 * Posts the notification a PushConfig describes, under its notificationId.
 */
public class NotificationSender {

    public static void showNotification(Context context, PushConfig config) {
        // The channel must exist before posting on O and later.
        LocalNotifier.createChannel(context);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(config.iconRes)
                .setContentTitle(config.title)
                .setContentText(config.content)
                .setTicker(config.tickerText)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (config.bigText != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(config.bigText));
        }
        // Without targetActivity, no content intent is set, so tapping opens nothing.
        if (config.targetActivity != null) {
            Intent tap = new Intent(context, config.targetActivity);
            tap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Using notificationId as the request code keeps the tap intents of different
            // notifications apart.
            builder.setContentIntent(PendingIntent.getActivity(context, config.notificationId, tap, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(LocalNotifier.CHANNEL_ID);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(config.notificationId, builder.build());
    }
}
