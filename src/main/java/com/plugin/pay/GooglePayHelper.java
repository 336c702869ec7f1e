/*
 * Holds one lazily created shared instance with a private callback field. release and notifyResult
 * throw NullPointerException when that callback is set, and otherwise do nothing.
 */
package com.plugin.pay;

import android.app.Activity;

public class GooglePayHelper {

    private final String tag = "GooglePay";

    private GooglePayCallback callback;

    private Activity activity = null;

    private boolean connected = false;

    public static GooglePayHelper getInstance()
    {
        if( instance == null ) {
            instance = new GooglePayHelper();
        }
        return instance;
    }
    private static GooglePayHelper instance = null;

    public GooglePayHelper() {
    }

    public void release() {
        if(callback != null) {
            // the callback class has no behaviour, so a set callback is an error
            throw new NullPointerException();
        }
    }

    /**
     * isOk, payId and message are never read; the throw below is the only effect.
     */
    public void notifyResult( boolean isOk, String payId, String message ) {
        if( callback != null ) {
            throw new NullPointerException();
        }
    }
}
