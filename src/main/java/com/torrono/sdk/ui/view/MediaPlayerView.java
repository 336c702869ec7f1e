/*
 * Plays one ad's video and reports its progress. loadAd resets the reqId's entries in
 * AdVideoView's static maps, wires the player callbacks and starts playback. onPrepared hides the
 * cover image and sends the start tracker, then progressTask polls every 500 ms, storing the
 * position and sending passed quartile trackers. onComplete or onError stops the polling and shows
 * the image again. eventsSent is the shared cursor into EVENTS and the Video tracker lists, so
 * events go out in order without gaps.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrono.sdk.listener.RewardedListener;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.Video;

import ad.view.AdVideoView;
import app.ad.net.AdEventLogger;
import app.ad.net.TrackerReporter;
import app.listener.Listener;

import java.util.List;

/**
 * An ad's media: its centre image, or its video played from the proxied URL over that image.
 * Sends the video's start, quartile and complete trackers and logs them, and keeps the play state
 * in AdVideoView's maps by reqId.
 */
public class MediaPlayerView extends FrameLayout {

    /**
     * Told that the video started (onVideoStart), completed (onShow) or cannot play (onMediaError,
     * then onClose).
     */
    public interface AdStateListener extends Listener {
        default void onMediaError(int code, String message) {
        }
    }

    /**
     * Index i names the event for tracker list i in sendEvent: 0 is start, 1 to 3 are the
     * quartiles and 4 is complete.
     */
    private static final String[] EVENTS = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"};

    public final AdVideoView videoView;
    public final ImageView centerImage;
    /**
     * progressTask runs on this main-looper handler, so position polling and tracker sending
     * happen on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public AdStateListener stateListener;
    public Listener nullNetworkListener;
    public RewardedListener rewardedListener;
    public AdContent adContent;
    /**
     * Passed to every AdEventLogger call to tag the logs.
     */
    public String creativeType;
    /**
     * Applied in onPrepared as zero volume on both channels.
     */
    public boolean mute;
    /** events of EVENTS sent so far */
    public int eventsSent;

    public MediaPlayerView(Context context) {
        super(context);
        videoView = new AdVideoView(context, null);
        centerImage = new ImageView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // centerImage is added after videoView, so it draws on top and covers the video until it
        // is hidden.
        addView(centerImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getCenterImage() {
        return centerImage;
    }

    public void showImage(AdContent content) {
        adContent = content;
        // Image-only mode: no player starts and no trackers are sent.
        videoView.setVisibility(GONE);
        centerImage.setVisibility(VISIBLE);
    }

    public void setAdSateListener(AdStateListener listener) {
        stateListener = listener;
    }

    public void setNullNetwork(Listener listener) {
        nullNetworkListener = listener;
        // The method reference binds this listener now, so later changes to nullNetworkListener do
        // not change what the player calls. A null listener throws NullPointerException here.
        videoView.setNullNetworkListener(listener::onClose);
    }

    public void setRewardedAdCallback(RewardedListener listener) {
        rewardedListener = listener;
    }

    /**
     * Plays content.proxyUrl (see BaseAdView.resolveProxyUrl) once the surface exists; the centre
     * image stays in front until the video starts. The player starts it once prepared.
     */
    public void loadAd(AdContent content, String creativeType, boolean mute, String activityName) {
        adContent = content;
        this.creativeType = creativeType;
        this.mute = mute;
        // The reset comes first, so even an empty-URL failure leaves reqId marked unplayed at
        // position 0.
        AdVideoView.getIsPlayedMap().put(content.reqId, false);
        AdVideoView.getCurrentPositionMap().put(content.reqId, 0);
        // With no URL, onError logs and notifies the listeners, and no playback starts.
        if (TextUtils.isEmpty(content.proxyUrl)) {
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, "Video url empty");
            return;
        }
        videoView.setOnPreparedListener(this::onPrepared);
        videoView.setOnCompletionListener(mp -> onComplete());
        videoView.setOnErrorListener((mp, what, extra) -> {
            onError(what, "Video play error " + what + "," + extra);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        videoView.setVideoPath(content.proxyUrl);
        videoView.start();
    }

    public void stop() {
        // Stops polling and releases the player; trackers not yet sent stay unsent, and no
        // listener is told.
        handler.removeCallbacks(progressTask);
        videoView.releasePlayer(true);
    }

    private void onPrepared(MediaPlayer mp) {
        if (mute) {
            mp.setVolume(0f, 0f);
        }
        centerImage.setVisibility(GONE);
        // On a fresh view eventsSent is 0 here, so this sends start.
        sendEvent();
        if (rewardedListener != null) {
            rewardedListener.onVideoStart();
        }
        if (stateListener != null) {
            stateListener.onVideoStart();
        }
        // The first poll runs 500 ms after playback begins.
        handler.postDelayed(progressTask, 500);
    }

    private void onComplete() {
        handler.removeCallbacks(progressTask);
        AdVideoView.getIsPlayedMap().put(adContent.reqId, true);
        // Sends whatever events are still pending. Example: a clip where polling reached only
        // firstQuartile (eventsSent 2) sends midpoint, thirdQuartile and complete here.
        while (eventsSent < EVENTS.length) {
            sendEvent();
        }
        centerImage.setVisibility(VISIBLE);
        if (rewardedListener != null) {
            rewardedListener.onVideoEnd();
        }
        if (stateListener != null) {
            stateListener.onShow();
        }
    }

    private void onError(int code, String message) {
        handler.removeCallbacks(progressTask);
        AdEventLogger.logVideoPlayFail(adContent, getContext(), creativeType);
        centerImage.setVisibility(VISIBLE);
        if (rewardedListener != null) {
            rewardedListener.onAdError(code, message);
        }
        if (stateListener != null) {
            stateListener.onMediaError(code, message);
            // onClose follows onMediaError at once, so the listener closes the ad after hearing
            // the error.
            stateListener.onClose();
        }
    }

    private void sendEvent() {
        Video video = adContent.video;
        // The array follows the order of EVENTS, so one index picks both the tracker list and the
        // event name. adContent.video must be non-null.
        List<String>[] trackers = new List[]{video.imp_trackers, video.imp2_trackers, video.imp5_trackers, video.imp7_trackers, video.impf_trackers};
        TrackerReporter.reportImpressions(trackers[eventsSent]);
        AdEventLogger.logVideoAction(adContent, EVENTS[eventsSent], getContext(), creativeType);
        eventsSent++;
    }

    /**
     * Every half second: the position in seconds for the click log, and the quartile trackers
     * that were passed.
     */
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int position = videoView.getCurrentPosition();
            int duration = videoView.getDuration();
            // The position is stored in whole seconds: 12700 ms becomes 12.
            AdVideoView.getCurrentPositionMap().put(adContent.reqId, position / 1000);
            // Sends every event passed since the last poll: event k goes once position ≥
            // duration·k/4. Example: with a duration of 20000, firstQuartile goes at 5000,
            // midpoint at 10000 and thirdQuartile at 15000. duration > 0 skips polls before the
            // length is known, and stopping at 4 leaves complete to onComplete.
            while (duration > 0 && eventsSent < 4 && position * 4L >= (long) duration * eventsSent) {
                sendEvent();
            }
            // The task reschedules itself until onComplete, onError or stop removes it.
            handler.postDelayed(this, 500);
        }
    };
}
