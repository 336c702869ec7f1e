/*
 * A frame holding a full-size MediaPlayerView made in the constructor. setBgFuzzy paints a blurred
 * copy of the ad image behind it.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The media area of an ad screen: its player on a blurred copy of the ad image.
 */
public class AdMediaView extends FrameLayout {
    public final MediaPlayerView mediaView;

    public AdMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mediaView = new MediaPlayerView(context);
        addView(mediaView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MediaPlayerView getMediaView() {
        return mediaView;
    }

    /**
     * Shrinks the image to a twentieth and stretches it back over the background, which blurs it.
     */
    public void setBgFuzzy(Bitmap bitmap) {
        // Example: a 1080×1920 bitmap becomes 54×96, and the drawable stretches it back over the
        // view with filtering. Math.max keeps each side at least 1 px for images under 20 px.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 20), Math.max(1, bitmap.getHeight() / 20), true);
        setBackground(new BitmapDrawable(getResources(), small));
    }
}
