// Stand-in for AppLovin MAX's MaxInterstitialAd: loads an ad for its unit and shows it (displayed,
// then hidden when the user closes it), each callback on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    /** Set only by tests: loads fail with no fill. */
    public static boolean failLoads;

    private final String adUnitId;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAd loadedAd;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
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
                loadedAd = new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL);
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
                // Nothing is drawn here: displayed and hidden fire back to back in one task, while
                // the MAX SDK reports hidden only when the user closes the ad.
                listener.onAdDisplayed(ad);
                listener.onAdHidden(ad);
            }
        });
    }
}
