/*
 * A process-wide singleton keyed by request id, where put replaces any WebView already stored
 * under the same id. The listener list is copy-on-write, so DownloadItem can iterate it while
 * listeners are added or removed.
 */
package adsdk.internal.core.util.web;

import ad.view.AdWebView;
import adsdk.internal.core.download.listener.DownloadListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the landing page WebView of each interactive ad by its reqId, and the listeners of the
 * downloads those pages start.
 */
public class WebViewCache {
    private static final WebViewCache INSTANCE = new WebViewCache();

    public final Map<String, AdWebView> webViews = new HashMap<>();
    public final List<DownloadListener> downloadListeners = new CopyOnWriteArrayList<>();

    public static WebViewCache getInstance() {
        return INSTANCE;
    }

    public AdWebView get(String reqId) {
        // Returns null when no WebView is stored for the id.
        return webViews.get(reqId);
    }

    public void put(String reqId, AdWebView webView) {
        webViews.put(reqId, webView);
    }
}
