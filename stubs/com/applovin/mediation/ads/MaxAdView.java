// Stand-in for AppLovin MAX's MaxAdView: a banner or MREC view that loads an ad for its unit on
// the main looper and refreshes it while auto-refresh is on.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private static final long REFRESH_MILLIS = 30000;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
            handler.postDelayed(this, REFRESH_MILLIS);
        }
    };
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        this(adUnitId, MaxAdFormat.BANNER, activity);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports a loaded ad on the main looper and never calls onAdLoadFailed, unlike MAX,
     * which fetches over the network.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(new MaxAd(adUnitId, format));
            }
        });
    }

    /**
     * Refreshes start only here, while MAX refreshes by default.
     */
    public void startAutoRefresh() {
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_MILLIS);
    }

    public void stopAutoRefresh() {
        handler.removeCallbacks(refresh);
    }
}
