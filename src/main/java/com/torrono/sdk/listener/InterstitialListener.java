/*
 * Ad callbacks plus interstitial playback-start and playback-error events.
 */
package com.torrono.sdk.listener;

public interface InterstitialListener extends AdListener {
    void  onPlayStart();
    void  onPlayError(int code, String message);
}
