/*
 * Builds and runs a full-screen interstitial ad from an AdContent, which is a static image, an
 * HTML page, or a video or VAST ad. setAdContent picks the branch by showType. setupLayout then
 * binds either the web container or the landscape or portrait media and detail views from one
 * inflated layout. The close button unlocks when a one-second count down on the main handler
 * reaches zero or onClose is called. Tapping it then logs the close, tells the listener and
 * finishes the hosting Activity. Once the ad has been both clicked and shown, the next onResume
 * loads a list of more apps into the more-app view.
 */
package ad.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import com.torrono.sdk.R;
import com.torrono.sdk.listener.ReadyListener;
import com.torrono.sdk.listener.InterstitialListener;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.Image;
import com.torrono.sdk.ui.view.AdInfoView;
import com.torrono.sdk.ui.view.AdMediaView;
import com.torrono.sdk.ui.view.AdMoreAppView;
import com.torrono.sdk.ui.view.MediaPlayerView;
import com.torrono.sdk.ui.view.RatingBar;

import sdk.ads.core.store.AdCache;
import app.ad.util.AdUtils;
import adsdk.internal.core.loader.MoreAppLoader;
import app.listener.Listener;
import app.ads.list.MoreAppAdapter;
import app.ad.net.AdEventLogger;
import app.ad.net.VastParser;
import reward.web.RewardWebViewClient;

import java.util.HashMap;
import java.util.List;

/**
 * The hosting context must be an Activity, since closing and video loading cast getContext() to
 * one.
 */
public class InterstitialView extends BaseAdView implements View.OnClickListener, Listener, MediaPlayerView.AdStateListener, RewardWebViewClient.PageFinishListener {
    public AdMediaView mediaView;
    public TextView titleView;
    public TextView descView;
    public TextView actionButton;
    public View ratingContainer;
    public RatingBar ratingBar;
    public ViewGroup webContainer;
    public WebView webView;
    public TextView countDownText;
    /**
     * canClose gates the close button. It becomes true when the count down reaches zero or when
     * onClose is called.
     */
    public boolean canClose;
    public boolean clicked;
    public boolean shown;
    public boolean moreAppLoaded;
    public AdMoreAppView moreAppView;
    public String showType;
    /**
     * Seconds left before closing. countDownTask shows the value and then decrements it.
     */
    public int countDown;
    /**
     * firstLoad makes onShow stop the media view only on its first call. firstResume skips the
     * count-down restart on the first onResume.
     */
    public boolean firstLoad = true;
    public boolean firstResume = true;
    /**
     * Every count-down tick runs on the main looper, so the text updates happen on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public InterstitialListener adListener;
    public boolean destroyed;


    /**
     * Inflation happens here, but no child views are bound until setAdContent picks a layout
     * through setupLayout.
     */
    public InterstitialView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    /**
     * Video and static clicks pass different callbacks to handleClick, but each ends in onAdShown
     * when a listener is set. reportWebClick does the same for the HTML page's client.
     */
    private void reportVideoClick() {
        if (adListener != null) {
            adListener.onAdShown();
        }
    }

    private void reportStaticClick() {
        if (adListener != null) {
            adListener.onAdShown();
        }
    }

    private void reportWebClick() {
        if (adListener != null) {
            adListener.onAdShown();
        }
    }

