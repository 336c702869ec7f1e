/*
 * Exposes addTask to page JavaScript and builds a DownloadTask from its arguments, tagging it
 * through AdExtra with this bridge's ad. Missing values fall back to the ad's own, the file goes
 * into the app's external "download" folder, and the task is queued on the main thread in
 * DownloadManager's single instance.
 */
package core.ads.internal.common.web;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torrono.sdk.response.AdContent;

import java.io.File;

import ad.view.AdWebView;
import adsdk.internal.core.net.download.DownloadManager;
import app.ad.sdk.download.model.AdExtra;
import app.ad.sdk.engine.task.DownloadTask;

/**
 * The page's "sdk_browser" object: starts downloads for the ad the page belongs to.
 */
public class WebJsBridge {
    /**
     * Used here only for its Context, to find the download folder.
     */
    public final AdWebView webView;
    public final AdContent adContent;

    public WebJsBridge(AdWebView webView, AdContent adContent) {
        this.webView = webView;
        this.adContent = adContent;
    }

    /**
     * Adds a download of url, saved as fileName in the app's download folder; empty fields are
     * taken from the ad. Called by the page (on its own thread) and by the WebView's downloads.
     */
    @JavascriptInterface
    public void addTask(String adId, String url, String fileName, String iconUrl, int versionCode, String packageName, String title) {
        AdExtra extra = new AdExtra();
        extra.adContent = adContent;
        // An empty adId falls back to the ad's creativeId.
        extra.adId = TextUtils.isEmpty(adId) ? adContent.creativeId : adId;
        // An empty iconUrl uses the ad's icon URL when the ad has an icon; otherwise the passed
        // value is kept.
        extra.iconUrl = TextUtils.isEmpty(iconUrl) && adContent.icon != null ? adContent.icon.url : iconUrl;
        // An empty title names the download after the file, so ("", "game.apk") gives "game.apk".
        extra.adName = TextUtils.isEmpty(title) ? fileName : title;
        DownloadTask task = new DownloadTask();
        task.url = url;
        task.tag = url;
        task.name = fileName;
        task.appObj = extra;
        // getExternalFilesDir gives an app-specific folder, and mkdirs does nothing if it already
        // exists.
        File folder = webView.getContext().getExternalFilesDir("download");
        folder.mkdirs();
        task.filePath = new File(folder, fileName).getPath();
        // JavaScript interface calls arrive on a WebView background thread, so the add itself is
        // posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> DownloadManager.Holder.INSTANCE.add(task));
    }
}
