/*
 * Sets up an ad SDK from static state shared by all its methods. init stores the application
 * context and credentials and creates a disabled Flag on first use. It then sends a config request
 * with device parameters, registers a receiver for package changes and logs a start event. Last,
 * it fetches an advertising ID asynchronously, logging success or failure and reporting the
 * outcome to the caller's callback. getProxyServer reads appContext, so it must be called after
 * init has run.
 */
package com.torrono.sdk;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.torrono.sdk.holder.Flag;
import com.torrono.sdk.listener.ResponseListener;
import com.torrono.sdk.listener.SuccessCallback;

import app.ad.util.AdUtils;
import sdk.ads.core.common.CacheConfig;
import sdk.ads.core.common.ProxyCacheServer;
import app.ad.cache.delivery.ResponseDelivery;
import app.ad.cache.http.HttpStack;
import app.ad.cache.store.BufferPool;
import sdk.ads.core.common.cache.DiskUsageTracker;
import app.ad.http.HttpConfig;
import app.ad.http.request.HttpRequest;
import app.ad.http.request.api.ApiRequest;
import app.ad.receiver.PackageChangeReceiver;
import app.ad.load.InitCallback;
import app.ad.load.RequestParams;
import app.ad.net.AdEventLogger;
import app.ad.net.DeviceInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class TorroNoSdk {

  /**
   * Stays null until init runs; createProxyServer and registerPackageReceiver both read it.
   */
  public static Context appContext = null;
  private static PackageChangeReceiver packageReceiver;

  public static void init(@NonNull Application application, @NonNull String appId,
                          @NonNull String appSecret, SuccessCallback callback) {
    // The Flag is created only on the first init; a later init keeps the existing Flag and
    // whatever state it has.
    if (sdkManager == null) {
      sdkManager = new Flag();
      sdkManager.setEnabled(false);
    }

    appContext = application.getApplicationContext();
    disableFinalizerWatchdog();
    TorroNoSdk.appId = appId;
    TorroNoSdk.appSecret = appSecret;

    DeviceInfo.init(appContext);

    ApiRequest request = new HttpRequest<>(RequestParams.configUrl);
    HashMap params = new HashMap<>();
    RequestParams.fillDeviceParams(params, appContext);
    // The stored last update time is sent only when it is non-empty, so the first request carries
    // only the device parameters.
    if (!AdUtils.getString("last_update_time", "").equals("")) {
      params.put("lastupdatetime", AdUtils.getString("last_update_time", ""));
    }

    ((HttpRequest) request.params(params)).execute(new InitCallback());
    HttpConfig.Holder.INSTANCE.context = appContext;
    // Each call replaces packageReceiver with a new instance and registers that instance.
    initPackageReceiver();

    Context context = appContext;
    HashMap<String, Object> startEvent = new HashMap<>();
    startEvent.put("app", context.getPackageName());
    // The start, success and failure events share the app, cver and action fields and differ only
    // in act; the failure event also adds errmsg.
    startEvent.put("cver", "1.4.6");
    startEvent.put("act", "start");
    startEvent.put("action", "ad_sdk_initial");
    AdEventLogger.postLog(startEvent, context);


    DeviceInfo.fetchGaidAsync(appContext, new ResponseListener() {
      // The parameter shadows the captured callback; onSuccess passes in the same callback that
      // was given to init.
      void notifySuccess( SuccessCallback callback) {
        Context context = appContext;
        HashMap<String, Object> successEvent = new HashMap<>();
        successEvent.put("app", context.getPackageName());
        successEvent.put("cver", "1.4.6");
        successEvent.put("act", "suc");
        successEvent.put("action", "ad_sdk_initial");
        AdEventLogger.postLog(successEvent, context);
        // 成功回调
        callback.onSuccess();
      }

      @Override
      public void onError(String errorMsg) {
        Context context = appContext;
        HashMap<String, Object> failEvent = new HashMap<>();
        failEvent.put("app", context.getPackageName());
        failEvent.put("cver", "1.4.6");
        failEvent.put("act", "fail");
        failEvent.put("action", "ad_sdk_initial");
        failEvent.put("errmsg", errorMsg);
        AdEventLogger.postLog(failEvent, context);
        callback.onFailure(2001, errorMsg);
      }

      @Override
      public void onSuccess(String s) {

        // The success log and callback.onSuccess run on the main thread, whichever thread delivers
        // onSuccess.
        new Handler(Looper.getMainLooper()).post(() -> {
          notifySuccess(callback);
        });
      }
    });
  }

  /**
   * Acts only on brands matching oppo or vivo, ignoring case, below API 24. It reads the daemon's
   * static INSTANCE through reflection and invokes the stop method declared on its superclass. Any
   * reflection failure is printed and ignored.
   */
  private static void disableFinalizerWatchdog() {
    String brand = Build.BRAND;
    if ((brand.equalsIgnoreCase("oppo") || (brand.equalsIgnoreCase("vivo"))) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      try {
        Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
        Method method = clazz.getSuperclass().getDeclaredMethod("stop");
        method.setAccessible(true);

        Field field = clazz.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        Object watchdog = field.get(null);

        method.invoke(watchdog);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds the server config from the app's HTTP stack, its cache directory, a new buffer pool, a
   * disk usage cap and a response delivery.
   */
  private static ProxyCacheServer createProxyServer() {
    Context context = TorroNoSdk.appContext;
    HttpStack httpStack = AdUtils.newHttpStack(context);
    File diskCacheDirectory = AdUtils.getCacheDirectory(context);
    // 512 MB
    DiskUsageTracker diskUsage = new DiskUsageTracker(536870912L);
    BufferPool pool = new BufferPool();
    ResponseDelivery delivery = new ResponseDelivery();
    CacheConfig config = new CacheConfig(diskCacheDirectory, pool, diskUsage, httpStack, delivery);
    return new ProxyCacheServer(config);
  }

  private static String appId;
  private static String appSecret;
  private static ProxyCacheServer proxyServer;

  public static String getAppId() {
    return appId;
  }

  public static String getAppSecret() {
    return appSecret;
  }

  /**
   * Creation is lazy and unsynchronized: the first call builds the server, and later calls return
   * the same instance.
   */
  public static ProxyCacheServer getProxyServer() {
    if (proxyServer == null) {
      proxyServer = createProxyServer();
    }
    return proxyServer;
  }

  public static Flag getSdkManager() {
    return sdkManager;
  }

  private static Flag sdkManager;


  
  private static void  initPackageReceiver(){
    packageReceiver=new PackageChangeReceiver();
    registerPackageReceiver();
  }
  
  private static void  registerPackageReceiver(){
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.PACKAGE_ADDED");
    filter.addAction("android.intent.action.PACKAGE_REPLACED");
    filter.addAction("android.intent.action.PACKAGE_REMOVED");
    // Package broadcasts carry a package: data URI, so without this scheme the filter would match
    // none of the three actions.
    filter.addDataScheme("package");
    appContext.registerReceiver(packageReceiver, filter);
  }


}
