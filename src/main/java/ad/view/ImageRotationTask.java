/*
 * Rotates an interactive ad's images on a timer: each run moves the head of the view's image queue
 * to its tail and shows it through the view's handler.
 */
package ad.view;

import android.os.Handler;

import com.torrono.sdk.R;
import com.torrono.sdk.response.Image;
import com.torrono.sdk.ui.view.InteractiveAdView;

import app.ad.util.AdUtils;

import java.util.TimerTask;

public class ImageRotationTask extends  TimerTask {

    public final InteractiveAdView adView;

    public ImageRotationTask(InteractiveAdView adView) {
        this.adView = adView;
    }

    private void showImage(Image image) {
        AdUtils.loadImage(adView.getContext(), adView.imageView, image.url, R.drawable.interactive_error);
    }

    @Override
    public void run() {
        // Fewer than two images means no rotation; with no handler, as when the view is detached,
        // the image still moves to the tail but is not shown.
        if (adView.images != null && adView.images.size() > 1) {
            Image image = adView.images.poll();
            if (image != null) {
                Handler handler = adView.getHandler();
                if (handler != null) {
                    handler.post(() -> showImage(image));
                }
            }
            adView.images.addLast(image);
        }
    }
}
