/*
 * Base for ad loaders keyed by a unit id. loadAd either serves an ad already held in the static
 * adCache or builds a network request through requestAd, and LoadCallback routes the result to the
 * subclass's onAdLoaded and onLoadError. The cache is static, so every loader that shares a unit
 * id also shares its cached ads.
 */
package com.torrono.sdk.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import com.torrono.sdk.TorroNoSdk;
import com.torrono.sdk.listener.BidListener;
import com.torrono.sdk.listener.LoadListener;
import com.torrono.sdk.response.AdContent;

import java.util.HashMap;
import java.util.Map;

public abstract class AdLoader {
    public final Context context;
    public long lastLoadTime;
    public String unitId;
    public String adType;
    public AdContent ad;
    public BidListener bidListener;
    public app.ad.load.AdLoader request;
    /**
     * Keyed by unit id. put replaces any earlier entry, so each unit holds at most one cached ad
     * until it is served.
     */
    public  static Map<String,AdContent> adCache = new HashMap<>();


    public AdLoader(@NonNull Context context, String unitId) {
        this.unitId = unitId;
        this.context = context;
    }

    public class LoadCallback implements LoadListener {
        public boolean autoShow;

        public LoadCallback(boolean autoShow){
            this.autoShow = autoShow;
        }

        @Override
        public void onAdLoaded(AdContent data) {
            data.isLoad = true;
            AdLoader.this.ad = data;
            adCache.put(unitId,data);
            if (null != bidListener) {
                bidListener.onBidResult(true, data.bidPrice);
            }
            // Only a show-on-load request removes the ad from the cache again. A prefetch with
            // autoShow false leaves it there for the next loadAd.
            if (autoShow){
                adCache.remove(unitId);
                AdLoader.this.onAdLoaded(data);
            }
        }

        @Override
        public void onAdFailed(int code, String msg) {
            if (null != bidListener) {
                bidListener.onBidResult(false, 0);
            }
            // Bid listeners hear every failure, but the subclass hears one only when the ad was
            // meant to be shown.
            if (autoShow){
                AdLoader.this.onLoadError(code, msg);
            }
        }
    }


    public void requestAd(boolean autoShow) {
        app.ad.load.AdLoader.Builder builder = new app.ad.load.AdLoader.Builder(context,unitId, adType);
        builder.extras = buildParams();
        builder.listener = new LoadCallback(autoShow);
        this.request = builder.build();
    }

    public abstract Map<String, String> buildParams();

    public abstract void onLoadError(int errCode, String errMsg);

    public abstract void onAdLoaded(AdContent data);

    public void loadAd() {
        if (TorroNoSdk.appContext == null) {
            onLoadError(4006, "AppContext is null");
            return;
        }
        // Throttle example: after a load passes at t=10000 ms, a call at 13000 fails with 4006 and
        // leaves lastLoadTime untouched, so a call at 15000 goes through.
        if (System.currentTimeMillis() - lastLoadTime < 5000) {
            onLoadError(4006, "Ad load too frequently");
            return;
        }
        if (adCache.get(unitId) != null){
            onAdLoaded(adCache.get(unitId));
            adCache.remove(unitId);
        }else {
            requestAd(true);
        }
        lastLoadTime = System.currentTimeMillis();
    }
}
