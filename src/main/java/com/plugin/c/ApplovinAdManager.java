/*
 * Drives AppLovin MAX ads for a Cocos2d-x game through one lazily created shared instance.
 * initialize starts the SDK, and when the SDK reports ready, onSdkReady stores the activity. It
 * then creates the interstitial, one rewarded ad per unit id, and the optional MREC and banner
 * views, each with a listener and an immediate load. The listeners report load and display results
 * to JavaScript through evalString on the GL thread, send events through NativeBridge.trackEvent,
 * and retry failed loads after a growing delay. The show calls store a ResultCallback that the
 * hidden listener later invokes with a JSON summary of the ad.
 */
package com.plugin.c;

import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.AdSettings;
import com.plugin.AdEvents;
import com.plugin.NativeBridge;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class ApplovinAdManager {
    private String tag = "ApplovinMgr";
    private AppActivity activity = null;
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Reward slot numbers used by isRewardReady, showRewardedAd and onRewardReady are positions in
     * this array, and each id also keys rewardAds.
     */
    private String[] rewardAdUnitIds = {"YOUR_REWARDED_AD_UNIT_ID"};
    /**
     * An empty id makes createMrec return without building a view, and likewise createBanner for
     * bannerAdUnitId, so every later MREC or banner call then does nothing.
     */
    private String mrecAdUnitId = "";
    private String bannerAdUnitId = "";
    private MaxInterstitialAd interstitialAd;
    /**
     * Shared by the interstitial listener: reset to zero on a successful load and raised on each
     * failure to set the retry delay.
     */
    private int interstitialRetryAttempt;
    /**
     * Filled by createRewardedAds with one ad per unit id; loadRewardedAds walks its values, so it
     * stays empty and does nothing before the SDK is ready.
     */
    private Map<String, MaxRewardedAd> rewardAds = new HashMap<String, MaxRewardedAd>();
    private MaxAdView mrecAdView = null;
    private MaxAdView bannerAdView = null;

    /**
     * Cleared by showRewardedAd just before showing and set by onUserRewarded; onAdHidden runs the
     * reward callback only when it is true.
     */
    private boolean rewardGranted = false;
    private boolean sdkReady = false;
    /**
     * Set by the listeners on a successful load; no code in this class sets them back to false.
     */
    private boolean mrecLoaded = false;
    private boolean bannerLoaded = false;

    /**
     * Stored by the show calls and kept afterwards; the hidden listeners run them on the GL
     * thread, and a later show replaces the earlier one.
     */
    private NativeBridge.ResultCallback rewardCallback = null;
    private NativeBridge.ResultCallback interstitialCallback = null;

    /**
     * Passes an empty options array to the Facebook AdSettings; initialize calls it right after
     * requesting SDK start.
     */
    private void applyDataProcessingOptions() {
        String[] processingOptions = new String[0];
        AdSettings.setDataProcessingOptions(processingOptions);
    }
    /**
     * Each rewarded ad gets its own instance, so the retry counter is kept per unit id even though
     * a retry reloads every rewarded ad.
     */
    class RewardedListener implements MaxRewardedAdListener {
        private int retryAttempt = 0;

        @Override
        public void onRewardedVideoStarted(final MaxAd ad) {
            Log.i(tag, " onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoCompleted(final MaxAd ad) {
            Log.i(tag, " onRewardedVideoCompleted");
            NativeBridge.trackEvent(AdEvents.rewardFinish, "");
        }

        @Override
        public void onUserRewarded(final MaxAd ad, MaxReward reward) {
            Log.i(tag, " onUserRewarded");
            getInstance().rewardGranted = true;
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            Log.i(tag, "reward onAdDisplayed");
            NativeBridge.trackEvent(AdEvents.rewardShow, "");
            // The script call is posted with runOnGLThread so evalString runs on the Cocos2d-x GL
            // thread rather than on the thread delivering the ad callback.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String js = String.format("NativeBridge.rewardDisplayed('msg')");
                    Log.d(tag, "rewardDisplayed() js = " + js);
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                }
            });
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            Log.i(tag, "reward onAdHidden");
            // Every rewarded ad is reloaded as soon as one closes, whether or not the user earned
            // the reward.
            getInstance().loadRewardedAds();
            if(getInstance().rewardGranted) {
                // Locale.US keeps a dot as the decimal separator for %f, so revenue 0.0125 becomes
                // 0.012500 under any device locale; the key spelled fromat is what the receivers
                // get.
                final String json = String.format(Locale.US, "{\"revenue\":%f,\"placement\":\"%s\",\"fromat\":\"%s\",\"unitid\":\"%s\",\"network\":\"%s\",\"creativeId\":\"%s\"}",
                        ad.getRevenue(), ad.getPlacement(), ad.getFormat().getLabel(), ad.getAdUnitId(), ad.getNetworkName(), ad.getCreativeId());
                // Without a stored callback the reward is only recorded in rewardGranted and
                // nothing is reported back.
                if (getInstance().rewardCallback != null) {
                    getInstance().activity.runOnGLThread(new Runnable() {
                        public void run() {
                            getInstance().rewardCallback.onResult(json);
                        }
                    });
                }
            }
        }

        @Override
        public void onAdClicked(final MaxAd ad) {

            Log.i(tag, "reward onAdClicked");
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            Log.i(tag, "reward onAdLoadFailed:" + adUnitId + "," + error.toString());
            retryAttempt++;
            // The delay is 2 to the power min(4, attempts) seconds: 2 s after the first failure,
            // then 4 and 8 s, and 16 s from the fourth failure onward.
            long delayMillis = TimeUnit.SECONDS.toMillis((long)Math.pow(2.0, Math.min(4, retryAttempt)));
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    getInstance().loadRewardedAds();
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            Log.i(tag, "reward onAdDisplayFailed");
            getInstance().loadRewardedAds();
        }

        @Override
        public void onAdLoaded(final MaxAd ad) {
            Log.i(tag, "reward onAdLoaded");
            // A successful load resets this listener's backoff, so the next failure waits 2 s
            // again.
            retryAttempt = 0;

            // index is the unit id's position in rewardAdUnitIds, or -1 when the loaded ad's id is
            // not listed; only a match notifies JavaScript.
            int index = -1;
            String unitID = ad.getAdUnitId();
            for (int i = 0; i < getInstance().rewardAdUnitIds.length; i++) {
                if (getInstance().rewardAdUnitIds[i].equals(unitID)) {
                    index = i;
                    break;
                }
            }

            final String json = String.format(Locale.US, "{\"revenue\":%f,\"placement\":\"%s\",\"fromat\":\"%s\",\"unitid\":\"%s\",\"network\":\"%s\",\"creativeId\":\"%s\"}",
                    ad.getRevenue(), ad.getPlacement(), ad.getFormat().getLabel(), ad.getAdUnitId(), ad.getNetworkName(), ad.getCreativeId());
            if (index != -1) {
                final int finalIndex = index;
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // json is inserted as a raw object literal, as in
                        // NativeBridge.onRewardReady(0, {...}), while the interstitial path passes
                        // it as a quoted string.
                        String js = String.format(Locale.US, "NativeBridge.onRewardReady(%d, %s)", finalIndex, json);
                        Log.d(tag, "onRewardReady() js = " + js);
                        Cocos2dxJavascriptJavaBridge.evalString(js);
                    }
                });
            } else {
                Log.e(tag, "reward onAdLoaded erro unitID:" + unitID);

            }
            NativeBridge.trackEvent(AdEvents.rewardLoaded, "");
        }
    }

    class InterstitialListener implements MaxAdListener {
        @Override
        public void onAdLoaded(final MaxAd ad) {
            Log.i(tag, "inter onAdLoaded");
            // Clears the shared backoff counter so the next failed load waits 2 s.
            interstitialRetryAttempt = 0;

            final String json = String.format(Locale.US, "{\"revenue\":%f,\"placement\":\"%s\",\"fromat\":\"%s\",\"unitid\":\"%s\",\"network\":\"%s\",\"creativeId\":\"%s\"}",
                    ad.getRevenue(), ad.getPlacement(), ad.getFormat().getLabel(), ad.getAdUnitId(), ad.getNetworkName(), ad.getCreativeId());
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The JSON text is passed as a quoted JS string literal
                    String js = String.format("NativeBridge.onInterdReady(%s)", JSONObject.quote(json));
                    Log.d(tag, "onRewardReady() js = " + js);
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                }
            });
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {

            Log.i(tag, "inter onAdLoadFailed:" + adUnitId + "," + error.toString());
            // Retry with exponentially growing delays, capped at 16 seconds
            interstitialRetryAttempt++;
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(4, interstitialRetryAttempt)));

            // The Handler uses the current thread's looper, and the retry calls
            // loadInterstitialAd, which does nothing while interstitialAd is null.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    getInstance().loadInterstitialAd();
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            // A failed display neither reloads nor calls interstitialCallback, so the caller of
            // showInterstitial gets no result in that case.
            Log.i(tag, "inter onAdDisplayFailed");
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            Log.i(tag, "inter onAdDisplayed");
            NativeBridge.trackEvent(AdEvents.interstitialShow, "");
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String js = String.format("NativeBridge.interDisplayed('msg');");
                    Log.d(tag, "interDisplayed() js = " + js);
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                }
            });
        }

        @Override
        public void onAdHidden(final MaxAd ad) {

            Log.i(tag, "inter onAdHidden");
            // Interstitial ad is hidden. Pre-load the next ad
            loadInterstitialAd();
            // The callback runs after every close of a shown interstitial; unlike the rewarded
            // path, no grant flag gates it.
            final String json = String.format(Locale.US, "{\"revenue\":%f,\"placement\":\"%s\",\"fromat\":\"%s\",\"unitid\":\"%s\",\"network\":\"%s\",\"creativeId\":\"%s\"}",
                    ad.getRevenue(), ad.getPlacement(), ad.getFormat().getLabel(), ad.getAdUnitId(), ad.getNetworkName(), ad.getCreativeId());
            if (getInstance().interstitialCallback != null) {
                getInstance().activity.runOnGLThread(new Runnable() {
                    public void run() {
                        getInstance().interstitialCallback.onResult(json);
                    }
                });
            }
        }

        @Override
        public void onAdClicked(final MaxAd ad) {

            Log.i(tag, "inter onAdClicked");
        }
    }

    /**
     * Only reports MREC state by flagging mrecLoaded and sending tracking events; showMrec and
     * hideMrec handle the view's visibility.
     */
    class MrecListener implements MaxAdViewAdListener {
        private int retryAttempt = 0;

        @Override
        public void onAdLoaded(final MaxAd ad) {
            getInstance().mrecLoaded = true;
            Log.i(tag, " MaxMrecListen onAdLoaded");
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            Log.i(tag, " MaxMrecListen onAdLoadFailed");
            NativeBridge.trackEvent(AdEvents.nativeLoadFailed, "");
            // Retry with exponentially growing delays, capped at 16 seconds
            retryAttempt++;
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(4, retryAttempt)));

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Retries go through the singleton's loadMrecAd, which skips the load when
                    // mrecAdView is null.
                    getInstance().loadMrecAd();
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            Log.i(tag, " MaxMrecListen onAdDisplayFailed");
            NativeBridge.trackEvent(AdEvents.nativeShowFailed, "");
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            Log.i(tag, " MaxMrecListen onAdDisplayed");
            NativeBridge.trackEvent(AdEvents.nativeShow, "");
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            Log.i(tag, " MaxMrecListen onAdClicked");
        }

        @Override
        public void onAdExpanded(final MaxAd ad) {
            Log.i(tag, " MaxMrecListen onAdExpanded");
        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
            Log.i(tag, " MaxMrecListen onAdCollapsed");
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            Log.i(tag, " MaxMrecListen onAdHidden");
        }
    }

    /**
     * Mirrors MrecListener for the banner view, flagging bannerLoaded and tracking banner events.
     */
    class BannerListener implements MaxAdViewAdListener {

        private int retryAttempt = 0;

        @Override
        public void onAdLoaded(MaxAd ad) {
            Log.i(tag, " MaxBanner onAdLoaded");
            getInstance().bannerLoaded = true;
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            Log.i(tag, " MaxBanner onAdLoadFailed");
            NativeBridge.trackEvent(AdEvents.bannerLoadFailed, "");
            // Retry with exponentially growing delays, capped at 16 seconds
            retryAttempt++;
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(4, retryAttempt)));

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    getInstance().loadBannerAd();
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            Log.i(tag, " MaxBanner onAdDisplayFailed");
            NativeBridge.trackEvent(AdEvents.bannerShowFailed, "");
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            Log.i(tag, " MaxBanner onAdDisplayed");
            NativeBridge.trackEvent(AdEvents.bannerShow, "");
        }

        @Override
        public void onAdExpanded(final MaxAd ad) {
            Log.i(tag, " MaxBanner onAdExpanded");
        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
            Log.i(tag, " MaxBanner onAdCollapsed");
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            Log.i(tag, " MaxBanner onAdHidden");
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            Log.i(tag, " MaxBanner onAdClicked");
        }
    }

    private static ApplovinAdManager instance;

    /**
     * Creates the shared manager on the first call; the listeners and the SDK callback reach state
     * through it.
     */
    public static ApplovinAdManager getInstance() {
        if (null == instance) {
            instance = new ApplovinAdManager();
        }
        return instance;
    }

    /**
     * Needs activity to be set, which onSdkReady does first; the one interstitial uses a single
     * InterstitialListener and the shared retry counter.
     */
    public void createInterstitial() {
        Log.i(tag, "createInterstitialAd");
        interstitialAd = new MaxInterstitialAd(interstitialAdUnitId, activity);
        interstitialAd.setListener(new InterstitialListener());
        loadInterstitialAd();
    }

    public void createRewardedAds() {
        Log.i(tag, "createRewardAd");
        // Creates one ad and listener per unit id; a duplicate id would overwrite the earlier map
        // entry, leaving that ad out of loadRewardedAds.
        for (int i = 0; i < rewardAdUnitIds.length; i++) {
            MaxRewardedAd ad = MaxRewardedAd.getInstance(rewardAdUnitIds[i], activity);
            ad.setListener(new RewardedListener());
            rewardAds.put(rewardAdUnitIds[i], ad);
        }
        loadRewardedAds();
    }

    /**
     * Returns early without an activity or with an empty unit id; otherwise it adds the banner
     * view at the bottom of the activity's frame layout.
     */
    public void createBanner() {
        if (activity == null) {
            return;
        }

        if (bannerAdUnitId.length() < 1) {
            return;
        }

        bannerAdView = new MaxAdView(bannerAdUnitId, activity);
        bannerAdView.setListener(new BannerListener());

        // Full width and the standard banner height of 50 dp, converted to pixels as createMrec
        // does.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                AppLovinSdkUtils.dpToPx(activity, 50),
                Gravity.BOTTOM | Gravity.CENTER
        );
        bannerAdView.setLayoutParams(params);
        activity.getFrameLayout().addView(bannerAdView);
        // Loads first and then hides, so the ad can fill in the background while the view stays
        // GONE, with auto refresh stopped, until showBanner.
        loadBannerAd();
        hideBanner();
    }

    public void createMrec() {
        if (activity == null) {
            return;
        }

        if (mrecAdUnitId.length() < 1) {
            return;
        }

        mrecAdView = new MaxAdView(mrecAdUnitId, MaxAdFormat.MREC, activity);
        mrecAdView.setListener(new MrecListener());

        // 300 by 150 dp are converted to device pixels, for example 600 by 300 px at a density of
        // 2.
        int width = AppLovinSdkUtils.dpToPx(activity, 300);
        int height = AppLovinSdkUtils.dpToPx(activity, 150);

        Log.i(tag, width + "," + height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width,
                height,
                Gravity.BOTTOM | Gravity.CENTER
        );
        mrecAdView.setLayoutParams(params);
        activity.getFrameLayout().addView(mrecAdView);
        // Uses the same load-then-hide order as createBanner.
        loadMrecAd();

        hideMrec();
    }

    /**
     * activity is assigned before the create calls because each one builds its ad with it; without
     * it, createMrec and createBanner silently skip.
     */
    private void onSdkReady(AppActivity app) {
        activity = app;
        sdkReady = true;
        createInterstitial();
        createRewardedAds();
        createMrec();
        createBanner();
    }

    public boolean isMrecLoaded() {
        return mrecLoaded;
    }

    public boolean isBannerLoaded() {
        return bannerLoaded;
    }

    public boolean isInterstitialReady() {
        if (interstitialAd == null) {
            return false;
        }
        // Asking for readiness also starts a reload when the ad is not ready, so polling this
        // doubles as a retry.
        boolean ready = interstitialAd.isReady();
        if (!ready) {
            loadInterstitialAd();
        }
        return ready;
    }

    public boolean isRewardReady(int index) {
        // Out-of-range slots, such as -1 or rewardAdUnitIds.length, report false without touching
        // any ad.
        if (index < 0 || index >= rewardAdUnitIds.length) {
            return false;
        }

        String unitID = rewardAdUnitIds[index];
        MaxRewardedAd ad = rewardAds.get(unitID);
        if(ad == null) {
            return false;
        }
        boolean ready = ad.isReady();
        if (!ready) {
            // Reloads every rewarded ad, not just the one asked about.
            loadRewardedAds();
        }
        return ready;
    }

    // Load functions
    public void loadBannerAd() {
        if (bannerAdView != null) {
            bannerAdView.loadAd();
        }
    }

    public void loadInterstitialAd() {
        if(interstitialAd == null) {
            return;
        }
        interstitialAd.loadAd();
    }

    public void loadMrecAd() {
        if(mrecAdView == null) {
            return;
        }
        mrecAdView.loadAd();
    }



    /**
     * Iterates the map rather than the id array, so it does nothing before createRewardedAds runs.
     */
    public void loadRewardedAds() {
        for (MaxRewardedAd ad : rewardAds.values()) {
            ad.loadAd();
        }
    }

    // Show functions
    public void showBanner() {
        if (bannerAdView == null) {
            return;
        }

        // View changes are posted to the UI thread; activity is non-null here because bannerAdView
        // exists only after createBanner has checked it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerAdView.setVisibility(View.VISIBLE);
                bannerAdView.startAutoRefresh();
            }
        });

    }
    public void hideBanner() {
        if (bannerAdView == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE frees the layout space, and stopping auto refresh keeps the hidden view
                // from fetching new ads.
                bannerAdView.setVisibility(View.GONE);
                bannerAdView.stopAutoRefresh();
            }
        });
    }
    /**
     * Shows only when the ad is ready; otherwise the callback is not stored and this call never
     * invokes it. The request event is tracked in both cases.
     */
    public void showInterstitial(String tag, NativeBridge.ResultCallback callback) {
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            interstitialCallback = callback;
        }
        NativeBridge.trackEvent(AdEvents.interstitialRequest, "");
    }

    public void showRewardedAd(int index, NativeBridge.ResultCallback callback) {
        // An invalid index returns before tracking, so only valid requests count toward
        // rewardRequest, whether shown or not.
        if (index < 0 || index >= rewardAdUnitIds.length) {
            return;
        }

        String unitID = rewardAdUnitIds[index];
        MaxRewardedAd ad = rewardAds.get(unitID);
        if (ad != null && ad.isReady()) {
            // The callback and the cleared grant flag are set before showAd, so the listener sees
            // fresh state for this showing.
            rewardCallback = callback;
            getInstance().rewardGranted = false;
            ad.showAd();
        } else {
            Log.i(tag, "no reward video ready");
        }
        NativeBridge.trackEvent(AdEvents.rewardRequest, "");
    }

    /**
     * Applies the same UI-thread visibility switch as showBanner to the MREC view.
     */
    public void showMrec() {
        if (mrecAdView == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mrecAdView.setVisibility(View.VISIBLE);
                mrecAdView.startAutoRefresh();
            }
        });
    }
    public void hideMrec() {
        if (mrecAdView == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mrecAdView.setVisibility(View.GONE);
                mrecAdView.stopAutoRefresh();
            }
        });
    }

    /**
     * Registers the max mediation provider and starts SDK initialization; the ad objects are
     * created only once the SDK calls back, through onSdkReady.
     */
    public void initialize(final AppActivity activity) {
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration sdkConfig) {
                // AppLovin SDK is initialized, start loading ads
                getInstance().onSdkReady(activity);
            }
        });

        // These privacy settings run right after initializeSdk returns rather than inside the
        // callback, so they do not wait for initialization to finish.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);

        applyDataProcessingOptions();
    }
}
