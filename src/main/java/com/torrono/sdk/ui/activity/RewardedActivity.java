/*
 * Shows a rewarded ad full screen. The unit id and the AdContent JSON arrive in the "UNIT_ID" and
 * "AD_CONTENT" extras, and the listener comes from RewardedCache.listeners under that unit id; the
 * listener and the ad are bound to a RewardView. onStop pauses the view, onResume resumes it and
 * onDestroy releases it.
 */
package com.torrono.sdk.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torrono.sdk.cache.RewardedCache;
import com.torrono.sdk.listener.AdListener;
import com.torrono.sdk.listener.RewardedListener;
import com.torrono.sdk.response.AdContent;
import com.google.gson.Gson;

import app.ad.net.AdEventLogger;
import ad.view.RewardView;

public class RewardedActivity extends AppCompatActivity {
    public RewardView adView;
    public AdContent adContent;
    public AdListener adListener;
    public String unitId;

    @Override
    public void onBackPressed() {
        // Back is ignored until the view is finished. Then the listener gets onAdClose, the close
        // is logged, and the unit's entry leaves RewardedCache.listeners.
        if (adView == null || adView.finished) {
            if (adListener != null) {
                adListener.onAdClose();
            }
            AdEventLogger.logClose(adContent,this);
            RewardedCache.listeners.remove(unitId);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitId = getIntent().getStringExtra("UNIT_ID");
        String adContentStr = getIntent().getStringExtra("AD_CONTENT");
        adContent = new Gson().fromJson(adContentStr, AdContent.class);

        adView = new RewardView(this, null, 0);
        // Stored as an AdListener but cast to RewardedListener for the view, so an entry of
        // another AdListener type throws here; a missing entry passes null.
        adListener =  RewardedCache.listeners.get(unitId);
        adView.setAdListener((RewardedListener) adListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adView.bindAd(adContent);
        setContentView(adView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.release();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adView != null) {
            adView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.onResume();
        }
    }

}
