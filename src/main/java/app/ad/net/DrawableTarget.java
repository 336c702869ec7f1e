package app.ad.net;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.r.i.f_2;
import com.bumptech.glide.r.j.b_2;
import com.torrono.sdk.listener.ImageLoadListener;

public class DrawableTarget extends f_2 {

    public final ImageLoadListener callback;

    @Override
    public void b(@NonNull Object resource, @Nullable b_2 transition) {
        Drawable drawable = (Drawable) resource;
        if (callback != null) {
            callback.onDrawableLoaded(drawable);
        }
    }

    public DrawableTarget(ImageLoadListener callback ) {
        this.callback = callback;
    }

    @Override
    public void d(@Nullable Drawable placeholder) {
        if (callback != null) {
            callback.onLoadStart();
        }
    }

    @Override
    public void e(@Nullable Drawable errorDrawable) {
        super.e(errorDrawable);
        if (callback != null) {
            callback.onLoadFinish();
        }
    }

}
