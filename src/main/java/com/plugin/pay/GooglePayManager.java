package com.plugin.pay;

import android.app.Activity;

public class GooglePayManager {

    private static GooglePayManager instance;

    /**
     * Lazily created singleton with no synchronization.
     */
    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    private final String tag = "GooglePay";
    /**
     * Never assigned in this class, so resetHelper and handleResult return without doing anything.
     */
    private PayHelper helper = null;

    private Activity activity = null;
    private boolean initialized = false;

    public void resetHelper() {
        // PayHelper exposes no operations in this build
        if (helper != null) {
            throw null;
        }
    }

    public void handleResult(boolean success, String productId, String receipt) {
        // PayHelper exposes no operations in this build
        if (helper != null) {
            throw null;
        }
    }

    public void queryPurchases() {
        // PayHelper exposes no operations in this build
        if (helper != null) {
            throw null;
        }
    }

}
