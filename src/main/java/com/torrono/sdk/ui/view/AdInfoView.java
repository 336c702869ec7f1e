/*
 * Fills a label inside this layout, so the child flat_tv_info must already be inflated when
 * setAdInfo runs.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrono.sdk.R;
import com.torrono.sdk.response.AdContent;

/**
 * The "AD" mark over an ad, with its advertiser's name when the ad has one.
 */
public class AdInfoView extends FrameLayout {
    public AdInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdInfo(AdContent adContent, String adType) {
        TextView info = findViewById(R.id.flat_tv_info);
        // An empty or null name gives plain "AD"; the name "Foo" gives "AD · Foo".
        info.setText(TextUtils.isEmpty(adContent.advertiserName) ? "AD" : "AD · " + adContent.advertiserName);
    }
}
