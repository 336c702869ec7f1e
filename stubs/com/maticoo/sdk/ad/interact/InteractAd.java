// Stand-in for the Maticoo SDK's InteractAd: loads the placement's entrance view and hands it
// over on the main looper; a click on the entrance reports the click.
package com.maticoo.sdk.ad.interact;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.maticoo.sdk.ad.utils.error.Error;

public class InteractAd {
    /** Set only by tests: loads fail. */
    public static boolean failLoads;

    private final Activity activity;
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InteractAdListener listener;
    private boolean destroyed;

    public InteractAd(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    public void setAdListener(InteractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (failLoads) {
                    listener.onInteractAdFailed(placementId, new Error("no fill"));
                    return;
                }
                ImageView entrance = new ImageView(activity);
                entrance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onInteractAdEntranceClick(placementId);
                    }
                });
                listener.onInteractAdReady(placementId, entrance);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
