/*
 * Glide target that forwards load start, success and failure to an ImageLoadListener; when the
 * listener is null, each callback does nothing.
 */
package app.ad.net;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torrono.sdk.listener.ImageLoadListener;

public class DrawableTarget extends CustomTarget<Drawable> {

    public final ImageLoadListener callback;

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if (callback != null) {
            callback.onDrawableLoaded(resource);
        }
    }

    public DrawableTarget(ImageLoadListener callback ) {
        this.callback = callback;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        if (callback != null) {
            callback.onLoadStart();
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (callback != null) {
            callback.onLoadFailed();
        }
    }

    /**
     * Nothing is released here because this target keeps no reference to the loaded drawable.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

}
