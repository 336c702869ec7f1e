/*
 * A plain frame exposing isLandscape and recyclerView as public fields. The constructor sets
 * neither, so they stay false and null until set from outside.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the list of recommended ads (flat_layout_more_app) that an ad screen shows once its ad was
 * clicked and seen.
 */
public class AdMoreAppView extends FrameLayout {
    public boolean isLandscape;
    public RecyclerView recyclerView;

    public AdMoreAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
