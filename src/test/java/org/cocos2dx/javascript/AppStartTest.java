/*
 * Boots the app under Robolectric as Android would and checks its wiring: the Application class,
 * the activity Cocos2dxHelper holds, the frame layout placed first in the content view, and the
 * timing of one script line. Host.start runs before and Host.finish after, so the SDK's background
 * work stays inside the test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.plugin.GlobalApplication;
import android.view.ViewGroup;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import testhost.Script;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void finishBackgroundWork() throws InterruptedException {
        testhost.Host.finish();
    }

    @Test
    public void startsAsAndroidStartsIt() {
        testhost.Host.start();
        // Listening before the activity is built means lines sent during startup are captured too.
        Script.listen();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, Cocos2dxHelper.getActivity());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.getFrameLayout(), content.getChildAt(0));

        // GameHelper.init sends an empty media source to the script 10 s later
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        // Counting at 9 s and again at 10 s pins that send to the final second.
        int before = Collections.frequency(Script.lines(), "NativeBridge.setMideaSource('')");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(before + 1, Collections.frequency(Script.lines(), "NativeBridge.setMideaSource('')"));
    }
}
