/*
 * Resolves the endpoint URLs once, when the class is initialized, and fills request maps with
 * device, app and signature parameters. Each URL is built from the SDK manager's sessionUrl when
 * that is non-empty, otherwise from a fixed default host, so sessionUrl must be set before the
 * class is first used to take effect. fillDeviceParams ends by calling signRequest, so one call
 * yields a signed parameter map.
 */
package app.ad.load;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.ad.net.ApkInstaller;
import app.ad.net.DateFormats;
import app.ad.net.DeviceInfo;
import app.ad.net.DisplayUtil;
import app.ad.net.NetworkUtils;
import app.ad.util.AdUtils;

import com.torrono.sdk.TorroNoSdk;

import java.security.MessageDigest;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * 广告数据请求公共参数封装
 * .
 */
public class RequestParams {

  /**
   * The path is appended as is, so a sessionUrl ending in a slash yields a doubled slash.
   */
  private static String formatUrl(String path) {
    if (TextUtils.isEmpty(TorroNoSdk.getSdkManager().sessionUrl)) {
      return "https://api.provider.example" + path;
    } else {
      return TorroNoSdk.getSdkManager().sessionUrl + path;
    }
  }

  public static String configUrl;
  public static String adsUrl;
  public static String behaviorUrl;
  public static String logUrl;

  static {
    configUrl = formatUrl("/api/tracker/config/sdk_conf");
    adsUrl = formatUrl("/api/adx/adx/ads_info");
    behaviorUrl = formatUrl("/api/tracker/tracking/user_behavior");

    // The log endpoint uses its own default host and a shorter path than the sessionUrl form.
    if (TextUtils.isEmpty(TorroNoSdk.getSdkManager().sessionUrl)) {
      logUrl = "https://log.provider.example/tracking/sdk_log";
    } else {
      logUrl = TorroNoSdk.getSdkManager().sessionUrl + "/api/tracker/tracking/sdk_log";
    }
  }

  public static void signRequest(Context context, Map<String, String> requestParams){
    // A random UUID without dashes is 32 hex characters; the first 16 become the nonce.
    String nonce = UUID.randomUUID().toString().replace("-","").substring(0,16);
    // Seconds, not milliseconds: 1234567 ms gives "1234".
    String nTime = String.valueOf(System.currentTimeMillis() / 1000);
    requestParams.put("appid", TorroNoSdk.getAppId());
    requestParams.put("nonce", nonce);
    requestParams.put("currtime", nTime);
    String appSecret = TorroNoSdk.getAppSecret();
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      digest.reset();
      // The signature covers only the secret, nonce and time, not the other parameters; SHA-1
      // yields 20 bytes, written below as 40 lowercase hex characters.
      byte[] bytes = digest.digest((appSecret + nonce + nTime).getBytes("UTF-8"));
      Formatter formatter = new Formatter();
      for (byte b : bytes) {
        // %02x prints a negative byte as its unsigned value, so -1 becomes "ff" and every byte
        // takes two digits.
        formatter.format("%02x", b);
      }
      String sign = formatter.toString();
      formatter.close();
      requestParams.put("sign", sign);
    } catch (Exception e) {
      e.printStackTrace();
      // A failed digest still leaves a sign key, set to an empty string.
      requestParams.put("sign", "");
    }
    requestParams.put("pf", "android");
    requestParams.put("verc", String.valueOf(AdUtils.getVersionCode(context)));
  }

  public static void fillDeviceParams(Map<String, String> requestParams, Context context) {
    // gaid
    requestParams.put("gaid", DeviceInfo.getGaid(context));
    // aid
    requestParams.put("aid", DeviceInfo.getAndroidId(context));
    // did carries the same value as gaid.
    requestParams.put("did", DeviceInfo.getGaid(context));
    // sid: 读取或生成并保存
    if (TextUtils.isEmpty(DeviceInfo.softId)) {
      DeviceInfo.softId = AdUtils.getString("key_soft_id", "");
    }
    if (TextUtils.isEmpty(DeviceInfo.softId)) {
      // A new UUID is generated and stored only when neither the cached field nor storage holds
      // one, so sid stays the same across requests.
      AdUtils.putString("key_soft_id", DeviceInfo.softId = UUID.randomUUID().toString());
    }
    requestParams.put("sid", DeviceInfo.softId);
    // cou
    requestParams.put("cou", DeviceInfo.getCountryCode(context));
    // req_id
    requestParams.put("req_id", UUID.randomUUID().toString());
    // lan 语言
    requestParams.put("lan", Locale.getDefault().getLanguage());
    // abslot
    if (TextUtils.isEmpty(DeviceInfo.abSlot)) {
      DeviceInfo.abSlot = AdUtils.getString("key_ab_slot", "");
    }
    if (TextUtils.isEmpty(DeviceInfo.abSlot)) {
      // The slot is a random number from 0 to 99, stored once so the device keeps the same value.
      AdUtils.putString("key_ab_slot", DeviceInfo.abSlot = String.valueOf(new Random().nextInt(100)));
    }
    requestParams.put("abslot", DeviceInfo.abSlot);
    // local_time 时间
    requestParams.put("local_time", DateFormats.hourMinuteFormat.format(new Date()));
    // gp_installed
    requestParams.put("gp_installed", ApkInstaller.hasPlayStore ? "1" : "0");
    // api_ver
    requestParams.put("api_ver", AdUtils.getVersionName(context));
    // brd
    requestParams.put("brd", Build.MANUFACTURER);
    // mod
    requestParams.put("mod", Build.MODEL);
    // os
    requestParams.put("os", String.valueOf(Build.VERSION.SDK_INT));
    // sh 屏幕参数
    int sh = DisplayUtil.screenHeight;
    // The screen size is loaded on first use when no height is cached yet.
    if (sh <= 0) {
      DisplayUtil.loadScreenSize(context);
      sh = DisplayUtil.screenHeight;
    }
    requestParams.put("sh", String.valueOf(sh));

    int sw = DisplayUtil.screenWidth;
    if (sw < 0) {
      DisplayUtil.loadScreenSize(context);
      sw = DisplayUtil.screenWidth;
    }
    requestParams.put("sw", String.valueOf(sw));

    requestParams.put("bundle", context.getPackageName());

    requestParams.put("ver", AdUtils.getVersionName(context));
    requestParams.put("net", NetworkUtils.getNetworkType(context));
    requestParams.put("pkg", context.getPackageName());
    // Signing runs last, and its appid, nonce, currtime, sign, pf and verc entries overwrite any
    // same-named entries already in the map.
    signRequest(context, requestParams);
  }
}
