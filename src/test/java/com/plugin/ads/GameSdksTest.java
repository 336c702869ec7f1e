/*
 * Robolectric tests of the Maticoo interact view, attribution reporting and Facebook calls reached
 * through NativeBridge. The vendor classes expose static state such as Tracker.notAttributed and
 * MaticooAds.resumedActivity. start() boots the host and starts capturing script lines before it
 * builds AppActivity, then idles the looper so start-up work has run. The @After hooks reset
 * notAttributed and end the host's background work.
 */
package com.plugin.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.AccessToken;
import com.kochava.base.Tracker;
import com.maticoo.sdk.core.MaticooAds;
import com.plugin.NativeBridge;
import com.plugin.analytics.AttributionTracker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import testhost.Script;

/** Maticoo interact ad, attribution and Facebook, from the start and the script. */
@RunWith(RobolectricTestRunner.class)
public class GameSdksTest {
    @After
    public void attributed() {
        Tracker.notAttributed = false;
    }

    private static ActivityController<AppActivity> start() {
        testhost.Host.start();
        Script.listen();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    @After
    public void finishBackgroundWork() throws InterruptedException {
        testhost.Host.finish();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void maticooViewAddedOnceSizedFromDp() {
        ActivityController<AppActivity> controller = start();
        FrameLayout frame = controller.get().getFrameLayout();
        int children = frame.getChildCount();
        NativeBridge.showYMB(100, 50, Gravity.BOTTOM);
        // Showing twice must reuse one view, so the frame gains only one child.
        NativeBridge.showYMB(100, 50, Gravity.BOTTOM);
        shadowOf(getMainLooper()).idle();
        View view = MaticooAdManager.getInstance().interactView;
        assertSame(frame, view.getParent());
        assertEquals(children + 1, frame.getChildCount());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // At xhdpi, 100 by 50 dp becomes 200 by 100 px.
        assertEquals(200, params.width);
        assertEquals(100, params.height);
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(View.VISIBLE, view.getVisibility());
        NativeBridge.hideYMB();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, view.getVisibility());

        // Pausing clears the activity MaticooAds holds, and resuming sets it again.
        controller.pause();
        assertNull(MaticooAds.resumedActivity);
        controller.resume();
        assertSame(controller.get(), MaticooAds.resumedActivity);
    }

    /** A new process: the tracker starts again as GlobalApplication starts it. */
    private static void startTrackerAgain() throws Exception {
        // Clearing the static instance field lets SdkInitializer build a new tracker.
        Field instance = AttributionTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SdkInitializer.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void attributionSentToScriptNowAndOnUpdate() throws Exception {
        start();
        startTrackerAgain();
        // 3 s of looper time lets the tracker deliver its attribution to the script.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(Script.lines().contains("NativeBridge.setMideaSource('UnknownSource')"));

        // the attribution kept from before is sent now, the update when it comes
        Tracker.notAttributed = true;
        // Listening anew keeps only this second start's lines.
        Script.listen();
        startTrackerAgain();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        List<String> lines = Script.lines();
        int now = lines.indexOf("NativeBridge.setMideaSource('UnknownSource')");
        // The lines serve as the failure message. lastIndexOf checks order: the update's empty
        // source must come after the kept one.
        assertTrue(lines.toString(), now >= 0 && lines.lastIndexOf("NativeBridge.setMideaSource('')") > now);
    }

    @Test
    public void facebookLoginLogoutShare() {
        AppActivity activity = start().get();
        NativeBridge.facebookLogin();
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("public_profile"));
        NativeBridge.facebookLogout();
        assertNull(AccessToken.getCurrentAccessToken());

        // The share intent carries the image as a stream URI under the Cocos writable path.
        NativeBridge.facebookShare("shot.png");
        Intent share = shadowOf(activity).getNextStartedActivity();
        List<Uri> images = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(Cocos2dxHelper.getWritablePath(), "shot.png").getPath(), images.get(0).getPath());
    }
}
