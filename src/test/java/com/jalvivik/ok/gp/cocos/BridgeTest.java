/*
 * Robolectric tests of the Cocos Bridge. Each test calls Bridge statics the way the game script
 * does and reads back the JavaScript lines that testhost.Script captured. start() boots the host,
 * builds AppActivity, clears Bridge and idles the looper before it begins listening, so start-up
 * lines are not counted. run() idles the looper so posted work runs, takes the captured lines and
 * listens afresh, so each assertion sees only the lines since the previous run. OkSpin.failure is
 * a static switch that makes OkSpin calls fail, and the @After hook resets it.
 */
package com.jalvivik.ok.gp.cocos;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.jalvivik.ok.gp.OkSpin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testhost.Script;

/** The script's calls of Bridge reach OkSpin and its answers reach OKSpin.listener. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private AppActivity activity;

    @After
    public void noFailure() {
        OkSpin.failure = null;
    }

    private void start() {
        testhost.Host.start();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Bridge.clear();
        shadowOf(getMainLooper()).idle();
        Script.listen();
    }

    private static List<String> run() {
        shadowOf(getMainLooper()).idle();
        List<String> lines = Script.lines();
        Script.listen();
        return lines;
    }

    @After
    public void finishBackgroundWork() throws InterruptedException {
        testhost.Host.finish();
    }

    @Test
    public void initIconsAndPlacements() {
        start();
        // Before init, payout answers with error 1001 instead of reaching OkSpin.
        Bridge.payout();
        assertEquals(Arrays.asList("OKSpin.listener.onPayoutError('{\"code\":1001,\"msg\":\"OkSpin is not initialized\"}')"), run());
        Bridge.init("app-key");
        assertEquals(Arrays.asList("OKSpin.listener.onInitSuccess()"), run());

        Bridge.loadIcon("p1");
        assertEquals(Arrays.asList("OKSpin.listener.onIconLoadSuccess('p1')"), run());
        // The four numbers become the icon's left margin, top margin, width and height in its
        // FrameLayout params.
        Bridge.showIcon("p1", 10, 20, 30, 40);
        run();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The icon's container is the last child added to the content view.
        FrameLayout container = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        View icon = container.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 30, 40), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
        assertEquals(View.VISIBLE, icon.getVisibility());
        Bridge.hideIcon("p1");
        run();
        assertEquals(View.GONE, icon.getVisibility());

        Bridge.openGSpace("g");
        Bridge.openInteractive("i");
        Bridge.openOfferWall("o");
        // Each open call echoes its placement back through one listener line, in call order.
        assertEquals(Arrays.asList("OKSpin.listener.onGSpaceOpened('g')", "OKSpin.listener.onInteractiveOpened('i')",
                "OKSpin.listener.onOfferWallOpened('o')"), run());
    }

    @Test
    public void rewardsAndPubTasks() {
        start();
        Bridge.init("app-key");
        run();
        Bridge.setUserId("u1");
        Bridge.payout();
        Bridge.queryReward();
        Bridge.queryGSpaceRewards();
        Bridge.notifyPubTaskCompleted("t1", "{\"level\":3}");
        // An empty task id gives error 1003, with a single space standing as the id in the
        // callback.
        Bridge.notifyPubTaskCompleted("", "");
        // Orders are passed as a JSON array string; an empty string instead gives error 1004.
        Bridge.notifyGSPubTaskPayout("[{\"no\":\"o1\",\"rid\":\"r1\",\"ts\":5}]", "");
        Bridge.notifyGSPubTaskPayout("", "");
        assertEquals(Arrays.asList("OKSpin.listener.onPayout(0)",
                "OKSpin.listener.onGetRewards(new SpinReward('{\"uid\":\"u1\",\"amount\":0}'))",
                "OKSpin.listener.onGetGSRewards(new GSpaceReward('{\"orders\":[]}'))",
                "OKSpin.listener.onPubTaskNotifySuccess('t1')",
                "OKSpin.listener.onPubTaskNotifyError(' ','{\"code\":1003,\"msg\":\"empty task id\"}')",
                "OKSpin.listener.onGSPubTaskPayoutSuccess()",
                "OKSpin.listener.onGSPubTaskPayoutError('{\"code\":1004,\"msg\":\"no orders\"}')"), run());

        // With failure set, payout and both reward queries report code -1 with the failure text,
        // while init reports code 1000.
        OkSpin.failure = "down";
        Bridge.payout();
        Bridge.queryReward();
        Bridge.queryGSpaceRewards();
        Bridge.init("app-key");
        String error = "('{\"code\":-1,\"msg\":\"down\"}')";
        assertEquals(Arrays.asList("OKSpin.listener.onPayoutError" + error, "OKSpin.listener.onGetRewardsError" + error,
                "OKSpin.listener.onGetGSRewardsError" + error, "OKSpin.listener.onInitFailed('{\"code\":1000,\"msg\":\"down\"}')"), run());

        // an apostrophe or a backslash in the message stays inside the JS literal
        OkSpin.failure = "it's \\ down";
        Bridge.payout();
        // Traced: the message it's \ down becomes it's \\ down in JSON. The JS literal then
        // escapes the quote to \' and doubles each backslash again, giving four.
        assertEquals(Arrays.asList("OKSpin.listener.onPayoutError('{\"code\":-1,\"msg\":\"it\\'s \\\\\\\\ down\"}')"), run());
    }

    @Test
    public void jsMethodsStringsAndJson() throws Exception {
        start();
        // Registering the name lets OkSpin.callJsMethod reach the script, with the name and JSON
        // argument quoted for a single-quoted JS literal.
        Bridge.addJsMethod("getCoins");
        final List<String> page = new ArrayList<>();
        OkSpin.callJsMethod("getCoins", "{\"who\":\"it's\"}", new ValueCallback<JSONObject>() {
            public void onReceiveValue(JSONObject value) {
                page.add(value.toString());
            }
        });
        assertEquals(Arrays.asList("OKSpin.listener.onExecuteJsMethod('getCoins','{\"who\":\"it\\'s\"}')"), run());
        Bridge.setJsResult("getCoins", "{\"coins\":3}");
        // Only the first result reaches the page callback; the second result for the same name is
        // dropped, as the one-item list shows.
        Bridge.setJsResult("getCoins", "{\"coins\":4}");
        assertEquals(Arrays.asList("{\"coins\":3}"), page);

        Bridge.putString("k", "v");
        assertEquals("v", Bridge.getString("k"));

        assertEquals("[\"a\",\"b\"]", Bridge.toJsonArrayString(Arrays.asList("a", "b")));
        assertEquals("[\"a\"]", Bridge.toJsonArrayString(new String[]{"a"}));
        // An empty list or a null array gives an empty string, not [].
        assertEquals("", Bridge.toJsonArrayString(Collections.<String>emptyList()));
        assertEquals("", Bridge.toJsonArrayString((String[]) null));
        Map<String, Object> map = Bridge.toMap("{\"a\":1,\"b\":null}");
        // JSON numbers come back as Integer, and JSON null comes back as JSONObject.NULL rather
        // than Java null.
        assertEquals(1, map.get("a"));
        assertEquals(JSONObject.NULL, map.get("b"));
        // Empty input gives null, while malformed JSON gives an empty map.
        assertNull(Bridge.toMap(""));
        assertTrue(Bridge.toMap("{bad").isEmpty());
    }
}
