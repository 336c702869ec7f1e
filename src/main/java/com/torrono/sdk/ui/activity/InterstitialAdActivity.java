/*
 * Shows an interstitial ad full screen. onCreate reads the unit id and the AdContent JSON from the
 * "UNIT_ID" and "AD_CONTENT" extras. It then looks up the listener registered for that unit id in
 * InterstitialCache.listeners and binds the listener and the ad to an InterstitialView. Lifecycle
 * events are forwarded to that view.
 */
package com.torrono.sdk.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torrono.sdk.cache.InterstitialCache;
import com.torrono.sdk.listener.InterstitialListener;
import com.torrono.sdk.response.AdContent;
import com.google.gson.Gson;

import app.ad.net.AdEventLogger;
import ad.view.InterstitialView;

public class InterstitialAdActivity extends AppCompatActivity  {

    public InterstitialView adView;
    public AdContent adContent;
    public String unitId;
    public InterstitialListener adListener;

    @Override
    public void onBackPressed() {
        // Back does nothing until the view reports canClose. Then the listener hears onAdClose,
        // the close is logged, and the unit's listener entry is dropped before the screen closes.
        if (adView == null || adView.canClose) {
            if (adListener != null) {
                adListener.onAdClose();
            }
            AdEventLogger.logClose(adContent,this);
            InterstitialCache.listeners.remove(unitId);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitId = getIntent().getStringExtra("UNIT_ID");
        String adContentStr = getIntent().getStringExtra("AD_CONTENT");
        adContent = new Gson().fromJson(adContentStr, AdContent.class);
        adView = new InterstitialView(this, null, 0);
        // The map entry must be an InterstitialListener or this cast throws; a missing entry gives
        // the view a null listener.
        adListener = (InterstitialListener) InterstitialCache.listeners.get(unitId);
        adView.setAdListener(adListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adView.setAdContent(adContent);
        setContentView(adView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onStop() {
        // Every stop cancels the view's countdown; on resume, the view's own onResume is left to
        // decide what runs next.
        super.onStop();
        if (adView != null) {
            adView.cancelCountDown();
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
