/*
 * Loads and shows one ad. startLoading creates an AdLoader for unitId whose callbacks forward load
 * results to the listener and pass the ad to showAd. showAd preloads the landing page into
 * WebViewCache under reqId, then either renders html in a WebView added to webContainer or hands
 * images to loadImages. onAdReady, or onPageLoaded for html, reports the impression once. Clicks
 * go to handleClick, and detaching cancels the image timer and reports close.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.torrono.sdk.cache.AdLoader;
import com.torrono.sdk.listener.InteractiveAdListener;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.Image;

import ad.view.AdViewState;
import ad.view.AdWebView;
import ad.view.AttachAwareView;
import ad.view.ImageRotationTask;
import adsdk.internal.core.util.web.WebViewCache;
import app.ad.util.AdUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;

/**
 * The interactive ad the game places in its layout. Once attached it requests an ad for its unit
 * and shows its images (turning every refresh_time seconds) or its html; the landing page is
 * loaded ahead into a WebView kept in WebViewCache, which a click opens.
 */
public class InteractiveAdView extends AttachAwareView {
    public String unitId;
    public int cacheTime;
    public InteractiveAdListener listener;
    public AdLoader loader;
    public FrameLayout webContainer;
    public AdWebView webView;
    /**
     * The rotation queue, filled in onAdReady with the first image moved to the back, so its head
     * is the second image.
     */
    public LinkedList<Image> images;
    /**
     * Non-null only when rotation was scheduled; onViewDetached cancels it.
     */
    public Timer timer;

    public InteractiveAdView(@NonNull Context context) {
        super(context);
        // adType goes to the loader and to handleClick, tagging this view's requests and clicks.
        adType = "interactive";
        imageView = new ImageView(context);
        // FIT_XY stretches each image to fill the view, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webContainer = new FrameLayout(context);
        webContainer.setVisibility(GONE);
        addView(webContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Clicks that arrive before an ad is set are dropped in onAdClick.
        setOnClickListener(v -> onAdClick());
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setAdListener(InteractiveAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void startLoading() {
        // A new loader is made on every start, so each call sends a fresh request. The callbacks
        // read the listener field when they fire, so a listener set later still gets them.
        loader = new AdLoader(getContext(), unitId) {
            @Override
            public Map<String, String> buildParams() {
                // The request sends no extra parameters.
                return new HashMap<>();
            }

            @Override
            public void onLoadError(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onAdLoadFail(errCode, errMsg);
                }
            }

            @Override
            public void onAdLoaded(AdContent data) {
                if (listener != null) {
                    listener.onAdLoadSuccess();
                }
                // showAd runs after onAdLoadSuccess, so the listener hears of the load before any
                // render callback.
                showAd(data);
            }
        };
        loader.adType = adType;
        loader.loadAd();
    }

    public void showAd(AdContent data) {
        adContent = data;
        // Only ads with a link get a landing page. It is put into the cache before loading starts,
        // so it can be found under reqId while still loading.
        if (!TextUtils.isEmpty(data.link)) {
            AdWebView landingPage = new AdWebView(getContext(), null, data);
            landingPage.setWebLoadListener(new AdViewState(this));
            WebViewCache.getInstance().put(data.reqId, landingPage);
            landingPage.loadUrl(data.link);
        }
        // html is used only when there are no images, so an ad with both shows its images. An ad
        // with neither also goes to loadImages.
        if (AdUtils.isEmpty(data.image) && !TextUtils.isEmpty(data.html)) {
            webView = new AdWebView(getContext(), null, data);
            webView.setWebLoadListener(new AdViewState(this));
            webContainer.addView(webView);
            // data.link as the base URL makes relative paths in the html resolve against the
            // landing page.
            webView.loadDataWithBaseURL(data.link, data.html, "text/html", "utf-8", null);
        } else {
            loadImages();
        }
    }

    /**
     * The first image is shown; the others follow in turn.
     */
    @Override
    public void onAdReady() {
        // The impression is reported before the rotation is set up.
        onShown();
        // The list is copied, so polling leaves adContent.image untouched. Example: images [A, B,
        // C] become [B, C, A]. An empty list yields a queue holding one null, and no timer is
        // started.
        images = new LinkedList<>(adContent.image);
        images.addLast(images.poll());
        // One image, or a refreshTime of 0 or less, means no rotation. With refreshTime 5, the
        // first turn comes after 5000 ms and then every 5000 ms; the long multiply keeps large
        // values from overflowing int.
        if (images.size() > 1 && adContent.refreshTime > 0) {
            timer = new Timer();
            timer.schedule(new ImageRotationTask(this), adContent.refreshTime * 1000L, adContent.refreshTime * 1000L);
        }
    }

    /**
     * A page of this ad finished loading: for an html ad, that shows it.
     */
    public void onPageLoaded() {
        // webView is set only for html ads, so for image ads this never reports the impression;
        // onAdReady does.
        if (webView != null) {
            onShown();
        }
    }

    private void onShown() {
        // The flag is never reset here, so the impression and onRenderSuccess happen at most once
        // per view.
        if (!impressionReported) {
            trackImpression();
            impressionReported = true;
            if (listener != null) {
                listener.onRenderSuccess();
            }
        }
    }

    /**
     * Reported as a render failure, like onLoadError, not as a load failure.
     */
    public void onLoadFailed(int code, String msg) {
        onLoadError(code, msg);
    }

    @Override
    public void onLoadError(int errorCode, String msg) {
        if (listener != null) {
            listener.onRenderFail(errorCode, msg);
        }
    }

    @Override
    public void onAttachError(int code, String msg) {
        // Attach problems also reach the listener as render failures.
        onLoadError(code, msg);
    }

    private void onAdClick() {
        // Before showAd has run, a click does nothing and is not reported.
        if (adContent == null) {
            return;
        }
        if (listener != null) {
            listener.onAdClick();
        }
        handleClick(adType, null);
    }

    @Override
    public void onViewAttached() {
    }

    /**
     * Taken out of the layout: the images stop turning and the ad counts as closed.
     */
    @Override
    public void onViewDetached() {
        // timer is null when no rotation was scheduled. Once cancelled, it runs no more tasks.
        if (timer != null) {
            timer.cancel();
        }
        if (listener != null) {
            // onAdClose fires on every detach, even when no ad was shown.
            listener.onAdClose();
        }
    }
}
