/*
 * Response fields; uploadLogRatio is boxed, so it stays null when the key is absent.
 */
package com.torrono.sdk.response;

import com.google.gson.annotations.SerializedName;

public class BaseBean {
    public String compression;
    @SerializedName(value = "upload_log_ratio")
    public Float uploadLogRatio;
}
