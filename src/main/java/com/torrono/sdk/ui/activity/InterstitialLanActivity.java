/*
 * Landscape-named twin of InterstitialAdActivity with the same flow. It reads the "UNIT_ID" extra
 * and the "AD_CONTENT" JSON, takes the unit's listener from InterstitialCache.listeners, and binds
 * the listener and the ad to an InterstitialView that receives the lifecycle events.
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

public class InterstitialLanActivity extends AppCompatActivity {
    public InterstitialView adView;
    public AdContent adContent;
    public InterstitialListener adListener;
    public String unitId;

    @Override
    public void onBackPressed() {
        // Back is swallowed until the view sets canClose. After that, the close is reported to the
        // listener and logged, and the listener entry is removed so the static map no longer holds
        // it.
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
        // The cast requires the registered entry to be an InterstitialListener; when there is no
        // entry, null reaches the view.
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
        // The countdown is cancelled on each stop, not only when the screen is destroyed.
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
