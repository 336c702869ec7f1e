/*
 * Holds the event-name strings for interstitial, rewarded, native and banner ads, covering
 * request, show, finish, load and failure steps, as public static fields that any class can read
 * by name.
 */
package com.plugin;

public class AdEvents
{
    public static String interstitialRequest = "Ad_Interstitial_Request";
    public static String interstitialShow = "Ad_Interstitial_Show";

    public static String rewardRequest = "Ad_Reward_Request";
    public static String rewardShow = "Ad_Reward_Show";
    public static String rewardFinish = "Ad_Reward_Finish";
    public static String rewardLoaded = "Ad_Reward_loaded";

    public static String nativeShow = "Ad_native_show";
    public static String nativeLoadFailed = "Ad_native_loadfailed";
    public static String nativeShowFailed = "Ad_native_showfailed";

    public static String bannerShow = "Ad_Banner_show";
    public static String bannerLoadFailed = "Ad_Banner_loadfailed";
    public static String bannerShowFailed = "Ad_Banner_showfailed";

}
