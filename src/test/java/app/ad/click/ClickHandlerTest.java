/*
 * Robolectric test that drives ClickHandler.handleClick with one AdContent, edits it step by step,
 * and checks which activity each click launches. The click helper clears the started-activity
 * queue and fires the click. It then pumps the main looper in 10 ms slices until something starts,
 * because the handler may resolve links off the main thread. Host.start runs before the SDK init,
 * and the @After hook ends the host's background work.
 */
package app.ad.click;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.torrono.sdk.TorroNoSdk;
import com.torrono.sdk.listener.SuccessCallback;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.ui.activity.InteractiveWebActivity;
import java.net.URLEncoder;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import server.AdServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class ClickHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get(); // the ad's screen

    /**
     * Waits at most about 5 seconds (500 × 10 ms), then returns whatever was started, which is
     * null if the handler launched nothing.
     */
    private Intent click(AdContent ad, boolean byWeb) throws InterruptedException {
        // Clearing first keeps an activity left over from an earlier click from being taken for
        // this click's.
        shadowOf(app).clearNextStartedActivities();
        new ClickHandler(screen, "test", "interstitial").handleClick(ad, byWeb);
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @After
    public void finishBackgroundWork() throws InterruptedException {
        testhost.Host.finish();
    }

    @Test
    public void aClickTakesThe302LinkThenTheDeepLinkThenTheLandingPageThenTheMarket() throws Exception {
        Host.start();
        TorroNoSdk.init(app, Host.APP_ID, "YOUR_TORRONO_TOKEN", new SuccessCallback() {
            @Override public void onSuccess() { }
            @Override public void onFailure(int code, String message) { }
        });
        String market = "market://details?id=game";
        AdContent ad = new AdContent();
        // With the 302 link type, the handler follows the test server's redirect, whose to
        // parameter is the URL-encoded market link.
        ad.linkType = "market_gp_302";
        ad.link = AdServer.base + "/redirect/?to=" + URLEncoder.encode(market, "UTF-8");
        ad.deepLink = "game://open";
        assertEquals(market, click(ad, true).getDataString()); // followed to where the redirect ends

        // Without a link type, the deep link wins over the link.
        ad.linkType = null;
        assertEquals("game://open", click(ad, true).getDataString());

        // With no deep link, an http link opens as a landing page in InteractiveWebActivity.
        ad.deepLink = null;
        ad.link = AdServer.base + "/landing/static-1";
        assertEquals(InteractiveWebActivity.class.getName(), click(ad, true).getComponent().getClassName());

        ad.link = market; // a market link skips the landing page
        assertEquals(market, click(ad, true).getDataString());

        // each handler logs its own source, whatever handlers came after it
        ClickHandler first = new ClickHandler(screen, "first", "interstitial");
        new ClickHandler(screen, "0", "more_app");
        first.handleClick(ad, true);
        // The newest line under the TorroNo tag must come from the first handler's click.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TorroNo");
        assertTrue(logs.get(logs.size() - 1).msg.contains("creative_type=first"));
    }
}
