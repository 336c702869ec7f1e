/*
 * Bundles one interactive ad view with a start time, which the constructor zeroes, and public
 * flags for completion, visibility, clicks and page loading, all starting false.
 */
package ad.view;

import com.torrono.sdk.ui.view.InteractiveAdView;

import core.ads.internal.common.web.listener.WebLoadListener;

public class AdViewState implements WebLoadListener {
    public final InteractiveAdView adView;
    public long startTime;

    public boolean completed;
    public boolean visible;
    public boolean clicked;
    public boolean pageStarted;
    public boolean pageFinished;
    public boolean loadFailed;
    public AdViewState(InteractiveAdView adView) {
        this.adView = adView;

        this.startTime = 0;

    }

}
