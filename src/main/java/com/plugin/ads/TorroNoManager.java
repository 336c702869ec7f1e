/*
 * Manages a single interactive ad view from a second ad SDK, held in a singleton. init stores the
 * activity and starts the SDK, setting isInit on success. The first showAdView call posts view
 * creation to the UI thread. There the view gets the given pixel size and gravity, is attached to
 * the activity's frame layout and starts loading with a shared listener that only logs. Later
 * calls just make the view visible and resize it, and hideAdView and showOtherLayerAds hide or
 * reposition it, each posting its change to the UI thread.
 */
package com.plugin.ads;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.torrono.sdk.TorroNoSdk;
import com.torrono.sdk.listener.SuccessCallback;
import com.torrono.sdk.listener.InteractiveAdListener;
import com.torrono.sdk.ui.view.InteractiveAdView;

import org.cocos2dx.javascript.AppActivity;

public class TorroNoManager {

    private String tag = "TorronoMgr";
    private boolean isInit = false;
    private static TorroNoManager instance;

    public static TorroNoManager getInstance() {
        if (instance == null) {
            instance = new TorroNoManager();
        }
        return instance;
    }

    private AppActivity activity = null;
    /**
     * Created lazily by createAdView; until the first show it is null, and hideAdView and
     * showOtherLayerAds do nothing.
     */
    private InteractiveAdView flAdSDKView = null;

    /**
     * Must run on the UI thread because it adds a view. width and height are in pixels.
     */
    public void createAdView(int width, int height, int gravity) {
        Log.i(tag, "createAdView");
        flAdSDKView = new InteractiveAdView(activity);
        flAdSDKView.setLayoutParams(new FrameLayout.LayoutParams(width, height, gravity));
        activity.getFrameLayout().addView(flAdSDKView);
        flAdSDKView.setAdUnitId("YOUR_TORRONO_AD_UNIT_ID");
        flAdSDKView.setCacheTime(10*1000);
        flAdSDKView.setAdListener(adListener);
        // The unit id, cache time and listener are all set before bindAndLoad, the call that
        // starts the load whose results the listener receives.
        flAdSDKView.bindAndLoad();
    }
    public void hideAdView(){
        if (flAdSDKView != null) {
            Log.i(tag, "FlatAdSDKView.hide");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TorroNoManager.getInstance().flAdSDKView.setVisibility(View.GONE);
                }
            });
        }
    }
    public void init(AppActivity activity) {
        this.activity = activity;
        TorroNoSdk.init(activity.getApplication(), "YOUR_TORRONO_APP_ID", "YOUR_TORRONO_TOKEN", new SuccessCallback() {
            @Override
            public void onFailure(int code, String message) {
                Log.i(tag, "FlatAdSDKinitializeonFailure");
            }
            @Override
            public void onSuccess() {
                Log.i(tag, "FlatAdSDKinitializeonSuccess");
                TorroNoManager.getInstance().isInit = true;
            }
        });
    }
    /**
     * Width and height go straight into the layout params, so they are pixels, unlike the dp
     * values taken by the other manager's showAd.
     */
    public void showAdView( final int width, final int height, final int gravity) {
        Log.i(tag,String.format("show, x=%d, y= %d, g= %d", width, height, gravity));
        if (flAdSDKView != null) {
            Log.i(tag, "FlatAdSDKView.GONE");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TorroNoManager.getInstance().flAdSDKView.setVisibility(View.VISIBLE);
                    TorroNoManager.getInstance().flAdSDKView.setLayoutParams(new FrameLayout.LayoutParams(width, height, gravity));
                }
            });
        }
        else
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because two show calls made before the view
                    // existed would both post this runnable; only the first may create and add a
                    // view.
                    if (TorroNoManager.getInstance().flAdSDKView == null) {
                        TorroNoManager.getInstance().createAdView(width,height,gravity);
                    }
                }
            });
        }
    }

    public void  showOtherLayerAds() {
        if (flAdSDKView != null) {
            Log.i(tag, "showOtherLayerAds.GONE");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TorroNoManager.getInstance().flAdSDKView.setVisibility(View.VISIBLE);
                    // Uses a fixed 200 by 200 pixel box pinned to the bottom-left corner,
                    // replacing the size and gravity that showAdView last set.
                    TorroNoManager.getInstance().flAdSDKView.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.LEFT | Gravity.BOTTOM));
                }
            });
        }
    }

   /**
    * Attached to the view made in createAdView; every callback only logs, so a load or render
    * failure starts no retry.
    */
   InteractiveAdListener adListener = new InteractiveAdListener() {
        @Override public void onRenderFail(int code, String message) {
            Log.i(tag, "onRenderFail:" + message);

        }
        @Override public void onAdClick() {
            Log.i(tag, "onAdClick");

        }
        @Override public void onRenderSuccess() {
            Log.i(tag, "onRenderSuccess");
        }
        @Override public void onAdLoadFail(int code, String message) {
            Log.i(tag, "onAdLoadFail:" + message);

        }
        @Override public void onAdLoadSuccess() {
            Log.i(tag, "onAdLoadSuc");

        }
        @Override public void onAdClose() {
            Log.i(tag, "onAdClose");
        }
    };

}
