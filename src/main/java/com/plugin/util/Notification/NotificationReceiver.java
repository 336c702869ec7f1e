/*
 * Shows a notification when a broadcast arrives, using the intent's content extra as the text and
 * the app name as the title. Tapping it launches the package's Splash activity in a new task. The
 * notification is built with the deprecated constructor and, on N and later, rebuilt through a
 * recovered builder, which also gets a channel on O and later. shouldSuppress returns false, so
 * every received broadcast is shown.
 */
package com.plugin.util.Notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.plugin.notify.LocalNotifier;

import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.javascript.R;

public class NotificationReceiver extends BroadcastReceiver {

    /*显示通知*/
    @SuppressWarnings("deprecation")
    public void showNotification(Context context, String content) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = R.drawable.notice_icon;
        CharSequence tickerText = content;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        // FLAG_AUTO_CANCEL removes the notification when it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The class name is the package name plus .Splash, so the activity must be named Splash in
        // the app's root package.
        notificationIntent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".Splash"));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and updates it,
        // rather than creating a new one each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        CharSequence contentTitle = context.getResources().getString(R.string.app_name); // 通知栏标题
        AtomicInteger count = new AtomicInteger(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // recoverBuilder keeps the icon, ticker text and time that were set by the
            // constructor.
            Notification.Builder builder = Notification.Builder.recoverBuilder(context, notification)
                    .setContentTitle(contentTitle).setContentText(content).setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later a notification without a channel is not shown.
                builder.setChannelId(LocalNotifier.CHANNEL_ID);
            }
            notification = builder.build();
        } else {
            notification.contentIntent = pendingIntent;
        }
        // The id is fixed at 0, so each new notification replaces any one still shown.
        notificationManager.notify(0, notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("msg");
        String content = intent.getStringExtra("content");

        if (shouldSuppress(context)) {
            return;
        }

        showNotification(context, content);
    }

    protected static boolean shouldSuppress(Context context) {
        return false;
    }
}
