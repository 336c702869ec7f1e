/*
 * Plays one video URI through a MediaPlayer shown on this surface, tracking the player's current
 * state and the caller's requested target state. openVideo builds a player only once a URI and a
 * surface holder both exist, wires internal listeners that update the states and forward to
 * optional caller listeners, and prepares asynchronously; start plays at once or just records the
 * request for the prepared listener. Surface callbacks drive the rest: surfaceDestroyed detaches,
 * saves the position and pauses, surfaceCreated reattaches or rebuilds the player, and
 * surfaceChanged seeks back and resumes. onMeasure fits the view to the video's aspect ratio.
 */
package ad.view;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import app.ad.net.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AdVideoView extends SurfaceView {
    /**
     * Cleared whenever releasePlayer drops a player, and in the finally block of each openVideo
     * attempt that gets past its URI and surface check.
     */
    public final Vector<Pair<InputStream, MediaFormat>> tracks = new Vector<>();
    /** By reqId: whether the ad's video played to its end, and its position in seconds. */
    private static final Map<String, Boolean> isPlayedMap = new HashMap<>();
    private static final Map<String, Integer> currentPositionMap = new HashMap<>();

    /**
     * Returns the shared static map itself, so entries written through it are seen by every view
     * instance and outlive any one view.
     */
    public static Map<String, Boolean> getIsPlayedMap() {
        return isPlayedMap;
    }

    public static Map<String, Integer> getCurrentPositionMap() {
        return currentPositionMap;
    }
    /**
     * Notified with the new player after the video is reopened
     */
    public interface PlayerReadyListener {
        void onPlayerReady(MediaPlayer mp);
    }

    /**
     * Listener for no network status
     */
    public interface NullNetworkListener {
        void onNoNetwork();
    }

    /**
     * Player states; isInPlaybackState accepts any state but ERROR, IDLE and PREPARING, so
     * PREPARED, PLAYING and PLAYBACK_COMPLETED allow start, seeking and position queries.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    public PlayerReadyListener playerReadyListener;
    public NullNetworkListener nullNetworkListener;

    /**
     * currentState follows the player as callbacks report it, while targetState holds what was
     * asked for; start sets the target to PLAYING even before preparation ends, and the prepared
     * listener and surfaceChanged act on it later.
     */
    public int currentState = STATE_IDLE;
    public int targetState = STATE_IDLE;
    /**
     * Zero means no session yet: openVideo stores the first player's session id here and hands it
     * to each later player, so replacements share one audio session.
     */
    public int audioSessionId;

    public int bufferPercent;
    public SurfaceHolder surfaceHolder = null;

    public Uri videoUri;
    public Map<String, String> headers;

    public MediaPlayer mediaPlayer = null;
    public MediaPlayer.OnCompletionListener completionListener;
    public MediaPlayer.OnPreparedListener preparedListener;
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnInfoListener infoListener;
    /**
     * Millisecond position saved by surfaceDestroyed and reset to 0 by setVideoURI; surfaceChanged
     * seeks here before resuming. Since getCurrentPosition returns 0 outside a playback state, a
     * surface lost during preparation or after an error saves 0.
     */
    public int seekPosition;

    public int videoWidth = 0;
    public int videoHeight = 0;
    public int surfaceWidth;
    public int surfaceHeight;

    /**
     * surfaceLost is true between surfaceDestroyed and the next surfaceCreated, needsReload
     * records an error during that gap, and networkUnavailable records that surfaceCreated found
     * the network type "unknow".
     */
    public boolean surfaceLost = false;
    public boolean needsReload = false;
    public boolean networkUnavailable = false;

    public MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    public MediaPlayer.OnPreparedListener internalPreparedListener;
    public MediaPlayer.OnCompletionListener internalCompletionListener;
    public MediaPlayer.OnInfoListener internalInfoListener;
    public MediaPlayer.OnErrorListener internalErrorListener;
    public MediaPlayer.OnBufferingUpdateListener internalBufferingListener;

    public SurfaceHolder.Callback surfaceCallback;

    {
        videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Reads the size from the player rather than the arguments; a zero dimension is
                // ignored, otherwise the surface buffer is fixed to the video size and
                // requestLayout reruns onMeasure with the new ratio.
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                if (videoWidth != 0 && videoHeight != 0) {
                    getHolder().setFixedSize(videoWidth, videoHeight);
                    requestLayout();
                }
            }
        };
        internalPreparedListener = new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                currentState = STATE_PREPARED;

                if (preparedListener != null)
                    preparedListener.onPrepared(mediaPlayer);
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();

                // Example: a 640x360 video on a 1080x608 surface is not started here; setFixedSize
                // resizes the surface, and the resulting surfaceChanged sees a prepared state with
                // a PLAYING target and starts it. Content with no video size starts here directly.
                if (videoWidth != 0 && videoHeight != 0) {
                    getHolder().setFixedSize(videoWidth, videoHeight);
                    if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
                        if (targetState == STATE_PLAYING)
                            start();
                    }
                } else if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        };
        internalCompletionListener = new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Both states become PLAYBACK_COMPLETED, so a later surfaceChanged does not
                // restart playback by itself, yet position and duration queries still reach the
                // player.
                currentState = STATE_PLAYBACK_COMPLETED;
                targetState = STATE_PLAYBACK_COMPLETED;
                if (completionListener != null) {
                    completionListener.onCompletion(mediaPlayer);
                }
            }
        };
        internalInfoListener = new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
                if (infoListener != null)
                    infoListener.onInfo(mp, arg1, arg2);
                return true;
            }
        };
        internalErrorListener = new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int framework_err,
                                   int impl_err) {
                Log.d("AdVideoView", "Error: " + framework_err + "," + impl_err);
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;

                // surfaceLost is set in surfaceDestroyed. An error while the surface is gone makes
                // surfaceCreated build a new player instead of reattaching the old one.
                if (surfaceLost) {
                    needsReload = true;
                }

                /* If an error handler has been supplied, hand the error to it; the error always counts as handled. */
                if (errorListener != null && framework_err != -38) {
                    if (errorListener.onError(mediaPlayer, framework_err, impl_err)) {
                        return true;
                    }
                }
                // Returning true tells MediaPlayer the error was handled, so it does not go on to
                // call the completion listener.
                return true;
            }
        };
        internalBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        };
        surfaceCallback = new SurfaceHolder.Callback() {
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int w, int h) {
                // The size is stored before the network check so the prepared listener can compare
                // it with the video size.
                surfaceWidth = w;
                surfaceHeight = h;
                if (networkUnavailable) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        if (nullNetworkListener != null)
                            nullNetworkListener.onNoNetwork();
                    }
                    return;
                }
                // Example: a surface destroyed at 12500 ms leaves seekPosition 12500; when the new
                // surface reports its size with the target still PLAYING, the player seeks there
                // and plays on. API 26 and up use SEEK_CLOSEST to land on the exact frame.
                if (isInPlaybackState() && targetState == STATE_PLAYING) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mediaPlayer.seekTo(seekPosition, MediaPlayer.SEEK_CLOSEST);
                    } else {
                        mediaPlayer.seekTo(seekPosition);
                    }
                    // Once prepared, a surface change seeks back to the saved position and plays
                    // on when playing was asked for; while preparing, the prepared listener starts.
                    mediaPlayer.start();
                }
            }

            public void surfaceCreated(SurfaceHolder holder) {
                // The "unknow" type is treated as no network: the caller's error listener is
                // dropped until set again, and the holder is not stored, so openVideo stays
                // blocked until a later surfaceCreated passes this check.
                if (NetworkUtils.getNetworkType(
                        AdVideoView.this.getContext()).equals("unknow")) {
                    errorListener = null;
                    networkUnavailable = true;
                    if (nullNetworkListener != null)
                        nullNetworkListener.onNoNetwork();
                    return;
                }
                surfaceHolder = holder;
                // Online again after a surface made offline: the player is reattached or opened
                // as usual.
                if (networkUnavailable) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    networkUnavailable = false;
                }
                // Three cases: on a first surface the player is null and openVideo builds one; a
                // surface returning without an error reattaches the kept player with setDisplay; a
                // surface returning after an error while it was gone takes the else branch and
                // rebuilds the player.
                if (!surfaceLost || !needsReload) {
                    surfaceLost = false;
                    if (mediaPlayer != null)
                        mediaPlayer.setDisplay(holder);
                    else
                        openVideo();
                } else {
                    // openVideo releases the failed player first; the flags are cleared
                    // afterwards, and only then is playerReadyListener handed the new player,
                    // since the old reference was released.
                    openVideo();
                    surfaceLost = false;
                    needsReload = false;
                    if (playerReadyListener != null)
                        playerReadyListener.onPlayerReady(mediaPlayer);
                }
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                // The holder is cleared first so any openVideo call before the next surfaceCreated
                // returns early; the player is detached from the dead surface before its position
                // is saved and it is paused.
                surfaceHolder = null;
                surfaceLost = true;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                    seekPosition = getCurrentPosition();
                    mediaPlayer.pause();
                }
            }
        };
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(surfaceCallback);

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /**
     * Resets headers and the saved position, then tries openVideo; if no surface exists yet that
     * call returns early, and surfaceCreated opens the video later when no player is held.
     */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        headers = null;
        seekPosition = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Does nothing when no player is held. openVideo passes false so a start requested before a
     * reopen survives; true also drops that request.
     */
    public void releasePlayer(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            tracks.clear();
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    public final boolean isInPlaybackState() {
        return (mediaPlayer != null &&
                currentState != STATE_ERROR &&
                currentState != STATE_IDLE &&
                currentState != STATE_PREPARING);
    }

    /**
     * Returns silently without both a URI and a holder. Listeners are attached before
     * setDataSource and prepareAsync so callbacks of the new player go through the state-keeping
     * wrappers.
     */
    public final void openVideo() {
        if (videoUri == null || surfaceHolder == null) {
            return;
        }

        releasePlayer(false);
        try {
            mediaPlayer = new MediaPlayer();

            if (audioSessionId != 0) {
                mediaPlayer.setAudioSessionId(audioSessionId);
            } else {
                audioSessionId = mediaPlayer.getAudioSessionId();
            }

            mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnInfoListener(internalInfoListener);
            mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
            bufferPercent = 0;
            mediaPlayer.setDataSource(getContext(), videoUri, headers);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (IOException ex) {
            Log.w("AdVideoView", "Unable to open content: " + videoUri, ex);
            // A bad source or URI sets both states to ERROR and runs the internal error listener
            // by hand with MEDIA_ERROR_UNKNOWN and extra 0, so the caller's listener hears of it
            // like a playback error; other exception types propagate.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException ex) {
            Log.w("AdVideoView", "Unable to open content: " + videoUri, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } finally {
            tracks.clear();
        }
    }

    /**
     * Plays at once only in a playback state; the target is set to PLAYING in every case so the
     * prepared listener or surfaceChanged can start playback later.
     */
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return VideoView.class.getName();
    }

    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercent;
        }
        return 0;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {

            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);


            // Both sides fixed: ratios are compared by cross-multiplying and the longer side is
            // cut. Example: a 1280x720 video in 1000x1000 gives 1,280,000 against 720,000, so
            // height becomes 720*1000/1280 = 562 and the view is 1000x562; integer division
            // truncates.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                int specAspectRatio = videoWidth * height;
                int displayAspectRatio = width * videoHeight;
                if (specAspectRatio < displayAspectRatio) {
                    width = videoWidth * height / videoHeight;
                } else if (specAspectRatio > displayAspectRatio) {
                    height = videoHeight * width / videoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                //only the width is fixed, adjust the height to match aspect ratio if possible
                int widthRelatedHeight = videoHeight * width / videoWidth;
                // Example: an exact width of 1080 with a 1280x720 video gives height 607; under an
                // AT_MOST height of 500 the height is capped at 500 and the ratio is not kept.
                height = heightSpecMode == MeasureSpec.AT_MOST
                        && widthRelatedHeight > height ? height : widthRelatedHeight;
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                //only the height is fixed, adjust the width to match aspect ratio if possible
                int heightRelatedWidth = videoWidth * height / videoHeight;
                width = widthSpecMode == MeasureSpec.AT_MOST
                        && heightRelatedWidth > width ? width : heightRelatedWidth;
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                int adjustedWidth = videoWidth;
                int adjustedHeight = videoHeight;
                // The video's own size is shrunk to an AT_MOST height first, then to an AT_MOST
                // width. Example: 1920x1080 within at most 1000x800 becomes 1422x800, then
                // 1000x562.
                if (heightSpecMode == MeasureSpec.AT_MOST
                        && adjustedHeight > height) {
                    //try adjust width first
                    adjustedWidth = height * videoWidth / videoHeight;
                    adjustedHeight = height;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST
                        && adjustedWidth > width) {
                    //try adjust height
                    adjustedWidth = width;
                    adjustedHeight = width * videoHeight / videoWidth;
                }
                width = adjustedWidth;
                height = adjustedHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setNullNetworkListener(NullNetworkListener listener) {
        nullNetworkListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Sets the listener told about the player rebuilt in surfaceCreated.
     */
    public void setPlayerReadyListener(PlayerReadyListener listener) {
        playerReadyListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }
}
