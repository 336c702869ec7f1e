/*
 * Shows a rewarded ad either as an HTML page in a WebView or as a VAST video with app details, in
 * a landscape or portrait layout. It runs a main-thread countdown that unlocks the reward. bindAd
 * must run first, because it stores adContent, picks the layout and starts loading; later
 * callbacks such as onResume, startCountDown and loadMoreApp read adContent without checking it.
 * When the countdown ends it sets finished and calls grantReward. Until then the close button
 * opens an ExitConfirmDialog, whose RewardCloseListener calls back into onPause, onResume and
 * closeAd.
 */
package ad.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torrono.sdk.R;
import com.torrono.sdk.listener.RewardedListener;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.ui.view.AdInfoView;
import com.torrono.sdk.ui.view.AdMediaView;
import com.torrono.sdk.ui.view.AdMoreAppView;
import com.torrono.sdk.ui.view.MediaPlayerView;
import com.torrono.sdk.ui.view.RatingBar;

import sdk.ads.core.store.AdCache;
import app.listener.Listener;
import adsdk.internal.core.loader.MoreAppLoader;
import app.ads.list.MoreAppAdapter;
import app.ad.net.AdEventLogger;
import app.ad.net.DisplayUtil;
import app.ad.net.TrackerReporter;
import app.ad.net.VastParser;
import app.ads.dialog.ExitConfirmDialog;
import reward.web.RewardWebViewClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardView extends AttributedAdView implements Listener, View.OnClickListener, MediaPlayerView.AdStateListener, RewardWebViewClient.PageFinishListener {

    public static final int defaultFlag = 0;

    // ===== 倒计时 =====
    public boolean counting = true;
    /**
     * The value countDownTask shows next; each tick shows it and then decrements it, and onResume
     * adds one back before re-posting.
     */
    public int remainSeconds;
    /**
     * All countdown work is posted to this main-looper handler, so ticks and text updates run on
     * the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    // ===== 状态 =====
    public boolean finished;
    /**
     * Set by onShow; loadMoreApp requires it.
     */
    public boolean adShown;
    /**
     * Set when the video starts; onResume needs it to continue a paused countdown.
     */
    public boolean adClicked;
    /**
     * Set by onClose; after that grantReward does nothing and onResume no longer continues the
     * countdown for VAST ads.
     */
    public boolean adClosed;
    public boolean rootClicked;
    /**
     * Keeps loadMoreApp to one request.
     */
    public boolean moreAppLoaded;
    /**
     * Set when the video started while another activity was on top, so the next onResume starts
     * the countdown.
     */
    public boolean pendingStart;
    public boolean rewardGiven;
    /**
     * True until the first onResume, so the initial resume does not re-post a countdown that is
     * already running.
     */
    public boolean firstShow = true;

    // ===== UI =====
    public RatingBar ratingBar;
    public TextView countDownText;
    public TextView titleText;
    public TextView descText;
    public TextView btnText;
    public View scoreView;
    public WebView webView;
    public ViewGroup webContainer;
    public AdMoreAppView moreAppView;
    public AdMediaView mediaView;
    public RewardedListener adListener;

    /**
     * Inflates the reward layout at once; its views are looked up later by setupLayout, once
     * bindAd knows the show type and orientation.
     */
    public RewardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public final void initView() {
        adType = "reward video";
        inflate(getContext(), R.layout.flat_layout_rewarded, this);
    }

    /**
     * Must be set before bindAd for VAST ads, because bindAd hands the current listener to the
     * media player; click, close and reward code read it later.
     */
    public void setAdListener(RewardedListener listener) {
        this.adListener = listener;
    }

    @Override
    public void onShow() {
        mediaView.getMediaView().stop();
        grantReward();
        adShown = true;
    }

    /**
     * 上报奖励通知地址，只执行一次。
     */
    public final void grantReward() {
        // Both onShow and the finished countdown call this; an ad closed through onClose never
        // reports.
        if (!rewardGiven && !adClosed) {
            AdContent content = adContent;
            RewardedListener listener = adListener;
            // The retry count for the "rewarded" key is reset to 1 even when no notify URL exists.
            TrackerReporter.retryCounts.put("rewarded", 1);
            if (content != null && content.rewardInfo != null && !TextUtils.isEmpty(content.rewardInfo.reward_notify_url)) {
                TrackerReporter.sendWithRetry("rewarded", content.rewardInfo.reward_notify_url, listener);
            }
            // Marked as given even when there was no URL to send, so a later call never sends one.
            rewardGiven = true;
        }
    }

    /**
     * 释放广告资源。
     */
    public void release() {
        impressionReported = true;
        if (webView != null) {
            webView.destroy();
        }
        if (adContent != null) {
            // Drops the drawable cached under this request id, the same entry onAdReady reads for
            // the media background.
            AdCache.drawables.remove(adContent.reqId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click on either orientation's root sets rootClicked, which loadMoreApp requires.
        if (id == R.id.flat_landscape || id == R.id.flat_portrait) {
            handleClick("1", () -> {
                reportClick();
            });
            rootClicked = true;
            return;
        }

        if (id == R.id.flat_layout_close) {
            // After the countdown finishes, closing is immediate: the close is logged, ticks stop
            // and the ad closes. Before that, a dialog lets the user exit or continue.
            if (finished) {
                AdEventLogger.logClose(adContent, getContext());
                onPause();
                closeAd();
            } else {
                ExitConfirmDialog dialog = new ExitConfirmDialog();
                dialog.listener = new RewardCloseListener(this, dialog);
                // getContext() must be an AppCompatActivity here, or the cast throws
                // ClassCastException.
                dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "close");
            }
        }
    }

    /**
     * RewardWebViewClient calls this when the HTML page finishes loading; nothing happens here.
     */
    @Override
    public void onFinished() {
    }

    @Override
    public void onClose() {
        // With both flags set, later grantReward calls do nothing and the close button closes
        // without a dialog.
        adClosed = true;
        finished = true;
        mediaView.getMediaView().stop();
    }

    @Override
    public void onVideoStart() {
        adClicked = true;
        // Starts the countdown only if this activity is on top; otherwise pendingStart hands the
        // start to the next onResume.
        if (DisplayUtil.isTopActivity(getContext(), ((Activity) getContext()).getLocalClassName())) {
            startCountDown();
        } else {
            pendingStart = true;
        }
    }

    @Override
    public void onLoadError(int code, String message) {
    }

    private void reportClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    private void reportWebClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    @Override
    public void onAdReady() {
        // The cached entry must be a BitmapDrawable or the cast fails; a missing entry leaves the
        // background unchanged.
        BitmapDrawable bd = (BitmapDrawable) AdCache.drawables.get(adContent.reqId);
        if (bd != null) {
            mediaView.setBgFuzzy(bd.getBitmap());
        }
    }

    public void onResume() {
        // A start deferred by onVideoStart takes priority and begins the countdown from the full
        // duration.
        if (pendingStart) {
            startCountDown();
            pendingStart = false;
        } else if ((!firstShow && !adClosed && adClicked) || (!firstShow && adContent.showType.equals("html"))) {
            // Needs adContent to be bound. Removing and re-posting the task runs it at once, and
            // the extra second repeats the value shown before the pause. For example, after
            // showing 7, remainSeconds is 6; this sets 7, so 7 is shown again and then counts down.
            handler.removeCallbacks(countDownTask);
            remainSeconds++;
            handler.post(countDownTask);
        }
        firstShow = false;
        // Called on every resume, but it loads at most once, and only after the ad was shown and
        // its root clicked.
        loadMoreApp();
    }

    public void onPause() {
        // Removing the pending tick freezes remainSeconds at the next value to show, which
        // onResume adjusts for.
        handler.removeCallbacks(countDownTask);
    }

    public void bindAd(@Nullable AdContent content) {
        // A null content is ignored and leaves the view unbound.
        if (content == null) {
            return;
        }
        adContent = content;
        VastParser.parseVast(adContent);
        resolveProxyUrl(adContent);
        // Show types other than "html" and "vast" get no layout, but their impression is still
        // tracked.
        switch (adContent.showType) {
            case "html":
                setupLayout(adContent.isLandscape, true);
                // The HTML branch starts the countdown at once; the VAST branch waits for
                // onVideoStart.
                loadWebAd();
                break;
            case "vast":
                setupLayout(adContent.isLandscape, false);
                // mediaView was bound by setupLayout through bindOrientationViews.
                if (mediaView != null) {
                    MediaPlayerView mediaPlayer = mediaView.getMediaView();
                    // imageView is pointed at the player's centre image before loadImages runs.
                    imageView = mediaPlayer.getCenterImage();
                    loadImages();
                    mediaPlayer.setNullNetwork(this);
                    mediaPlayer.setAdSateListener(this);
                    mediaPlayer.setRewardedAdCallback(adListener);
                    mediaPlayer.loadAd(adContent, "1", false, ((Activity) getContext()).getLocalClassName());
                }
                titleText.setText(adContent.title);
                descText.setText(adContent.desc);
                // Falls back to "Install" when adBtn is null or empty.
                btnText.setText(!TextUtils.isEmpty(adContent.adBtn) ? adContent.adBtn : "Install");
                // Shows the skip delay until countDownTask replaces the text with the live count.
                countDownText.setText(adContent.skipAfter + " seconds Remaining");
                // Without a score view, ratingBar stays null and onMoreAppLoaded keeps the
                // description visible.
                if (scoreView != null) {
                    TextView tvScore = scoreView.findViewById(R.id.flat_tv_score);
                    tvScore.setText("(" + adContent.rating + ")");
                    ratingBar = scoreView.findViewById(R.id.flat_rb_score);
                    ratingBar.setStar(adContent.rating);
                }
                break;
        }
        trackImpression();
    }

    public final void setupLayout(boolean landscape, boolean isWeb) {
        // The web branch binds only the WebView views, so the media, detail and more-app fields
        // stay unset for HTML ads.
        if (isWeb) {
            webContainer = findViewById(R.id.flat_web);
            webContainer.setVisibility(View.VISIBLE);
            webView = findViewById(R.id.flat_ad_web_view);
            AdInfoView infoView = findViewById(R.id.flat_web_info);
            infoView.setAdInfo(adContent, "reward video");
        } else {
            int viewId ;
            int mediaId ;
            int detailId ;
            // For example, landscape=true makes flat_landscape the visible root and binds its
            // media and detail views; the portrait root is left as inflated.
            if (landscape) {
                viewId = R.id.flat_landscape;
                mediaId = R.id.flat_landscape_media;
                detailId = R.id.flat_landscape_detail;
            } else {
                viewId = R.id.flat_portrait;
                mediaId = R.id.flat_portrait_media;
                detailId = R.id.flat_portrait_detail;
            }
            bindOrientationViews(viewId, mediaId, detailId);

            TextView tvInfo;
            if (landscape) {
                AdInfoView landscapeInfo = findViewById(R.id.flat_landscape_info);
                landscapeInfo.setAdInfo(adContent, "reward video");
                tvInfo = landscapeInfo.findViewById(R.id.flat_tv_info);
            } else {
                AdInfoView portraitInfo = findViewById(R.id.flat_portrait_info);
                portraitInfo.setAdInfo(adContent, "reward video");
                tvInfo = portraitInfo.findViewById(R.id.flat_tv_info);
            }
            // Both info labels turn white, whichever orientation is visible.
            setInfoTextColors();

            moreAppView = findViewById(R.id.flat_more_app);
            Configuration config = getResources().getConfiguration();
            // Taken from the current device configuration, not from the ad's landscape flag.
            moreAppView.isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
            // The more-app layout is inflated into moreAppView itself; onMoreAppLoaded later sets
            // the adapter on this RecyclerView.
            LayoutInflater.from(moreAppView.getContext()).inflate(R.layout.flat_layout_more_app, moreAppView);
            moreAppView.recyclerView = moreAppView.findViewById(R.id.flat_rv);
        }

        // Runs for both branches, because the close button and the countdown text sit in the
        // shared close layout.
        View closeLayout = findViewById(R.id.flat_layout_close);
        closeLayout.setOnClickListener(this);
        countDownText = closeLayout.findViewById(R.id.flat_tv_count_down);
    }

    /**
     * 绑定横竖屏两套视图关键控件。
     */
    public final void bindOrientationViews(int rootId, int mediaId, int detailId) {
        findViewById(rootId).setVisibility(VISIBLE);
        // Clicks on this root reach onClick, which sets rootClicked.
        findViewById(rootId).setOnClickListener(this);
        mediaView = findViewById(mediaId);
        View detailView = findViewById(detailId);
        iconView = detailView.findViewById(R.id.flat_iv_icon);
        titleText = detailView.findViewById(R.id.flat_tv_title);
        descText = detailView.findViewById(R.id.flat_tv_desc);
        btnText = detailView.findViewById(R.id.flat_tv_btn);
        scoreView = detailView.findViewById(R.id.flat_score);
    }

    /**
     * The ad-info labels over the media are drawn in white.
     */
    private void setInfoTextColors() {
        for (int id : new int[]{R.id.flat_landscape_info, R.id.flat_portrait_info}) {
            TextView info = findViewById(id).findViewById(R.id.flat_tv_info);
            info.setTextColor(Color.WHITE);
        }
    }

    /**
     * 显示倒计时文本。
     */
    private void showCountDown() {
        countDownText.setVisibility(View.VISIBLE);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    public final void loadWebAd() {
        startCountDown();
        // Returning true only for ACTION_MOVE consumes drags so the page cannot scroll, while
        // other touches still reach it.
        webView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // reportWebClick serves as the ReadyListener, so each intercepted navigation reports an ad
        // click; the handler and runnable are null because only banners use them; this view
        // receives page-finished events.
        webView.setWebViewClient(new RewardWebViewClient(adContent, getContext(), "reward video", () -> reportWebClick(), null, null, this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("blarg://ignored", adContent.html, "text/html", "utf-8", null);
    }

    public final void startCountDown() {
        // Showing the text is posted to the main-looper handler, so it runs on the UI thread.
        handler.post(this::showCountDown);
        // Without reward info nothing ticks, so the timer never sets finished and only onShow can
        // grant the reward.
        if (adContent.rewardInfo != null) {
            if (adContent.showType.equals("vast")) {
                String duration = adContent.duration;
                // Reads duration as HH:MM:SS: "00:01:30" becomes "000130", giving 0 h, 1 m and 30
                // s, so 90 seconds; with remain_sec 30 the countdown starts at 30. Fewer than six
                // digits after removing colons makes substring throw.
                duration = duration.replace(":", "");
                int h = Integer.parseInt(duration.substring(0, 2));
                int m = Integer.parseInt(duration.substring(2, 4));
                int s = Integer.parseInt(duration.substring(4, 6));
                int totalSeconds = h * 3600 + m * 60 + s;
                totalSeconds = Math.min(totalSeconds, adContent.rewardInfo.remain_sec);
                remainSeconds = totalSeconds;
            } else {
                remainSeconds = adContent.rewardInfo.remain_sec;
            }
            // The first run shows the starting value at once.
            handler.post(countDownTask);
        }
    }

    public final Runnable countDownTask = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            // Each tick schedules the next one before showing and decrementing. Starting from 3,
            // it shows 3, 2 and 1 a second apart, and the run a second after 1 finishes.
            if (remainSeconds > 0) {
                handler.postDelayed(this, 1000);
                countDownText.setText(remainSeconds + " seconds Remaining");
                remainSeconds -= 1;
            } else if (counting) {
                // Cleared here so the finish steps run only once, even if the task is posted again
                // at zero.
                counting = false;
                finished = true;
                grantReward();
                countDownText.setVisibility(GONE);
            }
        }
    };

    public final void loadMoreApp() {
        // rootClicked comes from onClick, adShown from onShow, and moreAppLoaded stops a second
        // resume from reloading.
        if (!rootClicked || !adShown || moreAppLoaded) {
            return;
        }
        // Set before the request starts and never cleared, so a failed load is not retried.
        moreAppLoaded = true;
        Map<String, String> params = new HashMap<>();
        // A null category is sent as an empty string.
        params.put("refer_cate", adContent.appCategory != null ? adContent.appCategory : "");
        params.put("unitid", adContent.moreAppTagId);
        new MoreAppLoader(getContext(), adContent.moreAppTagId, adContent.adType).load(params, list -> onMoreAppLoaded(list));
    }

    /**
     * The loaded list is shown in the more-app view. The description is hidden only when a rating
     * bar was bound, which happens only for "vast" ads with a score view.
     */
    private void onMoreAppLoaded(List list) {
        moreAppView.recyclerView.setAdapter(new MoreAppAdapter(getContext(), list));
        if (ratingBar != null) {
            descText.setVisibility(GONE);
        }
    }

    /**
     * Notifies the listener and finishes the hosting activity (getContext() must be an Activity),
     * then stops the player if VAST views were bound.
     */
    public final void closeAd() {
        if (adListener != null) {
            adListener.onAdClose();
        }
        ((Activity) getContext()).finish();
        if (mediaView != null && mediaView.getMediaView() != null) {
            mediaView.getMediaView().stop();
        }
    }
}
