/*
 * ResponseCall calls these on the main thread; onError gets the exception that ended the post.
 */
package com.torrono.sdk.response;

/** The text reply of a post, or why it failed. */
public interface StringCallbackListener {
    void onSuccess(String result);

    void onError(Exception e);
}
