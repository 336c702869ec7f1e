/*
 * Each load call sends one recommendation request. It copies the caller's parameters, adds device
 * parameters, logs a pull start, then sends a GET to RequestParams.behaviorUrl through
 * HttpRequest. The parsed Result reaches the callback only when it is complete and successful.
 */
package adsdk.internal.core.loader;

import android.content.Context;

import com.torrono.sdk.listener.JsonCallback;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.AdResponse;
import com.torrono.sdk.response.Result;

import app.ad.http.request.HttpRequest;
import app.ad.load.RequestParams;
import app.ad.net.AdEventLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the ad server for the ads it recommends with an ad (more apps, exit ads) and hands their
 * list to the callback; a failed request calls nothing.
 */
public class MoreAppLoader {
    public interface Callback {
        void onLoaded(List<AdContent> ads);
    }

    public final Context context;
    public final String unitId;
    public final String adType;

    public MoreAppLoader(Context context, String unitId, String adType) {
        this.context = context;
        this.unitId = unitId;
        this.adType = adType;
    }

    public void load(Map<String, String> params, Callback callback) {
        // Copying keeps the caller's map unchanged when device parameters are added.
        Map<String, String> query = new HashMap<>(params);
        RequestParams.fillDeviceParams(query, context);
        AdEventLogger.logPullStart(unitId, adType, context);
        HttpRequest<Result<AdResponse>> request = new HttpRequest<>(RequestParams.behaviorUrl);
        request.params(query);
        request.execute(new JsonCallback<Result<AdResponse>>() {
            @Override
            public void onParsed(Result<AdResponse> result) {
                // Status 1 is the only accepted value. A null result, any other status, or missing
                // data or ads list calls nothing, so the caller hears nothing at all on failure.
                if (result != null && result.status == 1 && result.data != null && result.data.ads != null) {
                    callback.onLoaded(result.data.ads);
                }
            }
        });
    }
}
