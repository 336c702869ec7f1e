/*
 * initialize passes the Application to DensityUtils, logs device info, and gives
 * AttributionTracker the context before starting it with an app id. Once registered on the
 * Application, LifecycleCallbacks forwards every activity's resume and pause to MaticooAdManager
 * and ignores the other lifecycle events.
 */
package com.plugin.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.plugin.analytics.AttributionTracker;
import com.plugin.device.DeviceIdUtil;
import com.plugin.util.DensityUtils;

/**
 * What is set once per process, before any activity is created.
 */
public class SdkInitializer {
    public static void initialize(Application application) {
        DensityUtils.setAppContext(application);
        DeviceIdUtil.printDeviceInfo(application);
        // The tracker gets its context before startTracker is called.
        AttributionTracker.getInstance().setContext(application);
        AttributionTracker.getInstance().startTracker("YOUR_KOCHAVA_APP_GUID");
    }

    /** Forwards the activities' resume and pause to the Maticoo ads. */
    public static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // Runs for every activity in the app, not only ad screens.
            MaticooAdManager.getInstance().onResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MaticooAdManager.getInstance().onPause(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
