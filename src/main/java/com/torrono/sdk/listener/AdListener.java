/*
 * Common ad callbacks: an error with code and message, a click, a show and a close.
 */
package com.torrono.sdk.listener;

public interface AdListener {

    void onAdError(int code,String message);

    void onAdClicked();

    void onAdShown();

    void onAdClose();

}
