/*
 * Keeps an ongoing notification in the status bar through a started service.
 * startNotificationService starts the service, using the foreground form from Android O on, and
 * onCreate then builds the notification and posts it. From O on, onCreate first registers the
 * "channelId" channel and then calls startForeground, which a service started with
 * startForegroundService has to do soon after it starts; before O it simply posts through
 * NotificationManager.notify. buildNotification fills a custom RemoteViews layout with one of
 * three background images, picked at random, and both a tap on the layout and the notification
 * body open the app's launch intent.
 */
package com.plugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.R;

public class CustomNotificationService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service only runs in its started form.
        return null;
    }

    private Notification buildNotification() {
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.notification_layout);
        // Request code 1 here and 2 for the content intent below keep the two PendingIntents
        // distinct, and FLAG_UPDATE_CURRENT replaces the extras of an existing matching one
        // instead of making a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, 1, getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);

        List<Integer> bgImageIds = new ArrayList<>();
        bgImageIds.add(R.drawable.notification_bg_1);
        bgImageIds.add(R.drawable.notification_bg_2);
        bgImageIds.add(R.drawable.notification_bg_3);
        // Math.random() lies in [0, 1), so the product truncates to 0, 1 or 2; a draw of 0.7 gives
        // 3 × 0.7 = 2.1, which is index 2, the third background.
        int imageRes = bgImageIds.get((int) (bgImageIds.size() * Math.random()));
        view.setImageViewResource(R.id.notification_background, imageRes);
        view.setOnClickPendingIntent(R.id.notification_background, contentIntent);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContent(view).setOngoing(true).
                setContentIntent(
                        PendingIntent.getActivity(
                                this, 2, getPackageManager().getLaunchIntentForPackage(getPackageName()),
                                PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        // This id has to match the channel that onCreate registers, since from O on a notification
        // is only shown on an existing channel.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("channelId");
        }

        return builder.build();
    }

    /**
     * Failures to start the service are caught and only printed, so callers never see an exception
     * from here.
     */
    public static void startNotificationService(Context context) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, CustomNotificationService.class));
            } else {
                context.startService(new Intent(context, CustomNotificationService.class));

            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // With no NotificationManager nothing is posted, and from O on startForeground is then
            // never called either.
            if (notificationManager == null) {
                return;
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel =
                        new NotificationChannel("channelId", "channelName", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
                // Both branches use notification id 1, so any later notify with id 1 replaces this
                // notification.
                startForeground(1, buildNotification());
            } else {
                notificationManager.notify(1, buildNotification());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
