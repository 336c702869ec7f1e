/*
 * A single process-wide static HashMap keyed by reqId; an entry stays until some caller removes
 * it.
 */
package sdk.ads.core.store;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * The loaded image of each interstitial and rewarded ad, by reqId; the screens blur it into the
 * media background and drop it when they close.
 */
public class AdCache {
    public static final Map<String, Drawable> drawables = new HashMap<>();
}
