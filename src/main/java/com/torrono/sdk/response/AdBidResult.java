/*
 * One bid from a bid response: its price, its identifiers, and the ad markup from the JSON "adm"
 * field, typed as T.
 */
package com.torrono.sdk.response;

import com.google.gson.annotations.SerializedName;

public class AdBidResult <T>{
    public String id;
    public float price;
    public String bundle;
    @SerializedName(value = "impid")
    public String impId;
    public String cirid;
    public String cid;
    public String language;
    @SerializedName(value = "adm")
    public T adContent;
}
