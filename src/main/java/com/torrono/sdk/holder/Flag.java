package com.torrono.sdk.holder;

/**
 * A mutable boolean box. The field and its accessors share one value.
 */
public class Flag {
    public boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
