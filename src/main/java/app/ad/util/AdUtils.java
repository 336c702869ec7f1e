/*
 * The preference helpers all go through prefs, which reads TorroNoSdk.appContext on every call.
 * open302Link resolves redirects on ThreadPool and opens the result on the main thread.
 * getAdvertisingIdInfo queries the identifier service through a raw binder transaction.
 */
package app.ad.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torrono.sdk.TorroNoSdk;

import app.ad.cache.http.HttpStack;
import app.ad.net.BinderWaiter;
import app.ad.net.ThreadPool;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * The SDK's static helpers: preferences in "flat_sdk_pref", version info, URL kinds and opening,
 * file names, image loading and the advertising id.
 */
public class AdUtils {

  /**
   * Nothing is cached; each call fetches the preferences again from the app context.
   */
  private static SharedPreferences prefs() {
    return TorroNoSdk.appContext.getSharedPreferences("flat_sdk_pref", Context.MODE_PRIVATE);
  }

  public static String getString(String key, String def) {
    return prefs().getString(key, def);
  }

  public static void putString(String key, String value) {
    // apply writes in the background, but getString sees the new value at once.
    prefs().edit().putString(key, value).apply();
  }

  public static void putFloat(String key, float value) {
    prefs().edit().putFloat(key, value).apply();
  }

  public static boolean isEmpty(List<?> list) {
    return list == null || list.isEmpty();
  }

  public static boolean isEmptyString(String s) {
    return s == null || s.length() == 0;
  }

  public static int getVersionCode(Context context) {
    try {
      // Any lookup failure returns 0 instead of throwing.
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (Exception e) {
      return 0;
    }
  }

  public static String getVersionName(Context context) {
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return info.versionName;
    } catch (Exception e) {
      return "";
    }
  }

  /** Logs can't be uploaded before init has given the SDK its context. */
  public static boolean isLogUploadDisabled() {
    return TorroNoSdk.appContext == null;
  }

  public static boolean isWebUrl(String url) {
    return url != null && (url.startsWith("http://") || url.startsWith("https://"));
  }

  public static boolean isMarketLink(String url) {
    return url != null && (url.startsWith("market://") || url.contains("play.google.com/store"));
  }

  /**
   * NEW_TASK lets a non-activity context, such as the app context, start the viewer. false means
   * there was no handler or the start failed.
   */
  public static boolean openUrl(Context context, String url) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean openDeepLink(Context context, String url) {
    try {
      // Parses intent: URIs as well as plain ones. A parse error or no matching activity returns
      // false.
      Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /** Follows the link's redirects off the main thread and opens where they end. */
  public static void open302Link(String url) {
    ThreadPool.executor.execute(() -> {
      String location = url;
      try {
        // At most 10 hops, and only while the location is http or https. A relative Location fails
        // to parse as a URL and ends the loop through the catch.
        for (int i = 0; i < 10 && isWebUrl(location); i++) {
          HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
          connection.setInstanceFollowRedirects(false);
          int code = connection.getResponseCode();
          String next = connection.getHeaderField("Location");
          connection.disconnect();
          // A non-3xx code, or a 3xx reply without Location, means the current URL is the
          // destination.
          if (code < 300 || code >= 400 || next == null) {
            break;
          }
          location = next;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // On an error the last good location is opened, e.g. the original url when the first request
      // fails.
      final String target = location;
      new Handler(Looper.getMainLooper()).post(() -> {
        if (!openDeepLink(TorroNoSdk.appContext, target)) {
          openUrl(TorroNoSdk.appContext, target);
        }
      });
    });
  }

  public static String getFileName(String url) {
    // Guesses the name from the URL alone, without a content disposition or MIME type.
    return URLUtil.guessFileName(url, null, null);
  }

  public static void loadImage(Context context, ImageView imageView, String url, int errorRes) {
    Glide.with(context).load(url).error(errorRes).into(imageView);
  }

  public static HttpStack newHttpStack(Context context) {
    return new HttpStack(new OkHttpClient());
  }

  public static File getCacheDirectory(Context context) {
    // Uses the external cache dir when it exists and falls back to the internal one otherwise.
    File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
    File dir = new File(root, "video-cache");
    dir.mkdirs();
    return dir;
  }

  public static class AdvertisingIdInfo {
    public final String id;

    public AdvertisingIdInfo(String id) {
      this.id = id;
    }
  }

  /**
   * Reads the advertising id from Google Play services' identifier service. It blocks, so it runs
   * off the main thread.
   */
  public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
    Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
    intent.setPackage("com.google.android.gms");
    BinderWaiter waiter = new BinderWaiter();
    // When binding fails, the method throws before any Parcel is taken.
    if (!context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
      throw new IllegalStateException("Google Play services not available");
    }
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      IBinder binder = waiter.getBinder();
      data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
      binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
      // Rethrows any exception the service wrote before the id string is read.
      reply.readException();
      return new AdvertisingIdInfo(reply.readString());
    } finally {
      // The Parcels are recycled and the service is unbound whether or not the call succeeded.
      reply.recycle();
      data.recycle();
      context.unbindService(waiter);
    }
  }
}
