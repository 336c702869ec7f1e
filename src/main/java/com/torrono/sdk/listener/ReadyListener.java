/*
 * A single no-argument callback, onReady, that signals readiness to its caller.
 */
package com.torrono.sdk.listener;

public interface ReadyListener {
    void onReady();
}
