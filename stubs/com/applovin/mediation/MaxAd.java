// Stand-in for AppLovin MAX's MaxAd: one loaded ad of a unit.
package com.applovin.mediation;

import java.util.UUID;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String creativeId = UUID.randomUUID().toString();

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public double getRevenue() {
        // No auction runs here, so no ad earns anything.
        return 0;
    }

    public String getPlacement() {
        return null;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Always "AppLovin" in this stub; in MAX it names the network that served the ad.
     */
    public String getNetworkName() {
        return "AppLovin";
    }

    public String getCreativeId() {
        return creativeId;
    }
}
