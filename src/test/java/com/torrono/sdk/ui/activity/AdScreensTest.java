/*
 * Starts InterstitialAdActivity, InterstitialLanActivity and RewardedActivity as the system would,
 * with an AdContent loaded through app.ad.load.AdLoader and passed as JSON. The tests check
 * countdowns, when back and close are refused, clicks and trackers, VAST playback, recommended
 * ads, and reward notification. setUp builds the engine's Cocos2dxActivity, registers and
 * initialises the "screens" app, and makes every MediaPlayer report a 10 s video. Screen time is
 * moved with seconds, which runs the main looper forward, while network results are awaited with
 * until and counted by reqId through hits and logged. Each test's Recorder goes into the cache's
 * listener map under its unit, and the order of names in heard is asserted.
 */
package com.torrono.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torrono.sdk.R;
import com.torrono.sdk.TorroNoSdk;
import com.torrono.sdk.cache.InterstitialCache;
import com.torrono.sdk.cache.RewardedCache;
import com.torrono.sdk.listener.InterstitialListener;
import com.torrono.sdk.listener.LoadListener;
import com.torrono.sdk.listener.RewardedListener;
import com.torrono.sdk.listener.SuccessCallback;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.ui.view.MediaPlayerView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ad.view.InterstitialView;
import ad.view.RewardView;
import app.ads.list.MoreAppAdapter;
import server.AdServer;
import testhost.Host;

