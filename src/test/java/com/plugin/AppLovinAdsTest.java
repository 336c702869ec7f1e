/*
 * Robolectric tests of the AppLovin ad flow reached through NativeBridge, with MAX ad classes
 * whose static switches force failed loads or an early close. start() boots the host and begins
 * capturing script lines before it builds AppActivity, so the loads triggered at start are
 * recorded. find() returns the index of the first captured line with a prefix, or -1, which lets
 * tests check both presence and order. The switches are static, so the @After hook resets them
 * before the next test.
 */
package com.plugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.plugin.c.ApplovinAdManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import testhost.Script;

/** AppLovin ads as the script asks for them after the start. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinAdsTest {
    /**
     * Template for the ad JSON in callbacks: the two %s take the format and the unit id. It stops
     * at the creativeId value, so a prefix match ignores the rest. The six-decimal revenue with a
     * point is what the locale tests depend on.
     */
    private static final String AD_JSON = "{\"revenue\":0.000000,\"placement\":\"null\",\"fromat\":\"%s\",\"unitid\":\"%s\",\"network\":\"AppLovin\",\"creativeId\":\"";

    @After
    public void noFailures() {
        MaxRewardedAd.failLoads = false;
        MaxRewardedAd.closeEarly = false;
        MaxInterstitialAd.failLoads = false;
    }

    private static AppActivity start() {
        testhost.Host.start();
        Script.listen();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static int find(String prefix) {
        List<String> lines = Script.lines();
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith(prefix)) return i;
        }
        return -1;
    }

    @After
    public void finishBackgroundWork() throws InterruptedException {
        testhost.Host.finish();
    }

    @Test
    @Config(qualifiers = "ar-rEG") // Arabic digits in this locale: the line keeps ASCII numbers
    public void rewardedAdRewardsOnlyWhenEarned() {
        start();
        // Rewarded ads are indexed, and only index 0 is loaded, so 1 and -1 are never ready and
        // showing them adds no lines.
        assertTrue(find("NativeBridge.onRewardReady(0, " + String.format(AD_JSON, "REWARDED", "YOUR_REWARDED_AD_UNIT_ID")) >= 0);
        assertTrue(NativeBridge.isReadyReward(0));
        assertFalse(NativeBridge.isReadyReward(1));
        assertFalse(NativeBridge.isReadyReward(-1));
        NativeBridge.showRewardAd(1);
        NativeBridge.showRewardAd(-1);
        shadowOf(getMainLooper()).idle();
        assertEquals(-1, find("NativeBridge.rewardDisplayed"));

        NativeBridge.showRewardAd(0);
        shadowOf(getMainLooper()).idle();
        int shown = find("NativeBridge.rewardDisplayed('msg')");
        int rewarded = find("NativeBridge.showRewardAdCallback('" + String.format(AD_JSON, "REWARDED", "YOUR_REWARDED_AD_UNIT_ID"));
        // The displayed line must come before the reward callback.
        assertTrue(shown >= 0 && rewarded > shown);

        // the next ad is loaded after the hide; closed early, it gives no reward
        MaxRewardedAd.closeEarly = true;
        // Listening anew drops the first show's lines, so the finds below see only the second
        // show.
        Script.listen();
        assertTrue(NativeBridge.isReadyReward(0));
        NativeBridge.showRewardAd(0);
        shadowOf(getMainLooper()).idle();
        assertTrue(find("NativeBridge.rewardDisplayed('msg')") >= 0);
        // The early close produces no reward callback at all.
        assertEquals(-1, find("NativeBridge.showRewardAdCallback"));
    }

    @Test
    public void failedRewardedLoadIsRetriedAfter2_4_8_16Seconds() {
        MaxRewardedAd.failLoads = true;
        start();
        // loads at 0, 2, 6, 14 and 30 s fail; the next comes 16 s later, at 46 s
        ShadowLooper.idleMainLooper(30500, TimeUnit.MILLISECONDS);
        // Loads succeed from here on, so the attempt due at 46 s will load.
        MaxRewardedAd.failLoads = false;
        // The clock now reads 30.5 + 15.4 = 45.9 s, just before the 46 s retry, so nothing is
        // ready yet; the next 200 ms crosses it.
        ShadowLooper.idleMainLooper(15400, TimeUnit.MILLISECONDS);
        assertEquals(-1, find("NativeBridge.onRewardReady"));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(find("NativeBridge.onRewardReady(0, ") >= 0);
    }

    @Test
    @Config(qualifiers = "fr-rFR") // a decimal comma locale: the revenue still has a point
    public void interstitialShowsOnlyWhenReady() {
        MaxInterstitialAd.failLoads = true;
        start();
        assertFalse(NativeBridge.isReadyInsertAd());
        NativeBridge.showInsertAd();
        shadowOf(getMainLooper()).idle();
        assertEquals(-1, find("NativeBridge.interDisplayed"));
        // Even a failed load logs a request event under the Track tag.
        assertTrue(ShadowLog.getLogsForTag("Track").toString().contains("Ad_Interstitial_Request"));

        MaxInterstitialAd.failLoads = false;
        // With loads now succeeding, 4.1 s of looper time is enough for a retried load to finish.
        ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS);
        String json = String.format(AD_JSON, "INTER", "YOUR_INTERSTITIAL_AD_UNIT_ID");
        // The interstitial ready line puts the JSON inside a double-quoted string, so its quotes
        // are backslash-escaped, unlike the single-quoted callback lines.
        assertTrue(find("NativeBridge.onInterdReady(\"" + json.replace("\"", "\\\"")) >= 0);
        assertTrue(NativeBridge.isReadyInsertAd());
        NativeBridge.showInsertAd();
        shadowOf(getMainLooper()).idle();
        int shown = find("NativeBridge.interDisplayed('msg');");
        // The displayed line must precede the show callback.
        assertTrue(shown >= 0 && find("NativeBridge.showInsertAdCallback('" + json) > shown);
    }

    @Test
    public void bannerAndMrecWithoutUnitIdsAreNeverCreated() {
        // With the unit ids left empty, the banner and native show/hide calls must add no
        // MaxAdView to the frame.
        AppActivity activity = start();
        NativeBridge.showBannerAd();
        NativeBridge.showNativeAd();
        NativeBridge.hideBannerAd();
        NativeBridge.hideNativeAd();
        shadowOf(getMainLooper()).idle();
        assertFalse(NativeBridge.isReadyBannerAd());
        assertFalse(NativeBridge.isReadyNativeAd());
        ViewGroup frame = activity.getFrameLayout();
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            assertFalse(child instanceof MaxAdView);
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void bannerWithAUnitIdIs50dpHigh() throws Exception {
        AppActivity activity = start();
        // The private unit id is set by reflection for this one createBanner call. The finally
        // block restores the empty id so other tests still see no banner unit.
        Field unit = ApplovinAdManager.class.getDeclaredField("bannerAdUnitId");
        unit.setAccessible(true);
        unit.set(ApplovinAdManager.getInstance(), "banner-unit");
        try {
            ApplovinAdManager.getInstance().createBanner();
        } finally {
            unit.set(ApplovinAdManager.getInstance(), "");
        }
        ViewGroup frame = activity.getFrameLayout();
        // 50 dp at xxhdpi's density of 3 is 150 px; the banner is the frame's last child.
        assertEquals(150, frame.getChildAt(frame.getChildCount() - 1).getLayoutParams().height);
    }
}
