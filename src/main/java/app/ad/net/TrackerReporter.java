/*
 * Sends ad tracker URLs for impressions and clicks through HttpRequest and retries failures,
 * counting attempts per key in the shared static retryCounts map. Each public entry point resets
 * its key's count to 1 before sending, and every URL sent under one key shares that single
 * counter.
 */
package app.ad.net;

import com.torrono.sdk.listener.RewardedListener;
import com.torrono.sdk.response.AdContent;

import app.ad.http.callback.RequestCallback;
import app.ad.http.request.HttpRequest;
import app.ad.http.error.ErrorInfo;
import app.ad.util.AdUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackerReporter {
    /**
     * Keyed by report type rather than URL, so failures of different URLs of the same type advance
     * the same count.
     */
    public static Map<String, Integer> retryCounts = new HashMap<>();

    public static void reportImpressions(List<String> impressionTrackers) {
        retryCounts.put("reportImpressions", 1);
        if (AdUtils.isEmpty(impressionTrackers)) {
            return;
        }
        for (int i = 0; i < impressionTrackers.size(); i++) {
            String trackerUrl = impressionTrackers.get(i);
            sendWithRetry("reportImpressions", trackerUrl, null);
        }
    }

    /**
     * 上报广告点击
     */
    public static void reportClicks(AdContent adDetailsContent) {
        retryCounts.put("reportClickTrackers", 1);
        if (adDetailsContent == null || AdUtils.isEmpty(adDetailsContent.clickTrackers)) {
            return;
        }
        for (String trackerUrl : adDetailsContent.clickTrackers) {
            sendWithRetry("reportClickTrackers", trackerUrl, null);
        }
    }

    public static void sendWithRetry(String key, String url, RewardedListener rewardedVedioAdListener) {
        // Only URLs starting with "http" are sent; anything else is dropped without any callback.
        if (url.startsWith("http") || url.startsWith("https")) {
            HttpRequest<String> trackerReportRequest = new HttpRequest<>(url);
            trackerReportRequest.execute(new RequestCallback() {
                @Override
                public void onSuccess(ErrorInfo<String> response) {
                    // Success resets the counter and, when a rewarded listener was given, grants
                    // the reward.
                    retryCounts.put(key, 1);
                    if (rewardedVedioAdListener != null) {
                        rewardedVedioAdListener.onRewardEarned();
                    }
                    SdkLog.d(key + " : " + url);
                }

                @Override
                public void onError(ErrorInfo<String> response) {
                    // retry up to three times, then reset the counter
                    if (retryCounts.get(key) < 3) {
                        // The retry is issued before the counter goes up. For one URL that keeps
                        // failing, the count goes 1, 2, 3, so the request is tried three times in
                        // total before the counter is reset to 1.
                        sendWithRetry(key, url, rewardedVedioAdListener);
                        retryCounts.put(key, retryCounts.get(key) + 1);
                    } else {
                        retryCounts.put(key, 1);
                    }
                }
            });


        }
    }

}
