/*
 * Exercises SDK start-up under Robolectric against the in-process AdServer and Host. It checks the
 * signed config request, the values the config answer leaves in the "flat_sdk_pref" preferences,
 * the encrypted and ratio-sampled event upload, and the failure code returned when the advertising
 * id can't be read. Each test starts Host and empties AdServer's static request and log lists
 * first, then calls Host.finish afterwards, so records from one test never reach another. The
 * static until helper is shared with other test classes and is how every wait on background work
 * here is done.
 */
package com.torrono.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.plugin.ads.TorroNoManager;
import com.torrono.sdk.listener.SuccessCallback;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.ad.receiver.PackageChangeReceiver;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.AdServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    /**
     * The key registered with AdServer for the apps these tests create and passed to
     * TorroNoSdk.init; AdRequestTest reuses it for its own app.
     */
    public static final String SECRET = "0123456789abcdef";
    /**
     * The callback appends "ok" on success or "code message" on failure, so tests can wait on the
     * list's size and compare exact strings such as "2001 no play services".
     */
    final List<String> results = new ArrayList<>();
    final SuccessCallback callback = new SuccessCallback() {
        @Override public void onSuccess() { results.add("ok"); }
        @Override public void onFailure(int code, String message) { results.add(code + " " + message); }
    };

    @Before
    public void setUp() {
        // AdServer.requests and AdServer.logs are static and outlive a test, so they are emptied
        // here; otherwise a wait on a request count could pass on traffic from an earlier test.
        Host.start();
        AdServer.requests.clear();
        AdServer.logs.clear();
    }

    /**
     * Polls up to 1000 rounds, each running the due main-looper tasks and then sleeping 10 ms,
     * which gives background threads about 10 s. The final assertTrue fails the test when the
     * condition never holds, instead of letting it go on with missing data.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Work the SDK posts to the main thread runs only when the Robolectric looper is
            // idled, so without this a condition fed by such a callback would never become true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The SDK's own preference file, read directly to see what was stored from the config answer.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("flat_sdk_pref", Context.MODE_PRIVATE);
    }

    /**
     * Lowercase hex SHA-1 of the UTF-8 bytes, two digits per byte, so always 40 characters; the
     * test uses it to recompute the request's sign.
     */
    static String sha1(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * True when any decoded event on the server has both the given action and act; the two must
     * match the same entry.
     */
    static boolean logged(String action, String act) {
        for (Map<String, String> e : AdServer.logs) {
            if (action.equals(e.get("action")) && act.equals(e.get("act"))) return true;
        }
        return false;
    }

    @After
    public void finishBackgroundWork() throws InterruptedException {
        testhost.Host.finish();
    }

    @Test
    public void appStartInitsTheSdkWithASignedConfigRequest() throws Exception {
        // The manager's private isInit is forced back to false through reflection, so that
        // building AppActivity runs the full init even when an earlier test in the same JVM
        // already set it.
        Field isInit = TorroNoManager.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(TorroNoManager.getInstance(), false);
        Robolectric.buildActivity(AppActivity.class).setup();
        // "compression" is one of the values stored from the config answer, so waiting on it means
        // the answer has been saved before the other preferences are read.
        until(() -> prefs().contains("compression"));

        Map<String, String> p = AdServer.requests("/api/tracker/config/sdk_conf").get(0).params;
        assertEquals(Host.APP_ID, p.get("appid"));
        assertEquals(16, p.get("nonce").length());
        // The sign must be SHA-1 of token, nonce and currtime concatenated in exactly that order;
        // any other order gives a different digest and fails.
        assertEquals(sha1("YOUR_TORRONO_TOKEN" + p.get("nonce") + p.get("currtime")), p.get("sign"));
        // currtime is in seconds, compared with the test clock divided by 1000, and may differ by
        // less than 60.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(p.get("currtime"))) < 60);
        assertEquals("android", p.get("pf"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), p.get("pkg"));
        assertNotNull(p.get("sid"));
        assertNotNull(p.get("abslot"));
        // last_update_time is stored as the string form of the server app's updated field, so the
        // comparison goes through String.valueOf.
        assertEquals(String.valueOf(AdServer.apps.get(Host.APP_ID).updated), prefs().getString("last_update_time", ""));
        assertEquals(1f, prefs().getFloat("last_upload_log_ratio", -1f), 0f);
        assertEquals("gzip", prefs().getString("compression", ""));
        // isInit is read again by reflection; any exception counts as not yet initialised so the
        // loop keeps polling.
        until(() -> {
            try { return (boolean) isInit.get(TorroNoManager.getInstance()); } catch (Exception e) { return false; }
        });
        assertEquals(AdvertisingIdService.ID, prefs().getString("key_gaid", ""));
        // Once init has completed, a PackageChangeReceiver must be among the application's
        // registered receivers.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof PackageChangeReceiver));
    }

    @Test
    public void initEventsAreUploadedEncryptedAndSampledByTheStoredRatio() throws Exception {
        // Ratio 1f means every event is uploaded, so the start and suc events can be awaited.
        AdServer.register("app-logs", SECRET, 1f);
        TorroNoSdk.init(RuntimeEnvironment.getApplication(), "app-logs", SECRET, callback);
        // the config answer is stored too, so it can't land after the next init's
        until(() -> results.contains("ok") && logged("ad_sdk_initial", "start") && logged("ad_sdk_initial", "suc")
                && prefs().contains("compression"));
        // Every decoded "suc" event carries the advertising id the SDK read from
        // AdvertisingIdService.
        for (Map<String, String> e : AdServer.logs) {
            if ("suc".equals(e.get("act"))) assertEquals(AdvertisingIdService.ID, e.get("gaid"));
        }
        // the server's gzip answer is read as text
        until(() -> ShadowLog.getLogsForTag("TorroNo").stream().anyMatch(l -> l.msg.startsWith("suc： start") && l.msg.contains("\"msg\":\"ok\"")));
        // The raw sdk_log bodies must not contain the action name in plain text, while the decoded
        // logs do; this is how the test shows the upload is encrypted.
        for (AdServer.Request r : AdServer.requests("/api/tracker/tracking/sdk_log")) {
            assertEquals("app-logs", r.params.get("appid"));
            assertFalse(r.body.contains("ad_sdk_initial"));
        }

        // ratio 0 from the config: nothing more is uploaded
        AdServer.register("app-quiet", SECRET, 0f);
        TorroNoSdk.init(RuntimeEnvironment.getApplication(), "app-quiet", SECRET, callback);
        // The default of 1f keeps the wait going until 0 is actually written, and results reaching
        // two means the second init has answered.
        until(() -> prefs().getFloat("last_upload_log_ratio", 1f) == 0f && results.size() == 2);
        // The pauses let uploads still in flight from init reach the server before logs are
        // cleared, so the emptiness check sees only the event logged afterwards.
        Thread.sleep(300);
        AdServer.logs.clear();
        app.ad.net.AdEventLogger.logPullStart("static-1", "interstitial", RuntimeEnvironment.getApplication());
        Thread.sleep(300);
        assertTrue(AdServer.logs.isEmpty());
    }

    @Test
    public void gaidReadFailureFailsInitWith2001() throws Exception {
        // While failure is set, reading the advertising id fails with that message; the finally
        // block clears it so later tests read an id again.
        AdvertisingIdService.failure = "no play services";
        try {
            TorroNoSdk.init(RuntimeEnvironment.getApplication(), Host.APP_ID, "YOUR_TORRONO_TOKEN", callback);
            until(() -> !results.isEmpty());
            assertEquals("2001 no play services", results.get(0));
        } finally {
            AdvertisingIdService.failure = null;
        }
    }
}
