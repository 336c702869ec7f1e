/*
 * Receives a bid outcome; on a failure, LoadCallback reports a price of 0.
 */
package com.torrono.sdk.listener;

public interface BidListener {
     void onBidResult(boolean success,float price);
}
