// Stand-in for AppLovin MAX's AppLovinPrivacySettings: holds the privacy flag the app sets.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean ageRestrictedUser;

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        // The flag is only stored and nothing here reads it, unlike the SDK, whose ad requests use
        // it.
        ageRestrictedUser = isAgeRestrictedUser;
    }
}
