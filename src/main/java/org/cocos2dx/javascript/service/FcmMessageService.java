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

/**
 * Turns incoming FCM messages into local notifications shown through LocalNotifier.
 */
public class FcmMessageService extends FirebaseMessagingService {
    private String TAG = "FcmMessageService";
    private long mNotificationTime = 0L;
    private String mNotificationTicker = "";
    private String mNotificationTitle = "";
    private String mNotificationContext = "";
    private Timer mNotificationTimer = null;

    /**
     * Time 0 keeps the timer path disabled. The title is stored as both ticker and title, and the
     * notification is shown at once.
     */
    private void sendNotifications(Context paramContext,String title,String msg,String channelId) {

        Log.d("ACE_LOG","sendNotification "+title+" ,"+msg+" ,"+channelId);
        NotificationManager notificationManager =
                (NotificationManager) paramContext.getSystemService(Context.NOTIFICATION_SERVICE);

        initNotification(0, title, title, msg);
        sendNotification(title, title, msg);
    }

    /**
     * Schedules one delayed show after mNotificationTime seconds, e.g. 30 becomes 30000 ms. Zero
     * or negative schedules nothing.
     */
    private void startSendNotification() {
        Log.d(TAG, "GameActivity::startSendNotification()");
        if (mNotificationTime <= 0) {
            return;
        }

        if (mNotificationTimer == null) {
            mNotificationTimer = new Timer();
        }

        // Runs on the Timer thread and reads the fields when it fires, so values from a later
        // initNotification call are the ones shown.
        mNotificationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendNotification(mNotificationTicker, mNotificationTitle, mNotificationContext);
            }
        }, mNotificationTime * 1000);
    }

    /**
     * A cancelled Timer cannot take new tasks, so it is dropped and startSendNotification creates
     * a fresh one.
     */
    private void stopSendNotification() {
        Log.d(TAG, "GameActivity::stopSendNotification()");
        if (mNotificationTimer != null) {
            mNotificationTimer.cancel();
            mNotificationTimer = null;
        }
    }

    /**
     * Only stores the values; nothing is shown or scheduled here.
     */
    public void initNotification(long time, String ticker, String title, String context) {
        Log.d(TAG, "GameActivity::initNotification()");
        mNotificationTime = time;
        mNotificationTicker = ticker;
        mNotificationTitle = title;
        mNotificationContext = context;
        Log.d(TAG, "GameActivity::initNotification() time = " + mNotificationTime);
        Log.d(TAG, "GameActivity::initNotification() ticker = " + mNotificationTicker);
        Log.d(TAG, "GameActivity::initNotification() title = " + mNotificationTitle);
        Log.d(TAG, "GameActivity::initNotification() context = " + mNotificationContext);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage paramRemoteMessage) {
        super.onMessageReceived(paramRemoteMessage);
        Log.d("ACE_LOG","on-msg:");
        if (paramRemoteMessage == null) {
            return;
        }

        Log.d("ACE_LOG","on msg:"+paramRemoteMessage.getData().toString());
        // A notification block with a body supplies title, body and channel. Otherwise the data
        // keys "title", "body" and "channelId" are used, and a missing key yields null. While the
        // app is in the background, FCM shows notification messages itself without calling this
        // method.
        if (paramRemoteMessage.getNotification() != null){
            if(paramRemoteMessage.getNotification().getBody() != null){
                Log.d("ACE_LOG","s1");
                sendNotifications(this.getApplicationContext(),paramRemoteMessage.getNotification().getTitle(),paramRemoteMessage.getNotification().getBody(), paramRemoteMessage.getNotification().getChannelId());
            }else{
                Log.d("ACE_LOG","s2");
                Log.d("ACE_LOG",paramRemoteMessage.getData().toString());
                sendNotifications(this.getApplicationContext(),paramRemoteMessage.getData().get("title"),paramRemoteMessage.getData().get("body"), paramRemoteMessage.getData().get("channelId"));
            }
        }else{
            Log.d("ACE_LOG","s2");
            Log.d("ACE_LOG",paramRemoteMessage.getData().toString());
            sendNotifications(this.getApplicationContext(),paramRemoteMessage.getData().get("title"),paramRemoteMessage.getData().get("body"), paramRemoteMessage.getData().get("channelId"));

        }
    }

    @Override
    public void onMessageSent(String paramString) {
        super.onMessageSent(paramString);
    }

    @Override
    public void onSendError(String paramString, Exception paramException) {
        super.onSendError(paramString, paramException);
    }

    public void sendNotification(String paramString1, String paramString2, String paramString3) {
        Log.d(this.TAG, "GameActivity::sendNotification()");
        NotificationConfig notificationConfig = new NotificationConfig();
        // Every notification built here uses the same id, 2.
        notificationConfig.id = 2;
        notificationConfig.iconRes = R.mipmap.ic_launcher;
        notificationConfig.title = paramString2;
        notificationConfig.subtitle = paramString3;
        notificationConfig.targetActivity = AppActivity.class;
        LocalNotifier.show(getApplicationContext(), notificationConfig);
    }
}
