// Stand-in for AppLovin MAX's AppLovinSdkConfiguration: what the SDK was initialized with.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String mediationProvider;

    AppLovinSdkConfiguration(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }
}
