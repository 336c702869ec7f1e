// Stand-in for AppLovin MAX's MaxRewardedAd: one per unit; loads an ad and shows it (displayed,
// video started and completed, user rewarded, hidden), each callback on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    /** Set only by tests: loads fail with no fill. */
    public static boolean failLoads;
    /** Set only by tests: the user closes the ad before the video completes, so earns nothing. */
    public static boolean closeEarly;

    private static final Map<String, MaxRewardedAd> instances = new HashMap<String, MaxRewardedAd>();

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAd loadedAd;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (failLoads) {
                    loadedAd = null;
                    listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                    return;
                }
                loadedAd = new MaxAd(adUnitId, MaxAdFormat.REWARDED);
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    listener.onAdDisplayFailed(null, new MaxError(-23, "Attempting to show ad that is not ready"));
                    return;
                }
                // No video plays: every callback fires back to back in one task, while the MAX SDK
                // spaces them over the ad's playback and the user's close.
                listener.onAdDisplayed(ad);
                listener.onRewardedVideoStarted(ad);
                if (!closeEarly) {
                    listener.onRewardedVideoCompleted(ad);
                    listener.onUserRewarded(ad, new MaxReward());
                }
                listener.onAdHidden(ad);
            }
        });
    }
}
