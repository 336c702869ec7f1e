/*
 * Runs the interactive ad flow through the game's AppActivity. NativeBridge calls add, hide and
 * move an InteractiveAdView in the activity's frame layout; a click opens InteractiveWebActivity
 * with the web view cached under the ad's reqId; back walks the page history and then shows an
 * exit dialog; landing-page downloads are managed in DownloadManagerActivity; and HTML ads report
 * to an InteractiveAdListener. setUp clears TorroNoManager's singleton by reflection before
 * building the activity, so each test gets a new manager bound to the new activity. Progress is
 * read from "TorronoMgr" and "TorroNo" log lines and from the paths AdServer recorded.
 */
package com.torrono.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.plugin.NativeBridge;
import com.plugin.ads.TorroNoManager;
import com.torrono.sdk.R;
import com.torrono.sdk.listener.InteractiveAdListener;
import com.torrono.sdk.ui.activity.DownloadManagerActivity;
import com.torrono.sdk.ui.activity.InteractiveWebActivity;
import com.torrono.sdk.ui.view.InteractiveAdView;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ad.view.AdWebView;
import adsdk.internal.core.net.download.DownloadManager;
import adsdk.internal.core.util.web.WebViewCache;
import app.ad.sdk.engine.task.DownloadTask;
import app.ads.dialog.InteractiveDialog;
import server.AdServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class InteractiveAdTest {
    /**
     * The game activity's controller, taken down in tearDown.
     */
    ActivityController<AppActivity> controller;
    AppActivity game;
    /**
     * Set only by openLandingPage, so it is null in tests that never open the page.
     */
    ActivityController<InteractiveWebActivity> pageController;

    /**
     * Unlike SdkInitTest.until, idleFor also moves the main looper's clock 10 ms per round, so
     * delayed tasks such as image rotation come due; at most 800 rounds.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Exact match on a message under the "TorronoMgr" tag, so a message that merely contains the
     * text does not count.
     */
    static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("TorronoMgr").stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Nulling the static instance makes the next getInstance build a new manager rather than
        // reuse one tied to a destroyed activity.
        Field instance = TorroNoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdServer.requests.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        game = controller.get();
    }

    @After
    public void tearDown() {
        // Destroying the activity lets its views and listeners go before the next test builds a
        // new one.
        controller.pause().stop().destroy();
    }

    /** The script's showTorrono: the view in the frame layout, loaded and shown. */
    InteractiveAdView showAd() throws Exception {
        // The call adds the view as the frame layout's last child, which is why the newest child
        // is taken.
        NativeBridge.showTorrono(300, 200, Gravity.TOP);
        FrameLayout frame = game.getFrameLayout();
        InteractiveAdView view = (InteractiveAdView) frame.getChildAt(frame.getChildCount() - 1);
        until(() -> logged("onRenderSuccess"));
        return view;
    }

    InteractiveWebActivity openLandingPage(InteractiveAdView view) {
        view.performClick();
        // The click starts the page through the game activity; building the page from that same
        // intent gives it the extras the click put in.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(InteractiveWebActivity.class.getName(), intent.getComponent().getClassName());
        pageController = Robolectric.buildActivity(InteractiveWebActivity.class, intent).setup();
        return pageController.get();
    }

    @After
    public void finishBackgroundWork() throws InterruptedException {
        testhost.Host.finish();
    }

    @Test
    public void showTorronoLoadsShowsAndRotatesTheAd() throws Exception {
        InteractiveAdView view = showAd();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(300, lp.width);
        assertEquals(Gravity.TOP, lp.gravity);
        assertTrue(logged("onAdLoadSuc"));
        // The request carries the unit id used by the game's own showTorrono call.
        assertEquals("YOUR_TORRONO_AD_UNIT_ID", AdServer.requests("/api/adx/adx/ads_info").get(0).params.get("unitid"));
        until(() -> !AdServer.requests("/track/imp").isEmpty());
        // The first drawable is kept so the wait below can see it replaced, which is the rotation
        // to the next image.
        Drawable first = view.imageView.getDrawable();
        assertNotNull(first);
        until(() -> view.imageView.getDrawable() != first);
        until(() -> AdServer.requests("/interactive/img/2.png").size() > 0);

        // Hiding sets GONE; showOtherLayerAds shows the same view again at 200 by 200 in the
        // bottom left.
        NativeBridge.hideTorrono();
        assertEquals(View.GONE, view.getVisibility());
        NativeBridge.showOtherLayerAds();
        lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(200, lp.width);
        assertEquals(200, lp.height);
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, lp.gravity);
    }

    @Test
    public void aClickOpensTheLandingPageWithItsExitDialog() throws Exception {
        InteractiveAdView view = showAd();
        InteractiveWebActivity page = openLandingPage(view);
        assertTrue(logged("onAdClick"));
        // The page must host the very web view cached under the reqId, moved into its webContainer
        // and loading the ad's link.
        AdWebView web = WebViewCache.getInstance().get(view.adContent.reqId);
        assertSame(web, page.webView);
        assertSame(page.webContainer, web.getParent());
        assertEquals(view.adContent.link, shadowOf(web).getLastLoadedUrl());

        // close: after 3 s, or once a page finishes
        assertEquals(View.GONE, page.closeButton.getVisibility());
        // Moving the clock 3 s shows the close button; it is then hidden again by hand to check
        // that a finished page also shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, page.closeButton.getVisibility());
        page.closeButton.setVisibility(View.GONE);
        shadowOf(web).getWebViewClient().onPageFinished(web, view.adContent.link);
        assertEquals(View.VISIBLE, page.closeButton.getVisibility());

        // links in the page: http loads in place behind the progress view; market opens as a deep link
        String market = "market://details?id=com.example.game";
        // False means the web view loads the http link itself, with the progress view shown; a
        // market link returns true and is opened as an intent carrying that URI.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AdServer.base + "/interactive/landing/next"));
        assertEquals(View.VISIBLE, page.progressView.getVisibility());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, market));
        assertEquals(market, shadowOf(page).getNextStartedActivity().getDataString());
        assertNotNull(view.adContent.platform);
        // The click event is logged with act=click and the ad's platform as dsp.
        assertTrue(ShadowLog.getLogsForTag("TorroNo").stream().anyMatch(l -> l.msg.contains("act=click") && l.msg.contains("dsp=" + view.adContent.platform)));

        // back walks the history first
        until(() -> page.adList.size() == 1);
        // With two history entries the web view can go back, so the first back calls goBack once
        // and shows no dialog.
        shadowOf(web).pushEntryToHistory(view.adContent.link);
        shadowOf(web).pushEntryToHistory(AdServer.base + "/interactive/landing/next");
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(page.getSupportFragmentManager().findFragmentByTag("intr_exit"));

        // then the exit dialog with the server's recommended ad: stay
        View dialog = exitDialog(page);
        assertTrue(ShadowLog.getLogsForTag("TorroNo").stream().anyMatch(l -> l.msg.contains("action=ad_webview_close") && l.msg.contains("act=close")));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.interactive_more_app_tips).getVisibility());
        // Opening the dialog sends a user_behavior request whose intr_siteid is "site-" plus the
        // unit id.
        assertEquals("site-" + view.adContent.unitid, AdServer.requests("/api/tracker/tracking/user_behavior").get(0).params.get("intr_siteid"));
        // Stay removes the dialog and leaves the page open.
        dialog.findViewById(R.id.btn_stay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getSupportFragmentManager().findFragmentByTag("intr_exit"));
        assertFalse(page.isFinishing());

        // its ad click opens the ad's link
        String link = page.adList.get(0).link;
        // Every exitDialog call presses back again, so each button is pressed on a new dialog.
        exitDialog(page).findViewById(R.id.interactive_more_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, shadowOf(page).getNextStartedActivity().getDataString());

        // leave finishes the screen
        exitDialog(page).findViewById(R.id.btn_leave).performClick();
        assertTrue(page.isFinishing());
        // once destroyed, the screen no longer hears downloads
        assertTrue(WebViewCache.getInstance().downloadListeners.contains(page.downloadListener));
        pageController.pause().stop().destroy();
        assertFalse(WebViewCache.getInstance().downloadListeners.contains(page.downloadListener));
    }

    /**
     * Presses back and idles so the dialog fragment is added, then returns its view; it throws if
     * no "intr_exit" dialog appeared.
     */
    static View exitDialog(InteractiveWebActivity page) {
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        InteractiveDialog dialog = (InteractiveDialog) page.getSupportFragmentManager().findFragmentByTag("intr_exit");
        return dialog.getView();
    }

    @Test
    public void aLandingPageDownloadIsListedPausedContinuedAndInstalled() throws Exception {
        // The download list is shared and kept across tests, so it is emptied first; with nothing
        // to show, the manager screen finishes at once.
        DownloadManager.Holder.INSTANCE.downloads.clear();
        assertTrue(Robolectric.buildActivity(DownloadManagerActivity.class).setup().get().isFinishing());

        InteractiveWebActivity page = openLandingPage(showAd());
        assertEquals(View.GONE, page.downloadFloat.getVisibility());
        String apk = AdServer.base + "/interactive/apk/game.apk";
        // Starting an apk download shows the floating button with a count of 1.
        shadowOf(page.webView).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        until(() -> page.downloadFloat.getVisibility() == View.VISIBLE);
        assertEquals("1", page.downloadFloat.numView.getText().toString());
        // The server refuses two requests for the lost file: the first attempt and the retry from
        // a tap, which is why two requests are seen and the row shows "reload" again.
        AdServer.failNext.put("/interactive/apk/lost", 2);
        shadowOf(page.webView).getDownloadListener().onDownloadStart(AdServer.base + "/interactive/apk/lost.apk", "", "", "application/vnd.android.package-archive", 0);
        until(() -> page.downloadFloat.numView.getText().toString().equals("2"));

        page.downloadFloat.performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class, intent).setup().get();
        // Rows follow the order the downloads started, so row 0 is game.apk and row 1 the refused
        // file.
        View row = screen.recyclerView.getChildAt(0);
        TextView word = row.findViewById(R.id.start);
        assertEquals("game.apk", ((TextView) row.findViewById(R.id.name)).getText().toString());
        until(() -> word.getText().toString().equals("pause")
                && ((TextView) row.findViewById(R.id.netSpeed)).getText().toString().endsWith("/s"));
        // The size text ends with the total, 128 * 1024 bytes as formatted for the screen's
        // locale.
        assertTrue(((TextView) row.findViewById(R.id.downloadSize)).getText().toString().endsWith("/" + Formatter.formatFileSize(screen, 128 * 1024)));

        // A tap pauses and shows "continue"; the second tap resumes, and the two requests for the
        // game file show that resuming makes a new request.
        word.performClick();
        assertEquals("continue", word.getText().toString());
        // the one the server refuses shows "reload" while the list is open; a tap starts it again
        TextView refused = screen.recyclerView.getChildAt(1).findViewById(R.id.start);
        until(() -> refused.getText().toString().equals("reload"));
        refused.performClick();
        until(() -> AdServer.requests("/interactive/apk/lost").size() == 2 && refused.getText().toString().equals("reload"));
        word.performClick();
        until(() -> word.getText().toString().equals("install"));
        assertEquals(2, AdServer.requests("/interactive/apk/game").size());
        // On completion an install intent is started for the apk type through the app's file
        // provider authority.
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("org.cocos2dx.javascript.download.fileprovider", install.getData().getAuthority());
        DownloadTask task = DownloadManager.Holder.INSTANCE.downloads.get(0).task;
        // The saved file must hold all 131072 bytes, each equal to its index cast to byte, so data
        // written before the pause and after the resume are both checked in place.
        byte[] bytes = Files.readAllBytes(new File(task.filePath).toPath());
        assertEquals(128 * 1024, bytes.length);
        for (int i = 0; i < bytes.length; i++) assertEquals((byte) i, bytes[i]);

        // the up arrow closes the screen
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void htmlAdsShowOnPageFinishAndFailuresReachTheListener() throws Exception {
        List<String> events = new ArrayList<>();
        InteractiveAdListener listener = new InteractiveAdListener() {
            @Override public void onRenderFail(int code, String message) { events.add("renderFail " + code); }
            @Override public void onAdClick() { events.add("click"); }
            @Override public void onRenderSuccess() { events.add("render"); }
            @Override public void onAdLoadFail(int code, String message) { events.add("loadFail " + code); }
            @Override public void onAdLoadSuccess() { events.add("loaded"); }
            @Override public void onAdClose() { events.add("close"); }
        };
        // A view with no parent fails to render with 60001 as soon as bindAndLoad is called,
        // without any wait.
        InteractiveAdView detached = new InteractiveAdView(game);
        detached.setAdListener(listener);
        detached.bindAndLoad();
        assertEquals("[renderFail 60001]", events.toString());

        // "none-1" is added to the layout so it gets past the parent check and fails at load time
        // with 3001.
        InteractiveAdView none = new InteractiveAdView(game);
        none.setAdUnitId("none-1");
        none.setAdListener(listener);
        game.getFrameLayout().addView(none);
        none.bindAndLoad();
        until(() -> events.contains("loadFail 3001"));

        // For an HTML unit, load success comes first; render success and a visible webContainer
        // wait for onPageFinished.
        InteractiveAdView html = new InteractiveAdView(game);
        html.setAdUnitId("interactivehtml-1");
        html.setAdListener(listener);
        game.getFrameLayout().addView(html);
        html.bindAndLoad();
        until(() -> events.contains("loaded"));
        assertFalse(events.contains("render"));
        assertEquals(View.GONE, html.webContainer.getVisibility());
        shadowOf(html.webView).getWebViewClient().onPageFinished(html.webView, "");
        assertEquals(View.VISIBLE, html.webContainer.getVisibility());
        assertTrue(events.contains("render"));
        // its renderer crashes: the web view is let go, not the app
        assertTrue(shadowOf(html.webView).getWebViewClient().onRenderProcessGone(html.webView, new RenderProcessGoneDetail() {
            @Override public boolean didCrash() { return true; }
            @Override public int rendererPriorityAtExit() { return 0; }
        }));
        assertTrue(shadowOf(html.webView).wasDestroyCalled());
        game.getFrameLayout().removeView(html);
        assertEquals("close", events.get(events.size() - 1));
    }
}
