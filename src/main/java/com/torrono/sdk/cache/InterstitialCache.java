/*
 * Interstitial loader base with a static map from unit id to listener, which the interstitial
 * activities read and then clear.
 */
package com.torrono.sdk.cache;

import com.torrono.sdk.listener.AdListener;

import java.util.HashMap;
import java.util.Map;

public abstract class InterstitialCache extends AdLoader {

    protected InterstitialCache() {
        super(null,null);
    }

    public static Map<String, AdListener> listeners = new HashMap<>();
}
