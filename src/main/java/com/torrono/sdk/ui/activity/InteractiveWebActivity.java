/*
 * Full-screen host for an ad's landing page. It takes the AdContent from the "data" extra,
 * attaches the WebView cached under that ad's reqId, and logs a page_visible event. Back walks the
 * page history first; at its root, back logs a close and shows an exit dialog of recommended ads
 * from loadExitAds, and the ad the user picks opens in the same WebView. A floating badge counts
 * downloads, opens DownloadManagerActivity, and refreshes on resume and on download events.
 */
package com.torrono.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.torrono.sdk.R;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.ui.view.ManagerFloatLayout;

import adsdk.internal.core.download.listener.DownloadListener;
import adsdk.internal.core.loader.MoreAppLoader;
import app.ad.net.AdEventLogger;
import adsdk.internal.core.net.download.DownloadManager;
import adsdk.internal.core.ui.base.BaseActivity;
import app.ads.dialog.InteractiveDialog;
import ad.view.AdWebView;
import adsdk.internal.core.util.web.WebViewCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InteractiveWebActivity extends BaseActivity {
    public ImageView closeButton;
    public FrameLayout webContainer;
    public AdWebView webView;
    public ManagerFloatLayout downloadFloat;
    public View progressView;

    public List<String> siteIds;
    public List<String> creativeIds;
    public AdContent adContent;
    public List<AdContent> adList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            adContent = (AdContent) intent.getExtras().getSerializable("data");
        }

        if (adContent != null) {
            webView = WebViewCache.getInstance().get(adContent.reqId);
        }

        // A missing extra, a missing ad or a missing cache entry each leave webView null, so the
        // screen closes before any layout or listener is set up.
        if (webView == null) {
            finish();
            return;
        }

        // The id lists must be filled before loadExitAds runs, because it cuts a trailing comma
        // and would throw on an empty string.
        siteIds = new ArrayList<>();
        creativeIds = new ArrayList<>();
        siteIds.add(adContent.websiteId);
        creativeIds.add(adContent.creativeId);
        adList = new ArrayList<>();

        //load exit ads
        loadExitAds();

        setContentView(R.layout.interactive_webview_layout);
        closeButton = findViewById(R.id.web_close);
        closeButton.setOnClickListener(this::onCloseClick);

        webContainer = findViewById(R.id.webview_container);
        progressView = findViewById(R.id.web_progress);
        // Registered here and removed in onDestroy, so download events keep the badge current
        // while this screen exists.
        WebViewCache.getInstance().downloadListeners.add(downloadListener);
        // The cached WebView is attached only when it has no parent. onDestroy detaches it again,
        // so it is parentless afterwards.
        if (webView != null && webView.getParent() == null) {
            webContainer.addView(webView);
        }

        webView.setWebUiListener(new WebUiHandler(this));

        // show the close button after 3 seconds in any case
        closeButton.postDelayed(this::showCloseButton, 3 * 1000);

        downloadFloat = findViewById(R.id.download_float);
        downloadFloat.setOnClickListener(this::onDownloadClick);

        HashMap<String, Object> query = new HashMap<>();
        AdEventLogger.putAdIds(query, adContent);
        AdEventLogger.putCommonParams(query, adContent, this);
        query.put("website_id", adContent.websiteId);
        query.put("action", "page_visible");
        AdEventLogger.postLog(query, this);
    }


    /**
     * The page's load events for this screen: a finished page hides the progress and shows close.
     */
    public static class WebUiHandler implements AdWebView.WebUiListener {
        public final InteractiveWebActivity activity;

        public WebUiHandler(InteractiveWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(boolean pageFinish) {
            // The view changes are posted to the UI thread because they touch views.
            activity.runOnUiThread(() -> setCloseVisible(pageFinish));
        }

        /**
         * Always hides the progress view. Close becomes visible on a finished page and hidden
         * otherwise, so this can also undo the 3-second reveal.
         */
        private void setCloseVisible(boolean pageFinished) {
            activity.progressView.setVisibility(View.GONE);
            activity.closeButton.setVisibility(!pageFinished ? View.GONE : View.VISIBLE);
        }
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void onDownloadClick(View view) {
        startActivity(new Intent(InteractiveWebActivity.this, DownloadManagerActivity.class));
    }

    @Override
    public void onBackPressed() {

        // This method never calls super, so it never closes the screen itself; it only navigates
        // back or shows the exit dialog.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        AdEventLogger.logWebViewClose(this, "close", adContent);
        showExitDialog();

    }

    private void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When onCreate finished early, the listener was never added and webContainer is null, so
        // both of these steps do nothing.
        WebViewCache.getInstance().downloadListeners.remove(downloadListener);
        if (webContainer != null) {
            webContainer.removeView(webView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDownloadBadge();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    /**
     * Shows the download count on the badge, for example "2" for two downloads; zero hides the
     * badge.
     */
    public final void updateDownloadBadge() {
        int num = DownloadManager.Holder.INSTANCE.getDownloads().size();
        if (num > 0) {
            downloadFloat.setVisibility(View.VISIBLE);
            downloadFloat.setNum(num + "");
        } else {
            downloadFloat.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores the event's arguments and re-reads the count on the UI thread, because that count
     * drives views.
     */
    public DownloadListener downloadListener = (downloadId, status, content) -> runOnUiThread(InteractiveWebActivity.this::refreshDownloads);

    private void refreshDownloads() {
        updateDownloadBadge();
    }

    public final void loadExitAds() {
        HashMap<String, String> params = new HashMap<>();
        params.put("intr_scene", "intr_exit_mg");
        params.put("intr_from", "sdk");
        params.put("wh_ratios", "336x116");

        String siteStr = "";
        for (String str : siteIds) {
            siteStr += (str + ",");
        }

        // The ids are joined with commas and the trailing comma is cut, so the site ids "12" and
        // "34" become "12,34".
        siteStr = siteStr.substring(0, siteStr.length() - 1);
        params.put("intr_siteid", siteStr);

        String crStr = "";
        for (String str : creativeIds) {
            crStr += (str + ",");
        }
        crStr = crStr.substring(0, crStr.length() - 1);
        params.put("intr_crid", crStr);
        params.put("count", "1");
        params.put("unitid", adContent.unitid);


        // Asks for one recommended ad for the exit scene; onAdsLoaded then replaces adList with
        // the result.
        new MoreAppLoader(this,adContent.unitid,adContent.adType)
                .load(params, this::onAdsLoaded);
    }

    private void onAdsLoaded(List<AdContent> adContents) {
        this.adList = adContents;
    }

    public final void showExitDialog(){
        // An empty list starts a new fetch, but the dialog still opens at once with the list as it
        // stands now.
        if (adList.size()==0){
            loadExitAds();
        }
        ArrayList<AdContent> recommend = (ArrayList<AdContent>) adList;
        Bundle bundle = new Bundle();
        bundle.putSerializable("ad",recommend);
        bundle.putSerializable("originalData",adContent);
        InteractiveDialog dialog = new InteractiveDialog();
        dialog.setArguments(bundle);
        dialog.listener = this::onExitAdSelected;
        dialog.show(getSupportFragmentManager(), "intr_exit");
    }

    private void onExitAdSelected(AdContent adContent){
        // The chosen ad's ids join the lists, so a later exit fetch sends every site id and
        // creative id seen on this screen.
        siteIds.add(adContent.websiteId);
        creativeIds.add(adContent.creativeId);
        webView.loadUrl(adContent.link);
    }
}
