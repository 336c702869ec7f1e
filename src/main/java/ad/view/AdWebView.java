/*
 * Sets up a WebView to show an interactive ad page and reports how each load goes. The constructor
 * runs configure once with the ad content. configure turns on JavaScript, DOM storage and popups,
 * exposes a JS bridge, routes downloads to that bridge and installs a WebViewClient. That client
 * keeps its per-load flags and start time in the object set as the load listener, which must be an
 * AdViewState. From there it posts start, success and fail events and calls back the owning ad
 * view. A UI listener, when set, hears about every finished page and gets its progress view shown
 * when a link loads inside the WebView.
 */
package ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.torrono.sdk.TorroNoSdk;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.ui.activity.InteractiveWebActivity;
import com.torrono.sdk.ui.view.InteractiveAdView;

import app.ad.util.AdUtils;
import core.ads.internal.common.web.WebJsBridge;
import adsdk.internal.core.util.web.WebViewCache;
import core.ads.internal.common.web.listener.WebLoadListener;
import app.ad.net.AdEventLogger;

import java.util.HashMap;

/**
 * The client reads both listener fields when each callback fires, not when it is built. Setting
 * them through the fields or the setters has the same effect. They may be set after construction
 * but must be set before the first page loads.
 */
public class AdWebView extends WebView {
    public WebUiListener uiListener;
    public WebLoadListener loadListener;

