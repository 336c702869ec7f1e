/*
 * A bidder seat and its group, with the bids read from the JSON "bid" array.
 */
package com.torrono.sdk.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdSeat<T> {
    public String seat;
    public int group;
    @SerializedName(value = "bid")
    public List<AdBidResult<T>> adBidResults;
}