/** The interstitial and rewarded screens, started as Android starts them with an ad from the server. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    /**
     * Shared by the loads, intents and system-service lookups in every test.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /** The app's listener: the name of each callback it heard. */
    final List<String> heard = new ArrayList<>();
    /**
     * The last started screen's controller; the VAST test pauses and resumes it.
     */
    ActivityController<?> controller;

    /**
     * One class serves both listener maps; each callback appends its own name to heard, so lists
     * can be compared in order.
     */
    class Recorder implements InterstitialListener, RewardedListener {
        public void onAdError(int code, String message) { heard.add("onAdError"); }
        public void onAdClicked() { heard.add("onAdClicked"); }
        public void onAdShown() { heard.add("onAdShown"); }
        public void onAdClose() { heard.add("onAdClose"); }
        public void onPlayStart() { heard.add("onPlayStart"); }
        public void onPlayError(int code, String message) { heard.add("onPlayError"); }
        public void onVideoStart() { heard.add("onVideoStart"); }
        public void onVideoEnd() { heard.add("onVideoEnd"); }
        public void onRewardEarned() { heard.add("onRewardEarned"); }
    }

    @Before
    public void setUp() {
        Host.start();
        // the game's engine activity, under the ad screens
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        // Ratio 1f means every event is uploaded, so logged can see close, click and suc events.
        AdServer.register("screens", "0123456789abcdef", 1f);
        TorroNoSdk.init(app, "screens", "0123456789abcdef", new SuccessCallback() {
            @Override public void onSuccess() { }
            @Override public void onFailure(int code, String message) { }
        });
        // every video is 10 s long and ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // a call the player's state refuses puts it in its error state, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /**
     * Idles without moving the clock, so it waits only for background work, never for countdowns;
     * those are moved by seconds.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Moves the main looper's clock by n seconds and runs every task that comes due; seconds(0)
     * runs only the tasks already due.
     */
    static void seconds(int n) {
        ShadowLooper.idleMainLooper(n, TimeUnit.SECONDS);
    }

    /** Requests the server had for this ad's reqId on a path ("/track/imp"), plus the event= part if given. */
    static int hits(String path, AdContent ad, String event) {
        // Counts the requests on a path with this ad's req_id; a null event matches any event, so
        // hits("/track/vast", ad, null) counts all VAST trackers.
        int n = 0;
        for (AdServer.Request r : AdServer.requests(path)) {
            if (ad.reqId.equals(r.params.get("req_id")) && (event == null || event.equals(r.params.get("event")))) n++;
        }
        return n;
    }

    /**
     * True when a decoded event has this ad's req_id and the given act.
     */
    static boolean logged(AdContent ad, String act) {
        for (java.util.Map<String, String> log : AdServer.logs) {
            if (ad.reqId.equals(log.get("req_id")) && act.equals(log.get("act"))) return true;
        }
        return false;
    }

    /** Loads an ad for the unit through the SDK's request, then starts the screen with its JSON. */
    <T extends Activity> T start(Class<T> screen, String unit) throws Exception {
        // A one-element array so the anonymous listener can hand back the loaded ad.
        AdContent[] ad = new AdContent[1];
        // Every unit, rewarded ones included, is requested with adType "interstitial".
        app.ad.load.AdLoader.Builder builder = new app.ad.load.AdLoader.Builder(app, unit, "interstitial");
        builder.listener = new LoadListener() {
            @Override public void onAdLoaded(AdContent data) { ad[0] = data; }
            @Override public void onAdFailed(int code, String message) { }
        };
        builder.build();
        until(() -> ad[0] != null);
        (screen == RewardedActivity.class ? RewardedCache.listeners : InterstitialCache.listeners).put(unit, new Recorder());
        // The screen gets the unit id and the whole ad serialised to JSON by Gson.
        Intent intent = new Intent(app, screen).putExtra("UNIT_ID", unit).putExtra("AD_CONTENT", new Gson().toJson(ad[0]));
        ActivityController<T> started = Robolectric.buildActivity(screen, intent).setup();
        controller = started;
        // Android: the screen is the top task
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = started.get().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return started.get();
    }

    /** The host's part: the video's surface is created and sized, the player prepares and plays. */
    static void surfaceReady(MediaPlayerView media) {
        // The callbacks are copied before use so a callback that registers or removes another
        // cannot break the loop; each gets created and then changed to 1280 by 720, and idling
        // lets the player prepare and start.
        SurfaceHolder holder = shadowOf(media.videoView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(media.videoView).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBX_8888, 1280, 720);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void finishBackgroundWork() throws InterruptedException {
        testhost.Host.finish();
    }

    @Test
    public void interstitialStaticAd() throws Exception {
        InterstitialAdActivity screen = start(InterstitialAdActivity.class, "static-1");
        InterstitialView view = screen.adView;
        AdContent ad = view.adContent;
        until(() -> view.imageView.getDrawable() != null && view.iconView.getDrawable() != null);
        assertEquals("Ad for static-1", view.titleView.getText().toString());
        assertEquals("An ad for unit static-1", view.descView.getText().toString());
        assertEquals("Play", view.actionButton.getText().toString());
        assertEquals("(4.5)", ((TextView) view.ratingContainer.findViewById(R.id.flat_tv_score)).getText().toString());
        assertEquals(4.5f, view.ratingBar.getRating(), 0.01f);
        assertEquals(View.VISIBLE, view.findViewById(R.id.flat_portrait).getVisibility());
        // The countdown starts at 5 seconds; after 4 s it shows 1, and both back and the close
        // button are still ignored.
        assertEquals("5 seconds", view.countDownText.getText().toString());
        until(() -> hits("/track/imp", ad, null) == 1);

        // back and close are refused until the countdown is over
        seconds(4);
        assertEquals("1 seconds", view.countDownText.getText().toString());
        screen.onBackPressed();
        view.findViewById(R.id.flat_layout_close).performClick();
        assertFalse(screen.isFinishing());

        // a click opens the ad's link and sends its click trackers
        view.findViewById(R.id.flat_portrait).performClick();
        assertEquals(ad.link, shadowOf(app).getNextStartedActivity().getDataString());
        until(() -> hits("/track/click", ad, null) == 1 && logged(ad, "click"));

        // One more second ends the countdown, hides it and lets close finish the screen; only
        // these three callbacks were heard.
        seconds(1);
        assertEquals(View.GONE, view.countDownText.getVisibility());
        view.findViewById(R.id.flat_layout_close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("onPlayStart", "onAdShown", "onAdClose"), heard);
        until(() -> logged(ad, "close"));
        // The screen's whole life sent exactly one impression.
        assertEquals(1, hits("/track/imp", ad, null));
    }

    @Test
    public void interstitialLandscapeScreenClosesByBackAfterCountdown() throws Exception {
        // The landscape screen ignores back before its countdown ends and finishes on back after 6
        // s, removing its listener from InterstitialCache.
        InterstitialLanActivity screen = start(InterstitialLanActivity.class, "static-2");
        InterstitialView view = screen.adView;
        assertEquals("Ad for static-2", view.titleView.getText().toString());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        seconds(6);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(heard.contains("onAdClose"));
        assertNull(InterstitialCache.listeners.get("static-2"));
        until(() -> logged(view.adContent, "close"));
    }

    @Test
    public void interstitialHtmlAdStartsWhenThePageIsShown() throws Exception {
        InterstitialAdActivity screen = start(InterstitialAdActivity.class, "html-1");
        InterstitialView view = screen.adView;
        // The HTML is loaded with loadDataWithBaseURL; the countdown, onPlayStart and the
        // impression wait until the page finishes, whatever its URL.
        assertEquals(View.VISIBLE, view.webContainer.getVisibility());
        assertEquals(view.adContent.html, shadowOf(view.webView).getLastLoadDataWithBaseURL().data);
        assertFalse(view.canClose);
        shadowOf(view.webView).getWebViewClient().onPageFinished(view.webView, "blarg://ignored");
        // seconds(0) runs the tasks posted by onPageFinished, so the countdown text is set.
        seconds(0);
        assertEquals("5 seconds", view.countDownText.getText().toString());
        assertEquals(Collections.singletonList("onPlayStart"), heard);
        until(() -> hits("/track/imp", view.adContent, null) == 1);
        seconds(5);
        assertTrue(view.canClose);
    }

    @Test
    public void interstitialVastAdPlaysThenShowsMoreApps() throws Exception {
        InterstitialAdActivity screen = start(InterstitialAdActivity.class, "vast-1");
        InterstitialView view = screen.adView;
        AdContent ad = view.adContent;
        // The video URL points at a local proxy on 127.0.0.1.
        assertTrue(ad.proxyUrl.startsWith("http://127.0.0.1:"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.flat_landscape).getVisibility());
        // offline when the surface first comes: the video opens when it comes again, online
        MediaPlayerView media = view.mediaView.getMediaView();
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network the first surface opens no player; after the surface is destroyed
        // and the network restored, the next surface opens the video.
        shadowOf(net).setActiveNetworkInfo(null);
        surfaceReady(media);
        assertNull(media.videoView.mediaPlayer);
        media.videoView.surfaceCallback.surfaceDestroyed(shadowOf(media.videoView).getFakeSurfaceHolder());
        shadowOf(net).setActiveNetworkInfo(online);
        surfaceReady(media);
        assertEquals("5 seconds", view.countDownText.getText().toString());
        until(() -> hits("/track/vast", ad, "start") == 1 && hits("/track/vast", ad, "imp") == 1);

        view.findViewById(R.id.flat_landscape).performClick();
        until(() -> hits("/track/vast", ad, "click") == 1);
        // Moving 11 s passes the 10 s length every video reports, so the midpoint and complete
        // trackers are sent.
        seconds(11);
        until(() -> hits("/track/vast", ad, "midpoint") == 1 && hits("/track/vast", ad, "complete") == 1);
        assertTrue(view.shown && view.canClose);

        // back from the opened link: the recommended ads are loaded and shown
        controller.pause().resume();
        until(() -> view.moreAppView.recyclerView.getAdapter() != null);
        assertEquals(1, view.moreAppView.recyclerView.getAdapter().getItemCount());
        assertEquals(Arrays.asList("onPlayStart", "onAdShown"), heard);
        // a recommended ad with no icon is shown as well
        AdContent noIcon = new AdContent();
        noIcon.reqId = "no-icon";
        view.moreAppView.recyclerView.setAdapter(new MoreAppAdapter(screen, Collections.singletonList(noIcon)));
        until(() -> logged(noIcon, "suc"));
    }

    @Test
    public void rewardedVastAd() throws Exception {
        RewardedActivity screen = start(RewardedActivity.class, "rewardvast-1");
        RewardView view = screen.adView;
        AdContent ad = view.adContent;
        // The countdown starts at 8, the smaller of the 15 s VAST duration and the ad's
        // remain_sec.
        surfaceReady(view.mediaView.getMediaView());
        // min(15 s of the VAST, remain_sec 8)
        assertEquals("8 seconds Remaining", view.countDownText.getText().toString());

        // closing early asks first; "continue" keeps the countdown going
        view.findViewById(R.id.flat_layout_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing before the end shows a dialog under the "close" tag; resume removes it and the
        // countdown goes on to 7.
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("close").getView();
        assertNotNull(dialog);
        dialog.findViewById(R.id.flat_resume).performClick();
        seconds(1);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("close"));
        assertEquals("7 seconds Remaining", view.countDownText.getText().toString());
        assertFalse(screen.isFinishing());

        // After 8 more seconds the view is finished; waiting another 3 s shows the reward is
        // notified and earned only once.
        seconds(8);
        assertTrue(view.finished);
        until(() -> hits("/reward/notify", ad, null) == 1 && heard.contains("onRewardEarned"));
        seconds(3);
        assertEquals(1, hits("/reward/notify", ad, null));
        assertEquals(1, Collections.frequency(heard, "onRewardEarned"));
        assertEquals(1, Collections.frequency(heard, "onVideoStart"));
        assertTrue(heard.contains("onVideoEnd"));

        // Once finished, close ends the screen without asking.
        view.findViewById(R.id.flat_layout_close).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(heard.contains("onAdClose"));
        until(() -> logged(ad, "close"));
    }

    @Test
    public void rewardedExitBeforeTheEnd() throws Exception {
        RewardedActivity screen = start(RewardedActivity.class, "rewardvast-2");
        RewardView view = screen.adView;
        surfaceReady(view.mediaView.getMediaView());
        seconds(2);
        view.findViewById(R.id.flat_layout_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog finishes at once: only video start and close were heard, and no
        // reward notify was sent.
        screen.getSupportFragmentManager().findFragmentByTag("close").getView().findViewById(R.id.flat_sure).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("onVideoStart", "onAdClose"), heard);
        until(() -> logged(view.adContent, "close"));
        assertEquals(0, hits("/reward/notify", view.adContent, null));
    }

    @Test
    public void rewardedHtmlAdCountsFromRemainSec() throws Exception {
        RewardedActivity screen = start(RewardedActivity.class, "rewardhtml-1");
        // the first notify fails; the retry earns the reward
        AdServer.failNext.put("/reward/notify", 1);
        RewardView view = screen.adView;
        assertEquals(view.adContent.html, shadowOf(view.webView).getLastLoadDataWithBaseURL().data);
        // seconds(0) runs the tasks already due, which set the countdown to remain_sec, 8 seconds.
        seconds(0);
        assertEquals("8 seconds Remaining", view.countDownText.getText().toString());
        seconds(9);
        assertTrue(view.finished);
        until(() -> hits("/reward/notify", view.adContent, null) == 2 && heard.contains("onRewardEarned"));
        seconds(3);
        assertEquals(1, Collections.frequency(heard, "onRewardEarned"));
        // An HTML rewarded ad never reports a video start.
        assertFalse(heard.contains("onVideoStart"));
    }
}
