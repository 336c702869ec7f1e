/*
 * Either method reports how initialisation ended; onFailure carries a code and a message.
 */
package com.torrono.sdk.listener;

/** The outcome of TorroNoSdk.init. */
public interface SuccessCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
