/*
 * Every method is called from the game side and first hops to the UI thread of the current
 * Cocos2dx activity. createContainer must run first, because showIcon does nothing until a
 * container exists. showIcon creates one icon per placement through OkSpin and only moves and
 * resizes it on later calls, while hideIcon just marks it gone.
 */
package com.jalvivik.ok.gp.cocos;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvivik.ok.gp.OkSpin;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Places the SDK's icons over the game: one container over the activity's content, and each
 * placement's icon in it at x, y with the given width and height (pixels).
 */
public class IconManager {

    private static IconManager sInstance;

    private FrameLayout mContainer;
    private final Map<String, View> mIcons = new HashMap<>();

    public static IconManager getInstance() {
        if (sInstance == null) {
            sInstance = new IconManager();
        }
        return sInstance;
    }

    public void createContainer() {
        final Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // One container per activity; the icons placed in an earlier one go with it.
                if (mContainer != null && mContainer.getContext() == activity) {
                    return;
                }
                // The old container stays with the earlier activity. Clearing the map makes
                // showIcon build fresh icons in the new container.
                mIcons.clear();
                mContainer = new FrameLayout(activity);
                activity.addContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void showIcon(final String placement, final float x, final float y, final float width, final float height) {
        final Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A showIcon that runs before createContainer's runnable is dropped. Both are
                // queued on the same UI thread, so calling createContainer first is enough.
                if (mContainer == null) {
                    return;
                }
                View icon = mIcons.get(placement);
                if (icon == null) {
                    icon = OkSpin.showIcon(activity, placement);
                    // OkSpin may return no view. Nothing is cached then, so a later call tries
                    // again.
                    if (icon == null) {
                        return;
                    }
                    mIcons.put(placement, icon);
                    mContainer.addView(icon);
                }
                // Sizes and offsets are cut to whole pixels and measured from the container's
                // top-left corner. For example, x 10.7 gives a 10-pixel left margin.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height, Gravity.LEFT | Gravity.TOP);
                params.leftMargin = (int) x;
                params.topMargin = (int) y;
                icon.setLayoutParams(params);
                icon.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideIcon(final String placement) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                View icon = mIcons.get(placement);
                if (icon != null) {
                    icon.setVisibility(View.GONE);
                }
            }
        });
    }
}
