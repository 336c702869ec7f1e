/*
 * Ad view base that reacts to window attachment: bindAndLoad registers a listener forwarding
 * attach and detach events to the abstract hooks, then starts loading only if the view already has
 * a window, otherwise reports error 60001 through onAttachError, which does nothing unless
 * overridden.
 */
package ad.view;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

public abstract class AttachAwareView extends BaseAdView {
    public View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            onViewAttached();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            onViewDetached();
        }
    };

    public AttachAwareView(@NonNull Context context) {
        super(context);
    }

    public abstract void onViewAttached();

    public abstract void onViewDetached();
    public void onAttachError(int code, String msg){

    }
    public abstract void startLoading();

    public void bindAndLoad() {
        // Removing before adding keeps repeated bindAndLoad calls from registering the listener
        // twice.
        removeOnAttachStateChangeListener(attachListener);
        addOnAttachStateChangeListener(attachListener);
        if (getWindowToken() != null) {
            startLoading();
        } else {
            onAttachError(60001,"View didn't attach to window");
        }
    }
}