    /**
     * Receives the loader's result list and hands it to a new adapter on the more-app recycler
     * view.
     */
    private void onMoreAppLoaded(List list) {
        moreAppView.recyclerView.setAdapter(new MoreAppAdapter(getContext(), list));
        if (ratingBar != null) {
            descView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow() {
        // The first onShow stops playback in the media view. Every call marks the ad as shown,
        // which loadMoreApps requires.
        if (firstLoad) {
            firstLoad = false;
            mediaView.getMediaView().stop();
        }
        shown = true;
    }

    @Override
    public void onVideoStart() {
        if (adListener != null) {
            adListener.onPlayStart();
        }
        // The impression and the close wait both start when playback begins, not when the view is
        // created.
        trackImpression();
        startCountDown(adContent.skipAfter);
    }

    @Override
    public void onClose() {
        canClose = true;
    }

    /**
     * Does the same as onVideoStart: reports a play start, tracks the impression and restarts the
     * count down from skipAfter.
     */
    @Override
    public void onFinished() {
        if (adListener != null) {
            adListener.onPlayStart();
        }
        trackImpression();
        startCountDown(adContent.skipAfter);
    }

    @Override
    public void onMediaError(int code, String msg) {
        if (adListener != null) {
            adListener.onPlayError(code, msg);
        }
    }

    public void destroy() {
        // Marks the view destroyed, stops media and destroys the web view. It also drops this
        // request's cached drawable so the cache does not keep it after the ad.
        destroyed = true;
        if (mediaView != null) {
            mediaView.getMediaView().stop();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (adContent != null) {
            AdCache.drawables.remove(adContent.reqId);
        }
    }

    @Override
    public void onAdReady() {
        // Static ads have no playback start, so readiness is their impression point. A cached
        // drawable for the request, if present, goes to setBgFuzzy.
        if (adContent.showType.equals("static")) {
            if (adListener != null) {
                adListener.onPlayStart();
            }
            trackImpression();
        }
        BitmapDrawable bitmapDrawable = (BitmapDrawable) AdCache.drawables.get(adContent.reqId);
        if (bitmapDrawable != null) {
            mediaView.setBgFuzzy(bitmapDrawable.getBitmap());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps on either the landscape or the portrait container count as ad clicks. Video and
        // VAST are reported with type "1", everything else with "0".
        if (id == R.id.flat_landscape || id == R.id.flat_portrait) {
            String reportType;
            ReadyListener readyListener;
            if (showType.equals("video") || showType.equals("vast")) {
                reportType = "1";
                readyListener = this::reportVideoClick;
            } else {
                reportType = "0";
                readyListener = this::reportStaticClick;
            }
            handleClick(reportType, readyListener);
            // clicked is one of the conditions loadMoreApps checks on the next onResume.
            clicked = true;
        } else if (id == R.id.flat_layout_close && canClose) {
            AdEventLogger.logClose(adContent, getContext());
            cancelCountDown();
            if (adListener != null) {
                adListener.onAdClose();
            }
            ((Activity) getContext()).finish();
        }
    }

    public void onResume() {
        // countDownTask decrements after showing a number, so the value left is one below what is
        // on screen. For example, after "5 seconds" shows, countDown is 4, and the increment makes
        // the next tick show 5 again.
        if (!firstResume) {
            // restart the count down from where it was stopped
            countDown++;
            mainHandler.post(countDownTask);
        }
        firstResume = false;
        loadMoreApps();
    }

    public void cancelCountDown() {
        // Removes any pending tick, which freezes the count down without touching canClose.
        mainHandler.removeCallbacks(countDownTask);
    }

    /**
     * Posts the first tick at once. With count 3 the text reads 3, 2, 1 a second apart, and
     * closing unlocks one second after 1 is shown. With count 0 it unlocks right away.
     */
    public void startCountDown(int count) {
        countDown = count;
        mainHandler.post(countDownTask);
    }

    public void setAdListener(InterstitialListener listener) {
        adListener = listener;
    }

    /**
     * Null content, or a null showType after VAST parsing and proxy resolution, leaves the view
     * empty. An unknown showType matches no case and also shows nothing.
     */
    public void setAdContent(AdContent content) {
        adContent = content;
        if (adContent == null) {
            return;
        }
        VastParser.parseVast(adContent);
        resolveProxyUrl(adContent);
        showType = adContent.showType;
        if (showType == null) {
            return;
        }
        switch (showType) {
            case "static":
                boolean isLandscape = false;
                List<Image> image = adContent.image;
                // Static ads count as landscape when there is no image or the first image is no
                // taller than it is wide. A 1280x720 image gives landscape, 720x1280 gives
                // portrait.
                if (AdUtils.isEmpty(image) || image.get(0).h <= image.get(0).w) {
                    isLandscape = true;
                }
                adContent.isLandscape = isLandscape;
                showContent(adContent, true);
                break;
            case "html":
                loadHtmlContent(adContent);
                break;
            case "video":
            case "vast":
                showContent(adContent, false);
                break;
        }
    }

    public final void inflateLayout() {
        // Every later findViewById relies on this layout having been inflated into this view.
        adType = "interstitial";
        FrameLayout.inflate(getContext(), R.layout.flat_layout_interstitial, this);
    }

    public final void bindAdViews(int childId, int mediaId, int detailId) {
        // Shows the chosen orientation's container and routes its taps to onClick. Ids missing
        // from the detail view leave their fields null, which is why ratingContainer is
        // null-checked later.
        View childView = findViewById(childId);
        childView.setVisibility(View.VISIBLE);
        childView.setOnClickListener(this);
        mediaView = findViewById(mediaId);
        View detailView = findViewById(detailId);
        iconView = detailView.findViewById(R.id.flat_iv_icon);
        titleView = detailView.findViewById(R.id.flat_tv_title);
        descView = detailView.findViewById(R.id.flat_tv_desc);
        actionButton = detailView.findViewById(R.id.flat_tv_btn);
        ratingContainer = detailView.findViewById(R.id.flat_score);
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public final void loadHtmlContent(AdContent content) {
        // Web ads take the web branch of setupLayout, so none of the media or detail fields are
        // bound.
        setupLayout(content.isLandscape, true);
        // swallow move events so the ad page cannot be scrolled
        webView.setOnTouchListener((view, motionEvent) -> motionEvent.getAction() == MotionEvent.ACTION_MOVE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The client gets the content, the web-click callback and this view as its page-finish
        // listener.
        webView.setWebViewClient(new RewardWebViewClient(content, getContext(),
                "interstitial", this::reportWebClick, null, null, this));
        webView.getSettings().setJavaScriptEnabled(true);
        // The markup comes from content.html with a fixed base URL rather than being fetched.
        webView.loadDataWithBaseURL("blarg://ignored", content.html,
                "text/html", "utf-8", null);
    }

    public final void showContent(AdContent content, boolean isStatic) {
        // setupLayout binds mediaView first. If the layout lacks it, nothing is shown.
        setupLayout(content.isLandscape, false);
        if (mediaView == null) {
            return;
        }
        MediaPlayerView centerView = mediaView.getMediaView();
        imageView = centerView.getCenterImage();
        loadImages();
        // Static images start the count down at once. Video waits for the player to call
        // onVideoStart or onFinished through this listener.
        if (isStatic) {
            centerView.showImage(content);
            startCountDown(adContent.skipAfter);
        } else {
            centerView.setAdSateListener(this);
            centerView.loadAd(content, "1", false, ((Activity) getContext()).getLocalClassName());
        }
    }

    public final void loadMoreApps() {
        // Requires both a click and a show, and moreAppLoaded limits the request to once per view.
        // A null category is sent as an empty string.
        if (clicked && shown && !moreAppLoaded) {
            moreAppLoaded = true;
            HashMap params = new HashMap<>();
            String category = adContent.appCategory;
            params.put("refer_cate", category != null ? category : "");
            params.put("unitid", adContent.moreAppTagId);
            new MoreAppLoader(getContext(), adContent.moreAppTagId, adContent.adType).load(params, this::onMoreAppLoaded);
        }
    }

    public final void setupLayout(boolean landscape, boolean isWebAd) {
        // The close button and count-down text are bound for every type. The other views are bound
        // only for the chosen branch.
        View closeButton = findViewById(R.id.flat_layout_close);
        closeButton.setOnClickListener(this);
        countDownText = closeButton.findViewById(R.id.flat_tv_count_down);
        int infoId;
        if (isWebAd) {
            webContainer = findViewById(R.id.flat_web);
            webContainer.setVisibility(View.VISIBLE);
            webView = findViewById(R.id.flat_ad_web_view);
            AdInfoView infoView = findViewById(R.id.flat_web_info);
            infoView.setAdInfo(adContent, "interstitial");
        } else {
            if (landscape) {
                bindAdViews(R.id.flat_landscape, R.id.flat_landscape_media, R.id.flat_landscape_detail);
                infoId = R.id.flat_landscape_info;
            } else {
                bindAdViews(R.id.flat_portrait, R.id.flat_portrait_media, R.id.flat_portrait_detail);
                infoId = R.id.flat_portrait_info;
            }
            AdInfoView infoView = findViewById(infoId);
            infoView.setAdInfo(adContent, "interstitial");
            TextView infoText = infoView.findViewById(R.id.flat_tv_info);
            loadIcon();
            moreAppView = findViewById(R.id.flat_more_app);
            // The more-app view's orientation follows the device configuration, not the landscape
            // flag used to pick the layout.
            Configuration configuration = getResources().getConfiguration();
            moreAppView.isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            LayoutInflater.from(moreAppView.getContext()).inflate(R.layout.flat_layout_more_app, moreAppView);
            moreAppView.recyclerView = moreAppView.findViewById(R.id.flat_rv);
            titleView.setText(adContent.title);
            descView.setText(adContent.desc);
            // A missing button label falls back to "Install".
            if (!TextUtils.isEmpty(adContent.adBtn)) {
                actionButton.setText(adContent.adBtn);
            } else {
                actionButton.setText("Install");
            }
            countDownText.setText(adContent.skipAfter + " seconds");
            // Rating views are filled only when the detail layout contains the score container.
            if (ratingContainer != null) {
                TextView scoreView = ratingContainer.findViewById(R.id.flat_tv_score);
                scoreView.setText("(" + adContent.rating + ")");
                ratingBar = ratingContainer.findViewById(R.id.flat_rb_score);
                ratingBar.setStar(adContent.rating);
            }
        }
    }

    private void loadIcon() {
        // The icon object's URL takes precedence over appIcon.
        Glide.with(getContext()).load(adContent.icon != null ? adContent.icon.url : adContent.appIcon).into(iconView);
    }

    /**
     * While time is left, each run schedules the next one a second later before updating the text.
     * At zero it stops rescheduling, unlocks closing and hides the text.
     */
    public Runnable countDownTask = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            if (countDown > 0) {
                mainHandler.postDelayed(this, 1000L);
                countDownText.setText(countDown + " seconds");
                countDown--;
            } else {
                canClose = true;
                countDownText.setVisibility(View.GONE);
            }
        }
    };
}
