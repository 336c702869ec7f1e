/*
 * Reports either a loaded AdContent or a failure code with its message.
 */
package com.torrono.sdk.listener;

import com.torrono.sdk.response.AdContent;

public interface LoadListener {
    void onAdLoaded(AdContent data);

    void onAdFailed(int code, String message);
}
