/*
 * Robolectric tests of the game's notifications: the ongoing one that CustomNotificationService
 * posts at start, and the local ones the script schedules through NativeBridge.setLocalNotifition.
 * Local notifications become alarms that LocalNotifier later shows. setUp clears the GameHelper
 * singleton by reflection so each test begins with a helper not yet inited, and it keeps shadows
 * of the alarm and notification managers. fire() takes the next alarm, checks that its intent
 * resolves to LocalNotifier, runs the service with it, and returns notification 2.
 */
package com.plugin.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.plugin.CustomNotificationService;
import com.plugin.GameHelper;

import org.cocos2dx.javascript.R;
import com.plugin.NativeBridge;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
    /**
     * Two entries, which get ids 2 and 3.
     */
    private static final String TWO = "[{\"title\":\"A\",\"desc\":\"a\"},{\"title\":\"B\",\"desc\":\"b\"}]";
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notes;

    @Before
    public void setUp() throws Exception {
        testhost.Host.start();
        Field f = GameHelper.class.getDeclaredField("instance"); // a fresh GameHelper, not yet inited
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Plays the alarm's part: the app's own service, found by the intent's action, shows it. */
    private Notification fire() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalNotifier.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // startCommand hands the alarm's saved intent to the service, as the alarm going off
        // would.
        Robolectric.buildService(LocalNotifier.class, intent).create().startCommand(0, 1);
        return notes.getNotification(2);
    }

    @After
    public void finishBackgroundWork() throws InterruptedException {
        testhost.Host.finish();
    }

    @Test
    public void startPostsTheOngoingNotification() {
        start();
        Intent started;
        // Start-up may start several services, so they are skipped until the notification service
        // comes.
        do started = shadowOf(app).getNextStartedService();
        while (!CustomNotificationService.class.getName().equals(started.getComponent().getClassName()));
        CustomNotificationService service = Robolectric.buildService(CustomNotificationService.class, started).create().get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        // Id 1 belongs to the ongoing notification; local entries use 2 and up.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("channelId", n.getChannelId());
        assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The background is one of three drawables, and the test accepts any of them.
        android.widget.ImageView bg = n.contentView.apply(app, null).findViewById(R.id.notification_background);
        int res = shadowOf(bg.getDrawable()).getCreatedFromResId();
        assertTrue(Arrays.asList(R.drawable.notification_bg_1, R.drawable.notification_bg_2, R.drawable.notification_bg_3).contains(res));
    }

    @Test
    public void scheduledAfterInitIsPostedWhenTheTimeComes() {
        start();
        long now = System.currentTimeMillis();
        NativeBridge.setLocalNotifition(TWO);
        // each entry has its own id (2, 3, ...), so each holds its own alarm
        assertEquals(2, alarms.getScheduledAlarms().size());
        long at = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(at >= now + 2000 && at < now + 3000);
        fire();
        // fire always returns notification 2, so the two calls post both entries and this one
        // reads A's.
        Notification n = fire();
        assertEquals("A", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("a", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("b", notes.getNotification(3).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());
        assertEquals(LocalNotifier.CHANNEL_ID, n.getChannelId());
        assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // an entry without "desc" ends the list there
        NativeBridge.setLocalNotifition("[{\"title\":\"A\",\"desc\":\"a\"},{\"title\":\"B\"},{\"title\":\"C\",\"desc\":\"c\"}]");
        // Only A is shown; the entry without desc and the C after it are not.
        assertEquals("A", fire().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void sentBeforeInitIsReplayedOnce() {
        // Before an activity inits GameHelper, the list schedules nothing; the start replays it.
        NativeBridge.setLocalNotifition(TWO);
        assertEquals(0, alarms.getScheduledAlarms().size());
        AppActivity activity = start();
        assertEquals(2, alarms.getScheduledAlarms().size());
        // AlarmHelper cancels each by its action and request code (the id)
        AlarmHelper.cancelAlarm(app, LocalNotifier.ACTION_SHOW, 2);
        AlarmHelper.cancelAlarm(app, LocalNotifier.ACTION_SHOW, 3);
        assertEquals(0, alarms.getScheduledAlarms().size());
        GameHelper.getInstance().init(activity);
        // A second init does not replay the list, so no alarms come back.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
