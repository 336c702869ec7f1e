/*
 * Checks the three ways the app posts notifications, reading each back by id from Robolectric's
 * notification manager shadow: the FCM service given a notification block or a data payload, the
 * job service given a PushConfig serialized into an intent string, and two broadcast receivers.
 */
package org.cocos2dx.javascript.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.plugin.Receiver.AppReceiver;
import com.plugin.push.PushConfig;
import com.plugin.util.Notification.NotificationReceiver;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Fields are set per test instance, after Robolectric has made that test's Application, so the
     * shadow sees only this test's notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notes =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * String.valueOf turns a missing extra into "null", so a failed lookup shows as an assertion
     * mismatch rather than an exception.
     */
    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void fcmMessagePostsItsTitleAndBody() {
        FcmMessageService service = Robolectric.buildService(FcmMessageService.class).create().get();
        Bundle block = new Bundle();
        // Keys with the gcm.notification prefix form the message's notification block; the second
        // message below uses plain keys instead.
        block.putString("gcm.notification.title", "Hello");
        block.putString("gcm.notification.body", "World");
        service.onMessageReceived(new RemoteMessage(block));
        // The service posts under id 2; the second message, read from the same id, has replaced
        // the first.
        Notification n = notes.getNotification(2);
        assertEquals("Hello", text(n, Notification.EXTRA_TITLE));
        assertEquals("World", text(n, Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());

        // Plain title and body keys form a data payload without a notification block, the other
        // source of text the service reads.
        Bundle data = new Bundle();
        data.putString("title", "T2");
        data.putString("body", "B2");
        service.onMessageReceived(new RemoteMessage(data));
        n = notes.getNotification(2);
        assertEquals("T2", text(n, Notification.EXTRA_TITLE));
        assertEquals("B2", text(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void jobServicePostsTheSerializedPushConfig() throws Exception {
        // An intent with no KEY_NOTIFY and one holding a single space must both post nothing, as
        // the zero count shows.
        Robolectric.buildService(JobScheduleService.class).create().startCommand(0, 1);
        Robolectric.buildService(JobScheduleService.class, new Intent().putExtra("KEY_NOTIFY", " ")).create().startCommand(0, 1);
        assertEquals(0, notes.size());

        PushConfig config = new PushConfig();
        config.notificationId = 7;
        config.iconRes = R.mipmap.ic_launcher;
        config.title = "Daily";
        config.content = "Come back";
        // The config is Java-serialized to bytes, and ISO-8859-1 maps each byte to exactly one
        // char, so the bytes survive the trip through a String extra unchanged.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(config);
        out.close();
        Intent intent = new Intent(app, JobScheduleService.class)
                .putExtra("KEY_NOTIFY", new String(bytes.toByteArray(), "ISO-8859-1"));
        Robolectric.buildService(JobScheduleService.class, intent).create().startCommand(0, 1);
        // The id read here is the config's notificationId, 7.
        Notification n = notes.getNotification(7);
        assertEquals("Daily", text(n, Notification.EXTRA_TITLE));
        assertEquals("Come back", text(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void receiversPostAndLog() {
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).putExtra("content", "news"));
        app.sendBroadcast(new Intent(app, AppReceiver.class));
        // Broadcasts are delivered on the main looper, so nothing is posted or logged until it is
        // idled.
        shadowOf(getMainLooper()).idle();
        Notification n = notes.getNotification(0);
        assertEquals("news", String.valueOf(n.tickerText));
        assertEquals(R.drawable.notice_icon, n.icon);
        assertEquals(app.getString(R.string.app_name), text(n, Notification.EXTRA_TITLE));
        assertEquals("news", text(n, Notification.EXTRA_TEXT));
        assertEquals("channelId", n.getChannelId());
        // getSavedIntent gives the intent the PendingIntent was built from, so this checks which
        // activity a tap opens.
        assertEquals(app.getPackageName() + ".Splash", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Only the first AppReceiver log line is checked, and only how it ends.
        assertTrue(ShadowLog.getLogsForTag("AppReceiver").get(0).msg.endsWith("packagename = " + app.getPackageName()));
    }
}