    /**
     * configure runs here, before any caller can attach listeners, and nothing is loaded yet. The
     * three-argument constructor delegates here with defStyle 0.
     */
    public AdWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle, AdContent adContent) {
        super(context, attrs, defStyle);
        configure(adContent);
    }

    public AdWebView(@NonNull Context context, @Nullable AttributeSet attrs, AdContent adContent) {
        this(context, attrs, 0, adContent);
    }

    /**
     * Must run before any URL is loaded, since the client and bridge it installs drive all event
     * logging. Being final, it cannot be overridden by a subclass while the constructor runs.
     */
    public final void configure(AdContent adContent) {
        // One bridge per view, shared by the download listener and the page-facing interface
        // below.
        WebJsBridge bridge = new WebJsBridge(this, adContent);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, hence the guard. Compatibility mode lets an
        // HTTPS page load some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // pauseTimers on any WebView stops JavaScript timers for all WebViews in the process, so
        // resumeTimers restarts them for this page.
        onResume();
        resumeTimers();
        // Every download the page starts becomes a bridge task, with the file name taken from the
        // URL and the other fields left empty or zero.
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                bridge.addTask("", url, AdUtils.getFileName(url), "", 0, "", ""));
        // Page scripts reach the bridge as sdk_browser. Injected objects appear only on pages
        // loaded after this call, which is why it runs before any load.
        addJavascriptInterface(bridge, "sdk_browser");
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The cast requires loadListener to be an AdViewState. Its pageFinished flag makes
                // the success report, the container reveal and onPageLoaded happen once per state,
                // even though onPageFinished fires again for redirects and later navigations.
                AdViewState state = (AdViewState) loadListener;
                if (!state.pageFinished) {
                    InteractiveAdView adView = state.adView;
                    if (adView.adContent != null) {
                        AdEventLogger.logLoadSuccessInfo(adView.getContext(), adView.adContent, adView.adType);
                        AdContent content = adView.adContent;
                        Context context = adView.getContext();
                        // Load time runs from the first onPageStarted of this state. For example,
                        // a start at 10000 ms and a finish at 10450 ms post page_tm as "450".
                        String pageTime = String.valueOf(System.currentTimeMillis() - state.startTime);
                        HashMap<String, Object> map = new HashMap<>();
                        AdEventLogger.putAdIds(map, content);
                        AdEventLogger.putCommonParams(map, content, context);
                        map.put("act", "suc");
                        map.put("page_tm", pageTime);
                        map.put("website_id", content.websiteId);
                        map.put("action", "ad_webview_load");
                        AdEventLogger.postLog(map, context);
                    }
                    // The page container becomes visible only after the first finish.
                    state.adView.webContainer.setVisibility(View.VISIBLE);
                    state.adView.onPageLoaded();
                    // A WebView cached under the same request id is paused once this page has
                    // loaded.
                    WebView preWebView = WebViewCache.getInstance().get(state.adView.adContent.reqId);
                    if (preWebView != null) {
                        preWebView.onPause();
                    }
                    state.pageFinished = true;
                }
                Log.e("test", "finish:" + url);
                // Unlike the once-only block above, this runs on every finish, so the UI listener
                // hears about each page navigated to.
                if (uiListener != null) {
                    uiListener.onPageFinished(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AdViewState state = (AdViewState) loadListener;
                // Only the first start of a state is logged and timed, so later navigations do not
                // reset startTime.
                if (!state.pageStarted) {
                    state.startTime = System.currentTimeMillis();
                    InteractiveAdView adView = state.adView;
                    AdContent content = adView.adContent;
                    if (content != null) {
                        Context context = adView.getContext();
                        HashMap<String, Object> map = new HashMap<>();
                        AdEventLogger.putAdIds(map, content);
                        AdEventLogger.putCommonParams(map, content, context);
                        map.put("act", "start");
                        map.put("website_id", content.websiteId);
                        map.put("action", "ad_webview_load");
                        AdEventLogger.postLog(map, context);
                        // Besides the posted map, a separate load-start record is logged with the
                        // application context.
                        AdEventLogger.logLoadStart(adView.adContent, TorroNoSdk.appContext, adView.adType);
                    }
                    state.pageStarted = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AdViewState state = (AdViewState) loadListener;
                // Only the first error of a state is reported. The codes and messages below go to
                // the logger and the ad view as written.
                if (!state.loadFailed) {
                    InteractiveAdView adView = state.adView;
                    AdContent content = adView.adContent;
                    if (content != null) {
                        Context context = adView.getContext();
                        HashMap<String, Object> map = new HashMap<>();
                        AdEventLogger.putAdIds(map, content);
                        AdEventLogger.putCommonParams(map, content, context);
                        map.put("errmsg", description);
                        map.put("website_id", content.websiteId);
                        map.put("action", "ad_webview_load");
                        map.put("act", "fail");
                        AdEventLogger.postLog(map, context);
                        AdEventLogger.logLoadFailure(adView.adContent, "0", TorroNoSdk.appContext, adView.adType, 4003);
                    }
                    state.loadFailed = true;
                    // onLoadFailed runs even when adContent is null, so the ad view learns of the
                    // failure either way.
                    state.adView.onLoadFailed(60001, "Web page load fail");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the app handled the URL. So non-web URLs are
                // never loaded in place except through the fallback below.
                if (!AdUtils.isWebUrl(url)) {
                    String platform = adContent.platform;
                    Context context = view.getContext();
                    if (AdUtils.isMarketLink(url)) {
                        AdEventLogger.logGameMonitor(platform, url, context, "market");
                    } else {
                        if (url.startsWith("intent://")) {
                            AdEventLogger.logGameMonitor(platform, url, context, "intent");
                        }
                    }
                    // market links over http are loaded in place when no app handles them
                    if (!AdUtils.openDeepLink(view.getContext(), url) && url.startsWith("http") && AdUtils.isMarketLink(url)) {
                        // The cast requires the UI listener to be an
                        // InteractiveWebActivity.WebUiHandler. Its activity's progress view is
                        // shown while the WebView loads the link.
                        WebUiListener listener = uiListener;
                        if (listener != null) {
                            ((InteractiveWebActivity.WebUiHandler) listener).activity.progressView.setVisibility(View.VISIBLE);
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    return true;
                }
                // Web URLs are logged and then loaded by the WebView itself through the default
                // return.
                AdEventLogger.logGameMonitor(adContent.platform, url, view.getContext(), "webview");
                WebUiListener listener = uiListener;
                if (listener != null) {
                    ((InteractiveWebActivity.WebUiHandler) listener).activity.progressView.setVisibility(View.VISIBLE);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // didCrash false means the system killed the renderer to reclaim memory, and true
                // means it crashed. Both cases log the user agent and are handled the same way.
                if (!detail.didCrash()) {
                    Log.e("TorroNo", "System killed the WebView rendering process to reclaim memory");
                    AdEventLogger.logInterWvCrash(getContext(), getSettings().getUserAgentString(), "system killed");
                    // A WebView whose renderer is gone cannot be used again, so it is destroyed.
                    // Returning true stops the system from also killing the app process.
                    destroy();
                    return true;
                }
                Log.e("TorroNo", "The WebView rendering process crashed!");
                AdEventLogger.logInterWvCrash(getContext(), getSettings().getUserAgentString(), "rendering process crashed");
                destroy();
                return true;
            }

        });
    }

    public WebLoadListener getWebLoadListener() {
        return loadListener;
    }

    public WebUiListener getWebUiListener() {
        return uiListener;
    }

    public void setWebLoadListener(WebLoadListener listener) {
        loadListener = listener;
    }

    public void setWebUiListener(WebUiListener listener) {
        uiListener = listener;
    }

    /**
     * Page-completion callback. The client above always passes true.
     */
    public interface WebUiListener {
        void onPageFinished(boolean pageFinish);
    }
}
