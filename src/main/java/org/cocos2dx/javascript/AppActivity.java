/*
 * Starts the game's helpers and ad managers once the engine's own onCreate has run. The order is
 * fixed: UtilsFix, GameHelper, then the three ad managers. On destroy, MaticooAdManager's ad is
 * torn down while the activity is still alive.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.plugin.GameHelper;
import com.plugin.UtilsFix;
import com.plugin.ads.MaticooAdManager;
import com.plugin.ads.TorroNoManager;
import com.plugin.c.ApplovinAdManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: the engine shows the game, and the managers add their views to its
 * frame layout.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The engine's setup runs before any manager starts.
        super.onCreate(savedInstanceState);
        UtilsFix.init(this);
        GameHelper.getInstance().init(this);
        ApplovinAdManager.getInstance().initialize(this);
        MaticooAdManager.getInstance().init(this);
        TorroNoManager.getInstance().init(this);
    }

    public FrameLayout getFrameLayout() {
        // Exposes the engine's inherited layout to code outside the activity.
        return mFrameLayout;
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, so the ad is released while the activity is still valid.
        MaticooAdManager.getInstance().destroyAd();
        super.onDestroy();
    }
}
