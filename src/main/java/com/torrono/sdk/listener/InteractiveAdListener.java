/*
 * InteractiveAdView fires these callbacks: load results of its request, render results once the ad
 * shows or fails, clicks, and onAdClose on every detach.
 */
package com.torrono.sdk.listener;

/**
 * Callbacks of the interactive ad view (InteractiveAdView).
 */
public interface InteractiveAdListener {
    /** The ad could not be shown. */
    void onRenderFail(int code, String message);

    /** The ad was clicked. */
    void onAdClick();

    /** The ad is shown. */
    void onRenderSuccess();

    /** The ad request failed. */
    void onAdLoadFail(int code, String message);

    /** The ad request succeeded. */
    void onAdLoadSuccess();

    void onAdClose();
}
