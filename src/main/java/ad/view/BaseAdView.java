/*
 * Gives ad views shared handling of one AdContent: resolveProxyUrl picks where a video is played
 * from, loadImages fetches the icon and main image with Glide and ends in the onAdReady or
 * onLoadError hook, and handleClick and trackImpression pass user actions to the click handler and
 * trackers. The hooks are empty here. adContent must be non-null before any method runs, and
 * adType before image loads or clicks, since both are read without checks.
 */
package ad.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.torrono.sdk.TorroNoSdk;
import com.torrono.sdk.listener.ImageLoadListener;
import com.torrono.sdk.listener.ReadyListener;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.Image;
import com.torrono.sdk.response.Video;

import app.ad.util.AdUtils;
import sdk.ads.core.common.CacheConfig;
import sdk.ads.core.common.ProxyCacheServer;
import sdk.ads.core.common.cache.DiskUsageTracker;
import sdk.ads.core.store.AdCache;

import app.ad.click.ClickHandler;
import app.ad.net.AdEventLogger;
import app.ad.net.DrawableTarget;
import app.ad.net.SdkLog;
import app.ad.net.TrackerReporter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Objects;

/**
 * Base class for all ad views
 */
public abstract class BaseAdView extends FrameLayout {
    /**
     * current ad content
     */
    public AdContent adContent;

    public ImageView iconView;

    public String adType;

    public ImageView imageView;

    /**
     * trackImpression reports nothing while this is true.
     */
    public boolean impressionReported;

    public BaseAdView(@NonNull Context context) {
        super(context);
    }

