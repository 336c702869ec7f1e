/*
 * Drives the SDK's AdLoader against AdServer, whose answer depends on the unit id: static and vast
 * units return an ad, "unknown-1" and "nofill-1" return errors. setUp registers and initialises
 * "app-ads" and then clears the server's records, so only the ad traffic is checked. The loader
 * helper builds an anonymous AdLoader whose bid, error and load callbacks append to events in
 * order, and load waits for the shared loaded field. The tests also cover TrackerReporter's
 * retries, AdEventLogger sending one impression per ad, and VastParser filling AdContent from VAST
 * XML.
 */
package com.torrono.sdk.cache;

import static com.torrono.sdk.SdkInitTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrono.sdk.SdkInitTest;
import com.torrono.sdk.TorroNoSdk;
import com.torrono.sdk.listener.SuccessCallback;
import com.torrono.sdk.response.AdContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ad.net.AdEventLogger;
import app.ad.net.TrackerReporter;
import app.ad.net.VastParser;
import server.AdServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    /**
     * Callback records in firing order, compared as whole lists, so both content and order matter.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Set only by onAdLoaded and never reset within a test.
     */
    AdContent loaded;

    @Before
    public void setUp() throws Exception {
        Host.start();
        AdServer.register("app-ads", SdkInitTest.SECRET, 1f);
        // The init result is ignored; later waits on the server's records stand in for waiting on
        // this callback.
        TorroNoSdk.init(RuntimeEnvironment.getApplication(), "app-ads", SdkInitTest.SECRET, new SuccessCallback() {
            @Override public void onSuccess() { }
            @Override public void onFailure(int code, String message) { }
        });
        AdServer.requests.clear();
        AdServer.logs.clear();
    }

    /**
     * Each call makes a fresh loader for the unit; buildParams returns an empty map, and the bid
     * listener records "bid success price", for example "bid true 1.5".
     */
    AdLoader loader(String unitId) {
        AdLoader loader = new AdLoader(RuntimeEnvironment.getApplication(), unitId) {
            @Override public Map<String, String> buildParams() { return new HashMap<>(); }
            @Override public void onLoadError(int code, String msg) { events.add("error " + code); }
            @Override public void onAdLoaded(AdContent data) { loaded = data; events.add("loaded"); }
        };
        loader.adType = "interstitial";
        loader.bidListener = (success, price) -> events.add("bid " + success + " " + price);
        return loader;
    }

    /**
     * Since loaded is never reset, a second call in the same test would return at once with the
     * first ad.
     */
    AdContent load(String unitId) throws Exception {
        loader(unitId).loadAd();
        until(() -> loaded != null);
        return loaded;
    }

    @After
    public void finishBackgroundWork() throws InterruptedException {
        testhost.Host.finish();
    }

    @Test
    public void loadGivesTheServersAdToLoadAndBidListenersAndRefusesAReloadWithin5s() throws Exception {
        AdLoader loader = loader("static-1");
        loader.loadAd();
        until(() -> events.contains("loaded"));
        // The bid listener fires before onAdLoaded, with the server's price of 1.5.
        assertEquals(Arrays.asList("bid true 1.5", "loaded"), events);
        AdServer.Request request = AdServer.requests("/api/adx/adx/ads_info").get(0);
        assertEquals("static-1", request.params.get("unitid"));
        // The req_id sent with the request becomes the reqId of the returned content, which later
        // tracker and log checks match on.
        assertEquals(request.params.get("req_id"), loaded.reqId);
        assertEquals("static-1", loaded.unitid);
        assertEquals(AdServer.base + "/img/static-1.png", loaded.getFirstImageUrl());
        // A second load right after a success is refused with 4006 at once, so no wait is needed
        // before reading events.
        loader.loadAd();
        assertEquals("error 4006", events.get(2));
    }

    @Test
    public void emptyUnitIdGives4001AndAServerStatusOtherThan1OrNoAdFails() throws Exception {
        // An empty unit id fails synchronously with a failed bid then 4001, and no /api/adx
        // request is made at all.
        loader("").loadAd();
        assertEquals(Arrays.asList("bid false 0.0", "error 4001"), events);
        assertTrue(AdServer.requests("/api/adx").isEmpty());
        events.clear();
        // Server-side failures also report a failed bid of 0.0 first, then 3001 for an unknown
        // unit and 4005 for no fill.
        loader("unknown-1").loadAd();
        until(() -> events.size() == 2);
        assertEquals(Arrays.asList("bid false 0.0", "error 3001"), events);
        events.clear();
        loader("nofill-1").loadAd();
        until(() -> events.size() == 2);
        assertEquals(Arrays.asList("bid false 0.0", "error 4005"), events);
    }

    @Test
    public void trackersAreSentAndRetriedUpToThreeTimesAndImpressionsLoggedOnce() throws Exception {
        AdContent ad = load("static-2");
        TrackerReporter.reportClicks(ad);
        until(() -> AdServer.requests("/track/click").size() == 1);
        // The server fails the next five impression requests; the reporter stops after three
        // attempts, and the count still being 3 after another 300 ms shows no fourth try.
        AdServer.failNext.put("/track/imp", 5);
        TrackerReporter.reportImpressions(ad.impTrackers);
        until(() -> AdServer.requests("/track/imp").size() == 3);
        Thread.sleep(300);
        assertEquals(3, AdServer.requests("/track/imp").size());
        // Cleared so later requests are answered normally.
        AdServer.failNext.clear();

        // Three impression logs for the same ad produce a single "imp" event, checked again after
        // a pause so a late duplicate would be caught.
        for (int i = 0; i < 3; i++) AdEventLogger.logImpression(ad, RuntimeEnvironment.getApplication(), "0");
        until(() -> imps().size() == 1);
        Thread.sleep(300);
        assertEquals(1, imps().size());
        assertEquals(ad.reqId, imps().get(0).get("req_id"));
    }

    /**
     * The decoded events whose act is "imp", in arrival order.
     */
    static List<Map<String, String>> imps() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> e : AdServer.logs) if ("imp".equals(e.get("act"))) list.add(e);
        return list;
    }

    @Test
    public void vastXmlFillsTheAd() throws Exception {
        AdContent ad = load("vast-1");
        // parseVast fills the content from the ad's VAST XML; every tracker URL is t followed by
        // the event name, for example t + "firstQuartile" for imp2_trackers.
        VastParser.parseVast(ad);
        String t = AdServer.base + "/track/vast?req_id=" + ad.reqId + "&event=";
        assertEquals("Ad for vast-1", ad.title);
        assertEquals("An ad for unit vast-1", ad.desc);
        assertEquals(Arrays.asList(t + "imp"), ad.impTrackers);
        assertEquals(AdServer.base + "/img/vast-1.png", ad.image.get(0).url);
        assertEquals(1280, ad.image.get(0).w);
        assertEquals(720, ad.image.get(0).h);
        assertEquals(AdServer.base + "/landing/vast-1", ad.link);
        assertEquals(Arrays.asList(t + "click"), ad.clickTrackers);
        assertEquals("00:00:15", ad.duration);
        assertEquals(Arrays.asList(t + "start"), ad.video.imp_trackers);
        assertEquals(Arrays.asList(t + "firstQuartile"), ad.video.imp2_trackers);
        assertEquals(Arrays.asList(t + "midpoint"), ad.video.imp5_trackers);
        assertEquals(Arrays.asList(t + "thirdQuartile"), ad.video.imp7_trackers);
        assertEquals(Arrays.asList(t + "complete"), ad.video.impf_trackers);
        assertEquals(AdServer.base + "/video/vast-1.mp4", ad.video.url);
        assertTrue(ad.isLandscape);
    }
}
