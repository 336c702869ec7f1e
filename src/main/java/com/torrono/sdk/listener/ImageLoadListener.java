package com.torrono.sdk.listener;

import android.graphics.drawable.Drawable;

/**
 * Image load callbacks: a start, a failure, and the drawable that was loaded.
 */
public interface ImageLoadListener {
    void onDrawableLoaded(Drawable drawable);
    void onLoadStart();
    void onLoadFailed();
}
