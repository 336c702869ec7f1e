/*
 * Watches an ad's WebView. It times each page load from start to finish, logs both, and tells an
 * optional PageFinishListener when loading ends. Any navigation to a URL other than the ad's html
 * is turned into a click: the ReadyListener is notified, the banner timer is cancelled for
 * banners, the target is opened and click trackers are reported, and the WebView itself does not
 * load that URL.
 */
package reward.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrono.sdk.TorroNoSdk;
import com.torrono.sdk.listener.ReadyListener;
import com.torrono.sdk.response.AdContent;

import app.ad.util.AdUtils;
import app.ad.net.AdEventLogger;
import app.ad.net.TrackerReporter;

public class RewardWebViewClient extends WebViewClient {
    public final AdContent adContent;
    public final String adType;
    public final Context context;
    public final PageFinishListener pageFinishListener;
    public final Handler handler;
    public final Runnable runnable;
    public final ReadyListener readyListener;
    /**
     * Set in onPageStarted and subtracted in onPageFinished; for example, a start of 1000 and a
     * finish of 1350 give a load time of "350".
     */
    public long loadStartTime;

    public RewardWebViewClient(AdContent adContent, Context context, String adType, ReadyListener listener, Handler handler, Runnable runnable, PageFinishListener callback) {
        this.adContent = adContent;
        this.context = context;
        this.adType = adType;
        this.readyListener = listener;
        this.handler = handler;
        this.runnable = runnable;
        this.pageFinishListener = callback;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        this.loadStartTime = System.currentTimeMillis();
        AdEventLogger.logLoadStart(this.adContent, this.context, this.adType);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        String loadTime = String.valueOf(System.currentTimeMillis() - this.loadStartTime);
        AdEventLogger.logLoadSuccess(this.adContent, null, loadTime, this.context, null, this.adType);
        if (this.pageFinishListener != null) {
            this.pageFinishListener.onFinished();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Only a URL equal to adContent.html is left to the WebView (returns false); anything else
        // is handled here and returns true.
        if (!TextUtils.equals(this.adContent.html, url)) {
            if (this.readyListener != null) {
                this.readyListener.onReady();
            }
            // Only banners use handler and runnable, so those may be null for other ad types.
            if (this.adType.equals("banner")) {
                this.adContent.clickAd = true;
                this.handler.removeCallbacks(this.runnable);
            }
            String clickType;
            // 302 links are logged before opening, whatever the outcome; other URLs are logged
            // only if openUrl returns true.
            if (this.adContent.is302Link()) {
                AdEventLogger.logClick(this.adContent, TorroNoSdk.appContext, "0", "302link", "click");
                AdUtils.open302Link(url);
            } else {
                // Market links count as market, URLs not starting with "http" as deeplink, and the
                // rest as browser.
                if (AdUtils.isMarketLink(url)) {
                    clickType = "market";
                } else if (!url.startsWith("http")) {
                    clickType = "deeplink";
                } else {
                    clickType = "browser";
                }
                if (AdUtils.openUrl(TorroNoSdk.appContext, url)) {
                    AdEventLogger.logClick(this.adContent, TorroNoSdk.appContext, "0", clickType, "click");
                }
            }
            // Click trackers are reported for every intercepted URL, even when opening failed.
            TrackerReporter.reportClicks(this.adContent);
            return true;
        }
        return false;
    }

    public interface PageFinishListener {
        void onFinished();
    }
}
