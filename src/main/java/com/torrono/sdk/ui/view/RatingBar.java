/*
 * A thin subclass of the platform RatingBar; setStar sets the rating, which the platform bar
 * limits to its own star count.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ad's score in stars.
 */
public class RatingBar extends android.widget.RatingBar {
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStar(float star) {
        setRating(star);
    }
}
