/*
 * Runs SdkInitializer.initialize on process start, then registers its LifecycleCallbacks for every
 * activity's lifecycle events.
 */
package com.plugin;

import android.app.Application;

import com.plugin.ads.SdkInitializer;

public class GlobalApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SdkInitializer.initialize(this);
        registerActivityLifecycleCallbacks(new  SdkInitializer.LifecycleCallbacks());

    }
}