    public BaseAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns "1" when the ad has a video with a non-empty URL and "0" otherwise; trackImpression
     * logs it as the creative type.
     */
    private String getCreativeType() {
        Video video = adContent.video;
        if (video != null && !TextUtils.isEmpty(video.url)) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * Sets proxyUrl on the passed content, not the field. Below Lollipop, or when the video is
     * neither cached nor the proxy running, it stays the original URL; a cached file becomes a
     * file URI, with a touch task queued on the disk-usage executor; otherwise the URL is routed
     * through the local proxy. No video or no URL leaves proxyUrl untouched.
     */
    public void resolveProxyUrl(AdContent adContent) {
        if (adContent.video == null || adContent.video.url == null) {
            return;
        }

        ProxyCacheServer proxyServer = TorroNoSdk.getProxyServer();
        String proxyUrl;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            proxyUrl = adContent.video.url;
        } else {
            proxyUrl = adContent.video.url;
            Objects.requireNonNull(proxyUrl, "Url can't be null!");
            CacheConfig config = proxyServer.config;
            // a cached copy is played from disk, otherwise through the local proxy when it runs
            if (new File(config.cacheRoot, config.fileNameGenerator.generate(proxyUrl)).exists()) {
                File cachedFile = new File(proxyServer.config.cacheRoot, proxyServer.config.fileNameGenerator.generate(proxyUrl));
                DiskUsageTracker diskUsage = proxyServer.config.diskUsage;
                diskUsage.executor.submit(diskUsage.new TouchFileTask(cachedFile));
                proxyUrl = Uri.fromFile(cachedFile).toString();
            } else if (proxyServer.isAlive()) {
                String encodedUrl;
                try {
                    encodedUrl = URLEncoder.encode(proxyUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    // Java guarantees UTF-8 support, so this wrap is not reached in practice.
                    throw new RuntimeException("Error encoding url", e);
                }
                // The whole URL is percent-encoded into one path segment, so its colon and slashes
                // become %3A and %2F and the proxy receives it intact after the loopback host and
                // port.
                proxyUrl = String.format(Locale.US, "http://%s:%d/%s", "127.0.0.1", proxyServer.port, encodedUrl);
            }
        }

        adContent.proxyUrl = proxyUrl;
    }

    /**
     * Load img  and icon
     */
    public void loadImages() {
        // A missing or empty image list reports error 60001 and loads neither icon nor image; only
        // the first image is used.
        if (adContent.image == null || AdUtils.isEmpty(adContent.image)) {
            onLoadError(60001, "Ad image empty ");
            return;
        }
        final String iconUrl;
        Image icon = adContent.icon;
        // The icon object's URL wins, with appIcon as the fallback.
        if (icon != null) {
            iconUrl = adContent.icon.url;
        } else {
            iconUrl = adContent.appIcon;
        }

        // nothing is loaded into a destroyed or finishing activity
        Context iconContext = getContext();
        boolean iconContextGone = false;
        // Activity.isDestroyed exists only from API 17, so on older versions the icon loads
        // without the check.
        if (iconContext instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Activity activity = (Activity) iconContext;
            iconContextGone = activity.isDestroyed() || activity.isFinishing();
        }
        if (!iconContextGone && iconView != null) {
            Glide.with(iconContext).load(iconUrl).into(iconView);
        }

        Context imageContext = getContext();
        String imageUrl = adContent.image.get(0).url;
        ImageLoadListener listener = new ImageLoadListener() {
            @Override
            public void onDrawableLoaded(Drawable resource) {
                // Drawables of interstitial and reward video ads are also stored in AdCache under
                // reqId before the success is logged and the image shown.
                if (adType.equals("interstitial") || adType.equals("reward video")) {
                    AdCache.drawables.put(adContent.reqId, resource);
                }
                AdEventLogger.logLoadSuccessInfo(getContext(), adContent, adType);
                if (imageView != null) {
                    imageView.setImageDrawable(resource);
                }
                onAdReady();
            }

            @Override
            public void onLoadFailed() {
                // Load time is the gap since onLoadStart stamped adContent.start; it is logged
                // with code 4003 before the view's error hook gets 60001.
                String loadTime = String.valueOf(System.currentTimeMillis() - adContent.start);
                AdEventLogger.logLoadFailure(adContent, loadTime, TorroNoSdk.appContext, adType, 4003);
                onLoadError(60001, "Load Ad res Failed ");
            }

            @Override
            public void onLoadStart() {
                adContent.start = System.currentTimeMillis();
                AdEventLogger.logLoadStart(adContent, TorroNoSdk.appContext, adType);
            }
        };
        if (imageContext instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Activity activity = (Activity) imageContext;
            // A gone activity ends the method with no callback, so neither onAdReady nor
            // onLoadError runs for this load.
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        Glide.with(imageContext).load(imageUrl).into(new DrawableTarget(listener));
    }


    /**
     * executed after load images
     */
    public void onAdReady() {

    }

    /**
     * Executed on load error
     *
     * @param errorCode error code
     * @param msg       err msg
     */
    public void onLoadError(int errorCode, String msg) {
    }

    /**
     * handle click action,record tracker info
     *
     * @param reportType passed on to the click handler
     * @param readyListener notified once the click is handled
     */
    public void handleClick(String reportType, ReadyListener readyListener) {
        // Marks the ad clicked and tells the click handler whether adType is "interactive";
        // readyListener is notified after the handler runs and before click trackers are reported.
        SdkLog.d("reportAdClick");
        adContent.clickAd = true;
        ClickHandler clickHandler = new ClickHandler(getContext(), reportType, adType);
        clickHandler.handleClick(adContent, adType.equals("interactive"));
        if (readyListener != null) {
            readyListener.onReady();
        }
        TrackerReporter.reportClicks(adContent);
    }

    /**
     * update view's text if needed
     */
    @SuppressLint("SetTextI18n")
    public void updateText() {
    }

    /**
     * record  impression
     */
    public void trackImpression() {
        SdkLog.d("reportAdImpression");
        // Reports only when the flag is false and there are impression trackers.
        if (!impressionReported && !AdUtils.isEmpty(adContent.impTrackers)) {
            TrackerReporter.reportImpressions(adContent.impTrackers);
            AdEventLogger.logImpression(adContent, getContext(), getCreativeType());
        }
    }

}
