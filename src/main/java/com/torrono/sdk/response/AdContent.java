/*
 * Gson-mapped ad payload. It carries the creative text and media, the click targets, the trackers,
 * pricing and display options, plus client-side state such as isLoad and clickAd. It is
 * Serializable and reaches screens either as a serializable extra or as Gson JSON. Its helper
 * methods turn the raw string and int fields into click and close decisions.
 */
package com.torrono.sdk.response;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import app.ad.util.AdUtils;
import app.ad.vast.VastStruct;

import java.io.Serializable;
import java.util.List;

/**
 * 广告赋值
 */
@SuppressWarnings("ALL")
public class AdContent implements Serializable {

    public String action;
    @SerializedName(value = "advertiser_name")
    public String advertiserName;
    @SerializedName(value = "website_id")
    public String websiteId;
    public String unitid;
    @SerializedName(value = "app_icon")
    public String appIcon;
    @SerializedName(value = "app_name")
    public String appName;
    @SerializedName(value = "app_bundle")
    public String appBundle;
    public String title;
    public String desc;
    public String ctaDesc;
    public float rating;
    public String link;
    @SerializedName(value = "deep_link")
    public String deepLink;
    public String html;
    public String platform;
    @SerializedName(value = "show_type")
    public String showType;
    @SerializedName(value = "creative_id")
    public String creativeId;
    @SerializedName(value = "campaign_id")
    public String campaignId;
    @SerializedName(value = "ad_btn")
    public String adBtn;
    @SerializedName(value = "app_ver")
    public String appVer;
    @SerializedName(value = "app_size")
    public String appSize;
    @SerializedName(value = "app_category")
    public String appCategory;
    @SerializedName(value = "bid_price")
    public float bidPrice;
    @SerializedName(value = "is_cta")
    public int isCta;
    @SerializedName(value = "ad_type")
    public String adType;
    @SerializedName(value = "is_mute")
    public int isMute;
    @SerializedName(value = "skip_after")
    public int skipAfter;
    public String duration;
    public int closable;
    public Image icon;
    public List<Image> image;
    /**
     * Starts non-null, so a payload without a video key still yields an object, because Gson
     * builds AdContent through its no-argument constructor and runs this initializer.
     */
    public Video video = new Video();
    @SerializedName(value = "imp_trackers")
    public List<String> impTrackers;
    @SerializedName(value = "click_trackers")
    public List<String> clickTrackers;
    @SerializedName(value = "win_nurl")
    public String winNurl;
    /**
     * Transient, so neither Java serialization nor Gson copies this field; a screen that receives
     * the ad through an extra finds it null.
     */
    @Nullable
    public transient VastStruct mVastStruct;
    /**
     * Raw VAST markup read from the JSON "xml" key. It can only be read, through getVast.
     */
    @SerializedName(value = "xml")
    // xml -->vast
    private String vast;
    public String getVast() {
        return vast;
    }

    @SerializedName(value = "reward_info")
    public Reward rewardInfo;
    public long start=0;
    @SerializedName(value = "more_icon")
    public List<Image> moreIcon;
    @SerializedName(value = "more_app_tagid")
    public String moreAppTagId;
    /**
     * Set to true by AdLoader's load callback when the ad arrives.
     */
    public boolean isLoad;
    @SerializedName(value = "refresh_time")
    public int refreshTime;
    public int showtimes;
    public String proxyUrl;
    public int priority;
    public String refreshInterval;
    public boolean AdImpressed;
    public boolean isLandscape;
    @SerializedName(value = "req_id")
    public String reqId;
    @SerializedName(value = "imp_id")
    public String impId;
    public boolean isBidding;

    /**
     * Returns the url of the first image, or an empty string when AdUtils.isEmpty reports the
     * image list as empty.
     */
    public String getFirstImageUrl(){
        if (!AdUtils.isEmpty(image)){
            Image img = image.get(0);
            return img.url;
        }
        return "";
    }

    /**
     * Case-sensitive match on exactly two linkType values; a null linkType, or any other value,
     * gives false.
     */
    public boolean is302Link() {
        if (linkType == null) {
            return false;
        }
        return linkType.equals("market_gp_302") || linkType.equals("deeplink_302");
    }

    @SerializedName(value = "link_type")
    public String linkType;

    /**
     * Only the value 1 counts. The default 0, and any other number, mean the ad is not closable.
     */
    public boolean isClosable() {
        return closable == 1;
    }

    /**
     * The action checks ignore case, so "Browser" matches here; a null or empty action fails all
     * three checks.
     */
    public boolean isBrowserAction() {
        return !TextUtils.isEmpty(action) && "browser".equalsIgnoreCase(action);
    }

    public boolean isApkAction() {
        return !TextUtils.isEmpty(action) && "apk".equalsIgnoreCase(action);
    }

    public boolean isGpMarketAction() {
        return !TextUtils.isEmpty(action) && "market".equalsIgnoreCase(action);
    }
    /**
     * Looks only at deepLink and ignores action, so it can be true together with any of the action
     * checks.
     */
    public boolean isDeepLinkAction() {
        return !TextUtils.isEmpty(deepLink);
    }

    public boolean clickAd;
}
