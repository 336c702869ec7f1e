/*
 * Rewarded loader base with a static map from unit id to listener, which RewardedActivity reads
 * and then clears on close.
 */
package com.torrono.sdk.cache;

import com.torrono.sdk.listener.AdListener;

import java.util.HashMap;
import java.util.Map;

public abstract class RewardedCache extends AdLoader {

    protected RewardedCache() {
        super(null, null);
    }

    public static final Map<String, AdListener> listeners = new HashMap<>();
}
