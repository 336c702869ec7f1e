/*
 * Receives a response as a string on success, or an error message on failure.
 */
package com.torrono.sdk.listener;

public interface ResponseListener {
    void onSuccess(String result);
    void onError(String msg);
}
