/*
 * A plain holder for the list of ads that one request returns.
 */
package com.torrono.sdk.response;

import java.util.List;

/** The ads_info reply. */
public class AdResponse {
    public List<AdContent> ads;
}
