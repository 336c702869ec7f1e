/*
 * Receives Firebase Cloud Messaging pushes and turns each into a local notification.
 * onMessageReceived takes the title and body from the notification payload, or from the data map
 * when that payload or its body is absent, and hands them to sendNotifications, which records them
 * through initNotification and shows them at once via LocalNotifier. The stored fields and the
 * Timer also support a delayed send through startSendNotification and stopSendNotification.
 */
package org.cocos2dx.javascript.service;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.plugin.notify.LocalNotifier;
import com.plugin.notify.NotificationConfig;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.R;

public class FcmMessageService extends FirebaseMessagingService {
    private String TAG = "FcmMessageService";
    /**
     * Delay in seconds used by startSendNotification; zero or less means no delayed send.
     */
    private long mNotificationTime = 0L;
    private String mNotificationTicker = "";
    private String mNotificationTitle = "";
    private String mNotificationContent = "";
    private Timer mNotificationTimer = null;

    private void sendNotifications(Context context,String title,String msg,String channelId) {

        Log.d("ACE_LOG","sendNotification "+title+" ,"+msg+" ,"+channelId);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Stores the message with a zero delay, so startSendNotification would not schedule a send
        // for it.
        initNotification(0, title, title, msg);
        sendNotification(title, title, msg);
    }

    private void startSendNotification() {
        Log.d(TAG, "GameActivity::startSendNotification()");
        if (mNotificationTime <= 0) {
            return;
        }

        if (mNotificationTimer == null) {
            mNotificationTimer = new Timer();
        }

        // The delay is converted from seconds to milliseconds, so a time of 30 fires after 30000
        // ms on the Timer's own thread, reading the fields as they are when it fires.
        mNotificationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendNotification(mNotificationTicker, mNotificationTitle, mNotificationContent);
            }
        }, mNotificationTime * 1000);
    }

    private void stopSendNotification() {
        Log.d(TAG, "GameActivity::stopSendNotification()");
        if (mNotificationTimer != null) {
            // A cancelled Timer cannot take new tasks, so the field is cleared and
            // startSendNotification creates a fresh one next time.
            mNotificationTimer.cancel();
            mNotificationTimer = null;
        }
    }

    public void initNotification(long time, String ticker, String title, String content) {
        Log.d(TAG, "GameActivity::initNotification()");
        mNotificationTime = time;
        mNotificationTicker = ticker;
        mNotificationTitle = title;
        mNotificationContent = content;
        Log.d(TAG, "GameActivity::initNotification() time = " + mNotificationTime);
        Log.d(TAG, "GameActivity::initNotification() ticker = " + mNotificationTicker);
        Log.d(TAG, "GameActivity::initNotification() title = " + mNotificationTitle);
        Log.d(TAG, "GameActivity::initNotification() context = " + mNotificationContent);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("ACE_LOG","on-msg:");
        if (remoteMessage == null) {
            return;
        }

        Log.d("ACE_LOG","on msg:"+remoteMessage.getData().toString());
        // Uses the notification payload only when it carries a body; otherwise the data keys
        // title, body and channelId are read, each null if absent.
        if (remoteMessage.getNotification() != null){
            if(remoteMessage.getNotification().getBody() != null){
                Log.d("ACE_LOG","s1");
                sendNotifications(this.getApplicationContext(),remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getChannelId());
            }else{
                Log.d("ACE_LOG","s2");
                Log.d("ACE_LOG",remoteMessage.getData().toString());
                sendNotifications(this.getApplicationContext(),remoteMessage.getData().get("title"),remoteMessage.getData().get("body"), remoteMessage.getData().get("channelId"));
            }
        }else{
            Log.d("ACE_LOG","s2");
            Log.d("ACE_LOG",remoteMessage.getData().toString());
            sendNotifications(this.getApplicationContext(),remoteMessage.getData().get("title"),remoteMessage.getData().get("body"), remoteMessage.getData().get("channelId"));

        }
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
    }

    /**
     * Builds the notification with the fixed id 2 every time, putting content in the subtitle,
     * using the launcher icon and naming AppActivity as the target activity.
     */
    public void sendNotification(String ticker, String title, String content) {
        Log.d(this.TAG, "GameActivity::sendNotification()");
        NotificationConfig notificationConfig = new NotificationConfig();
        notificationConfig.id = 2;
        notificationConfig.iconRes = R.mipmap.ic_launcher;
        notificationConfig.title = title;
        notificationConfig.subtitle = content;
        notificationConfig.targetActivity = AppActivity.class;
        LocalNotifier.show(getApplicationContext(), notificationConfig);
    }
}
