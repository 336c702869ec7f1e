/*
 * Wraps an interactive ad SDK in a lazily created singleton. init stores the activity and starts
 * the SDK with the app key; on success it sets sdkReady, builds the ad with its listener and
 * starts the first load. The listener keeps the view the SDK hands back when ready, and after each
 * failure it schedules another load with a growing delay. showAd and hideAd act only once sdkReady
 * is set and a view has arrived: they move to the UI thread, then size and show or hide the view,
 * attaching it to the activity's frame layout the first time. onPause and onResume forward
 * lifecycle events to the SDK once it is ready, and destroyAd releases the ad.
 */
package com.plugin.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.torrono.sdk.ui.view.InteractiveAdView;
import com.maticoo.sdk.InitConfiguration;
import com.maticoo.sdk.ad.interact.InteractAd;
import com.maticoo.sdk.ad.interact.InteractAdListener;
import com.maticoo.sdk.core.InitCallback;
import com.maticoo.sdk.core.MaticooAds;
import com.plugin.util.DensityUtils;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;

public class MaticooAdManager {

    /**
     * Created on the first getInstance call and kept afterwards; showAd's UI-thread runnable reads
     * the view back through it.
     */
    private static MaticooAdManager instance;

    public static MaticooAdManager getInstance() {
        if (instance == null) {
            instance = new MaticooAdManager();
        }
        return instance;
    }

    private String tag = "YMBMgr";
    /**
     * Set only in the init success callback; while it is false, every public method except init
     * and destroyAd returns at once.
     */
    private boolean sdkReady = false;
    private AppActivity activity = null;
    private InteractiveAdView flAdSDKView = null;
    private void log(String message){
        Log.i(tag , message);
    }

    String appKey = "YOUR_MATICOO_APP_KEY";
    String unitId = "YOUR_MATICOO_UNIT_ID";
    InteractAd interactAd = null;
    /**
     * Null until onInteractAdReady delivers the ad view; showAd and hideAd do nothing while it is
     * null.
     */
    View interactView = null;

    /**
     * Creates the ad and its listener but does not start a load, so the caller must call loadAd
     * afterwards, as the init success callback does. The retry runnable reads interactAd when it
     * fires, so it reloads whichever ad the field holds at that moment.
     */
    public void loadInteractAd() {
        if (!sdkReady) {
            return;
        }
        interactAd = new InteractAd(activity, unitId);
        interactAd.setAdListener(new InteractAdListener() {
            @Override
            public void onInteractAdFullScreenOpened(String placementId) {
                log("onInteractAdFullScreenOpened");
            }

            @Override
            public void onInteractAdFullScreenOpenFailed(String placementId, com.maticoo.sdk.ad.utils.error.Error error) {
                log("onInteractAdFullScreenOpenFailed,"+error.getMessage());
            }

            @Override
            public void onInteractAdFullScreenClose(String placementId) {
                log("onInteractAdFullScreenClose");
            }

            @Override
            public void onInteractAdEntranceClick(String placementId) {
                log("onInteractAdEntranceClick");
            }

            @Override
            public void onInteractAdEntranceShowFailed(String placementId, com.maticoo.sdk.ad.utils.error.Error error) {
                log("onInteractAdEntranceShowFailed,"+error.getMessage());
            }

            @Override
            public void onInteractAdEntranceShowed(String placementId) {
                log("onInteractAdEntranceShowed");
            }

            @Override
            public void onInteractAdReady(String placementId, View view) {
                interactView = view;
                log("onInteractAdReady");
            }

            @Override
            public void onInteractAdFailed(String placementId, com.maticoo.sdk.ad.utils.error.Error error) {
                log("onInteractAdFailed,"+error.getMessage());
                failCount++;
                // retry with exponential backoff, capped at 16 seconds
                long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(4, failCount)));
                // The no-argument Handler binds to the looper of the thread running this callback,
                // so the reload runs on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interactAd.loadAd();
                    }
                }, delay);
            }
        });
    }
    /**
     * The shown code only increments it, and it drives the backoff exponent above.
     */
    int failCount = 0;

    public void hideAd() {
        log("hide");
        if (!sdkReady) {
            return;
        }
        if (interactView != null) {
            // Views may only be changed on the UI thread, so the visibility change is posted
            // there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactView.setVisibility(View.GONE);
                }
            });
        }
    }

    public void init(AppActivity activity) {
        this.activity = activity;
        InitConfiguration initConfig = new InitConfiguration.Builder()
                .appKey(appKey)
                .logEnable(true)
                .build();

        // Initialization is asynchronous: until onSuccess runs, sdkReady stays false and show,
        // hide and lifecycle calls are ignored.
        MaticooAds.init(activity, initConfig, new InitCallback() {
            @Override
            public void onSuccess() {
                sdkReady = true;
                log("init successful");
                loadInteractAd();
                // loadInteractAd has just created interactAd, so it is non-null here; the load
                // result comes back through the listener.
                interactAd.loadAd();
            }

            @Override
            public void onError(com.maticoo.sdk.utils.error.InternalError internalError) {
                log("init failed:" + internalError.getErrorMessage());
            }
        });
    }

    /**
     * Releases the ad if one was created, whether or not the SDK is ready.
     */
    public void destroyAd() {
        if (interactAd != null) {
            interactAd.destroy();
        }
    }

    public void onPause(Activity activity) {
        if (!sdkReady) {
            return;
        }
        MaticooAds.onPause(activity);
    }

    public void onResume(Activity activity) {
        if (!sdkReady) {
            return;
        }
        MaticooAds.onResume(activity);
    }

    /**
     * width and height are in dp, converted to pixels by DensityUtils.dpToPx.
     */
    public void showAd(final int width, final int height, final int gravity) {
        log("show");
        if (!sdkReady) {
            return;
        }
        if (interactView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MaticooAdManager.getInstance().interactView.setVisibility(View.VISIBLE);
                    MaticooAdManager.getInstance().interactView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(width), DensityUtils.dpToPx(height), gravity));
                    // Size and gravity are reapplied on every call, but the view is added only
                    // once, because adding a view that already has a parent throws
                    // IllegalStateException.
                    if (MaticooAdManager.getInstance().interactView.getParent() != null) {
                        return;
                    }
                    activity.getFrameLayout().addView(interactView);
                }
            });
        }
    }

}
