/*
 * Ad callbacks plus video-start, video-end and reward-earned events.
 */
package com.torrono.sdk.listener;

public interface RewardedListener extends AdListener {

    void onVideoStart();

    void onVideoEnd();

    void onRewardEarned();


}
