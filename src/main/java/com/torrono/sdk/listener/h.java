package com.torrono.sdk.listener;

/**
 * Callbacks of the interactive ad view (InteractiveAdView).
 */
public interface h {
    /** The ad could not be shown. */
    void a(int code, String message);

    /** The ad was clicked. */
    void d();

    /** The ad is shown. */
    void e();

    /** The ad request failed. */
    void f(int code, String message);

    /** The ad request succeeded. */
    void g();

    void onAdClose();
}
