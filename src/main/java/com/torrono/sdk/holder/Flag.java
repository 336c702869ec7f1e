package com.torrono.sdk.holder;

/**
 * A mutable boolean box. The field and its accessors share one value.
 */
public class Flag {
    public boolean enabled;
    /** The ad server's address; RequestParams reads it once, so set it before the SDK's first request. */
    public static String sessionUrl;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
