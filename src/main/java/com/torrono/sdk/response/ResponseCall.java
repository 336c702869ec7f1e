/*
 * Moves a request's outcome onto the main thread so listeners can touch views. When listener is
 * null, the results are simply discarded.
 */
package com.torrono.sdk.response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Hands a post's result to its listener on the main thread. */
public class ResponseCall<T> {
    /**
     * The handler is bound to the main looper whatever thread creates this object, so callbacks
     * always run on the UI thread.
     */
    private final Handler handler;
    private final StringCallbackListener listener;

    public ResponseCall(Context context, StringCallbackListener listener) {
        this.handler = new Handler(Looper.getMainLooper());
        this.listener = listener;
    }

    public void doSuccess(final StringBuffer response) {
        if (listener != null) {
            // toString runs when the post executes on the main thread, so the listener gets the
            // buffer's content as it is at that moment.
            handler.post(() -> listener.onSuccess(response.toString()));
        }
    }

    public void doFail(final Exception e) {
        if (listener != null) {
            handler.post(() -> listener.onError(e));
        }
    }
}
