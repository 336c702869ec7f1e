// Stand-in for the Maticoo SDK's MaticooAds: init (result on the main looper) and the activity's
// pause/resume, which pause and resume the SDK's ads.
package com.maticoo.sdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.maticoo.sdk.InitConfiguration;
import com.maticoo.sdk.utils.error.InternalError;

public class MaticooAds {
    /** Set only by tests: init fails. */
    public static boolean failInit;
    /** The activity the SDK's ads run in while it is resumed; null while paused. */
    public static Activity resumedActivity;

    public static void init(Activity activity, final InitConfiguration config, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failInit || TextUtils.isEmpty(config.getAppKey())) {
                    callback.onError(new InternalError("init failed: app key " + config.getAppKey()));
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    public static void onPause(Activity activity) {
        resumedActivity = null;
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }
}
