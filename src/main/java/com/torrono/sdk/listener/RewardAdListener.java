/*
 * Ad callbacks plus a playback-error event and an end-of-playback event.
 */
package com.torrono.sdk.listener;

public interface RewardAdListener extends AdListener {

    void onPlayError(int code,String msg);

    void onPlayEnd();

}
