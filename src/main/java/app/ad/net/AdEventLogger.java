/*
 * Builds analytics events for ad loads, pulls, clicks, impressions, video, downloads and
 * monitoring, and sends each one through postLog. Each log method fills a fresh map with event
 * fields, usually through putCommonParams and putAdIds, then hands it to postLog. postLog prepends
 * a device header and writes both halves as backtick-separated key=value text joined by "|||". It
 * then AES-encrypts and Base64-encodes that text, applies a sampling ratio, and posts the result
 * on NetworkUtils.executor. The static impressionIds and recordedImpressions are shared by every
 * call and stop the same impression from being sent twice for one request and creative.
 */
package app.ad.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.torrono.sdk.TorroNoSdk;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.StringCallbackListener;
import ad.view.AdVideoView;

import app.ad.load.RequestParams;
import app.ad.util.AdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AdEventLogger {

  /**
   * Every req_id whose impression passed sampling in postLog; this class only ever adds to it, so
   * it grows for the life of the process.
   */
  public static final Set<String> impressionIds = new HashSet<>();
  /**
   * Maps req_id to the creative_ids already sent as impressions; postLog returns early when a pair
   * is seen again, so each creative is reported at most once per request.
   */
  public static final HashMap<String, List<String>> recordedImpressions = new HashMap<>();

  /**
   * Adds the fields most events share: host package, the ad type lowercased through lowercase
   * (empty when null), unit id as tagid, and a fixed client version string. adContent must be
   * non-null here, unlike in putAdIds.
   */
  public static void putCommonParams(final Map<String, Object> params, final AdContent adContent, final Context context) {
    params.put("app", context.getPackageName());
    params.put("format", lowercase(adContent.adType));
    params.put("tagid", adContent.unitid);
    params.put("cver", "1.4.6");
  }

  /**
   * Reports act=start under action ad_sdk_load; logLoadSuccess and logLoadFailure send the
   * matching suc and fail stages under the same action.
   */
  public static void logLoadStart(final AdContent adContent, final Context context, final String adType) {
    final HashMap<String, Object> params = new HashMap<>();
    putCommonParams(params, adContent, context);
    putAdIds(params, adContent);
    params.put("act", "start");
    params.put("website_id", adContent.websiteId);
    params.put("action", "ad_sdk_load");
    postLog(params, context);
  }

  /**
   * Works out the load time, creative size and GIF flag from the loaded content, then passes them
   * to logLoadSuccess.
   */
  public static void logLoadSuccessInfo(final Context applicationContext, AdContent adDetailsContent, String adType) {
    String size = "";
    String gif = "";
    String load_tm = "";
    long end = System.currentTimeMillis();
    long start = adDetailsContent.start;
    // A start of zero means the load was never timestamped, so load_tm becomes "0" instead of a
    // full epoch value; for example, start 1000 and end 1350 gives "350".
    if (start != 0) {
      load_tm = String.valueOf(end - start);
    } else {
      load_tm = "0";
    }
    // Interactive ads are measured by their icon and other types by their first image. Size is
    // written as "w*h", such as "320*50", and gif is "true" when the URL contains ".gif" anywhere.
    // When neither branch applies, both stay empty strings.
    if (adType.equals("interactive") && adDetailsContent.icon != null) {
      size = adDetailsContent.icon.w + "*" +
              adDetailsContent.icon.h;
      if (adDetailsContent.icon.url.contains(".gif")) {
        gif = "true";
      } else {
        gif = "false";
      }
    } else if (!AdUtils.isEmpty(adDetailsContent.image) && adDetailsContent.image.get(0) != null) {
      size = adDetailsContent.image.get(0).w + "*" +
              adDetailsContent.image.get(0).h;
      if (adDetailsContent.image.get(0).url.contains(".gif")) {
        gif = "true";
      } else {
        gif = "false";
      }
    }

    logLoadSuccess(adDetailsContent, size, load_tm, applicationContext, gif, adType);
  }

  /**
   * Maps the configuration orientation to "0" for portrait and "1" for landscape; any other value,
   * including undefined, also gives "0".
   */
  public static String getOrientation(final Context context) {
    if (context.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_PORTRAIT) {
      //竖屏
      return "0";
    } else if (context.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE) {
      //横屏
      return "1";
    }
    return "0";
  }

  /**
   * Reports a click under ad_sdk_action, with the caller's reportMethod as act. For creativeType
   * "1" it adds video playback state from AdVideoView keyed by reqId. requireNonNull throws when
   * there is no is_played entry for that request, while a missing play position is sent as the
   * text "null".
   */
  public static void logClick(final AdContent adDetailsContent, final Context context, String creativeType, String clickAction, String reportMethod) {
    final HashMap<String, Object> params = new HashMap<>();
    if (!TextUtils.isEmpty(creativeType)) {
      if (creativeType.equals("1")) {
        params.put("is_played", Objects.requireNonNull(AdVideoView.getIsPlayedMap().get(adDetailsContent.reqId)).toString());
        params.put("play_sec", String.valueOf(AdVideoView.getCurrentPositionMap().get(adDetailsContent.reqId)));
      }
    }
    params.put("website_id", adDetailsContent.websiteId);
    params.put("act", reportMethod);
    params.put("is_horizon", getOrientation(context));

    boolean isDownloadOk = false;

    // whether the advertised app is already installed
    String pkgName = adDetailsContent.appBundle;
    boolean installed = false;
    // is_download_ok is true only when appBundle names a package found among the installed
    // packages; a null or empty bundle leaves it false without querying PackageManager.
    if (pkgName != null && !pkgName.isEmpty()) {
      PackageManager manager = context.getPackageManager();
      List<PackageInfo> installedPackages = manager.getInstalledPackages(0);
      if (installedPackages != null && !installedPackages.isEmpty()) {
        // Linear scan that stops at the first package name equal to the bundle.
        for (int i = 0; i < installedPackages.size(); i++) {
          if (pkgName.equals(installedPackages.get(i).packageName)) {
            installed = true;
            break;
          }
        }
      }
      isDownloadOk = installed;
    }
    params.put("is_download_ok", String.valueOf(isDownloadOk));
    params.put("creative_type", creativeType);
    params.put("click", clickAction);
    params.put("dsp", adDetailsContent.platform);

    putCommonParams(params, adDetailsContent, context);
    putAdIds(params, adDetailsContent);
    params.put("action", "ad_sdk_action");
    postLog(params, context);
  }

  /**
   * The type field carries adContent.action, which is separate from the action key that names the
   * event family.
   */
  public static void logLoadSuccess(final AdContent adDetailsContent, final String size, final String load_tm, final Context context, final String gif, final String adType) {
    final HashMap<String, Object> params = new HashMap<>();
    putCommonParams(params, adDetailsContent, context);
    putAdIds(params, adDetailsContent);
    params.put("type", adDetailsContent.action);
    params.put("website_id", adDetailsContent.websiteId);
    params.put("is_gif", gif);
    params.put("act", "suc");
    params.put("size", size);
    params.put("load_tm", load_tm);
    params.put("action", "ad_sdk_load");
    postLog(params, context);
  }

  /**
   * errmsg holds the numeric error code, not a message.
   */
  public static void logLoadFailure(final AdContent adDetailsContent, final String load_tm, final Context context, final String adType, final int errorCode) {
    final HashMap<String, Object> params = new HashMap<>();
    putCommonParams(params, adDetailsContent, context);
    putAdIds(params, adDetailsContent);
    params.put("type", adDetailsContent.action);
    params.put("website_id", adDetailsContent.websiteId);
    params.put("act", "fail");
    params.put("load_tm", load_tm);
    params.put("action", "ad_sdk_load");
    params.put("errmsg", errorCode);
    postLog(params, context);
  }

  /**
   * Pull events can happen before any AdContent exists, so the start and failure events build the
   * common fields by hand from tagId and formatName, and carry the stage in result instead of act.
   */
  public static void logPullStart(final String tagId, final String formatName, final Context context) {
    final HashMap<String, Object> params = new HashMap<>();
    params.put("format", AdEventLogger.lowercase(formatName));
    params.put("app", context.getPackageName());
    params.put("result", "start");
    params.put("cver", "1.4.6");
    params.put("tagid", tagId);
    params.put("action", "ad_sdk_pull");
    postLog(params, context);
  }
  /**
   * A successful pull always reports one ad (count "1"), together with the elapsed time and the
   * current network type.
   */
  public static void logPullSuccess(final AdContent adDetailsContent, final String timeMs, final Context context, final String adType) {
    final HashMap<String, Object> params = new HashMap<>();
    putCommonParams(params, adDetailsContent, context);
    params.put("tm", timeMs);
    params.put("count", "1");
    params.put("network", NetworkUtils.getNetworkType(context));
    putAdIds(params, adDetailsContent);
    params.put("result", "suc");
    params.put("website_id", adDetailsContent.websiteId);
    params.put("action", "ad_sdk_pull");
    postLog(params, context);
  }

  public static void logPullFailure(final String timeMs, final String tagId, final Context context, final String formatName, final int errorCode, final String errorDes) {
    final HashMap<String, Object> params = new HashMap<>();
    params.put("tm", timeMs);
    params.put("app", context.getPackageName());
    params.put("format", AdEventLogger.lowercase(formatName));
    params.put("tagid", tagId);
    params.put("cver", "1.4.6");
    params.put("count", "1");
    params.put("network", NetworkUtils.getNetworkType(context));
    params.put("result", "fail");
    // msg is added only when a description exists; errmsg always carries the code.
    if (errorDes != null) {
      params.put("msg", errorDes);
    }
    params.put("errmsg", errorCode);
    params.put("action", "ad_sdk_pull");
    postLog(params, context);
  }

   /**
    * Turns one event map into text, encrypts it, samples it and queues the upload. The caller's
    * map is changed: logtime and log_id are added to it before serialization.
    */
   public static void postLog(final Map<String, Object> data, final Context context) {
    //log head
    Map<String, String> head = new HashMap<>();
    head.put("anm", "adsdk");
    //版本
    head.put("ver",String.valueOf(AdUtils.getVersionCode(context)));
    head.put("did", DeviceInfo.getGaid(context));
    head.put("gaid", DeviceInfo.getGaid(context));
    head.put("pf", "android");
    head.put("os", String.valueOf(android.os.Build.VERSION.SDK_INT));
    head.put("brd", android.os.Build.MANUFACTURER);
    head.put("mod", Build.MODEL);
    head.put("cou", DeviceInfo.getCountryCode(context));
    head.put("slan", Locale.getDefault().getLanguage());
    head.put("pkg", context.getPackageName());
    // HashMap iteration order is unspecified, so the order of fields in the text can vary between
    // events.
    StringBuilder headBuilder = new StringBuilder();
    for (Map.Entry<String, String> e : head.entrySet()) {
      headBuilder.append(e.getKey());
      headBuilder.append('=');
      headBuilder.append(e.getValue());
      headBuilder.append('`');
    }
    // Drops the final backtick. The header always has entries, so the length here is never zero.
    StringBuilder headText = new StringBuilder(headBuilder.substring(0, headBuilder.length() - 1));
    // Every event gets a send time and a random UUID, which is written through toString.
    data.put("logtime", System.currentTimeMillis());
    data.put("log_id", UUID.randomUUID());
    StringBuilder dataBuilder = new StringBuilder();
    for (Map.Entry<String, Object> e : data.entrySet()) {
      dataBuilder.append(e.getKey());
      dataBuilder.append('=');
      dataBuilder.append(e.getValue());
      dataBuilder.append('`');
    }
    // data always holds at least logtime and log_id, so trimming the trailing separator is safe
    // from an empty builder.
    StringBuilder dataText = new StringBuilder(dataBuilder.substring(0, dataBuilder.length() - 1));
    //log各个字段通过分隔符拼接
    String content = headText.append("|||").append(dataText).toString();
    SdkLog.d(content);

    String encryptedLog = null;
    // 日志加密
    if (!TextUtils.isEmpty(content)) {
      try {
        // NoPadding needs input in whole blocks, so the bytes are copied into a zero-filled array
        // rounded up to the block size; with AES's 16-byte blocks, 37 bytes become 48 and 32 stay
        // 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        int blockSize = cipher.getBlockSize();
        byte[] dataBytes = content.getBytes();
        int plaintextLength = dataBytes.length;
        if (plaintextLength % blockSize != 0) {
          plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
        }
        byte[] plaintext = new byte[plaintextLength];
        System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
        // The app secret bytes are used as both key and IV, so they must be exactly 16 bytes for
        // init to succeed.
        SecretKeySpec keyspec = new SecretKeySpec(TorroNoSdk.getAppSecret().getBytes(), "AES");
        IvParameterSpec ivspec = new IvParameterSpec(TorroNoSdk.getAppSecret().getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
        byte[] encrypted = cipher.doFinal(plaintext);
        encryptedLog = Base64.encodeToString(encrypted, Base64.DEFAULT);
      } catch (Exception e) {
        // On any failure encryptedLog stays null, and the upload below still goes ahead with that
        // null body.
        e.printStackTrace();
      }
    }
    //log上报概率
    float randomRatio;
    // randomRatio is the chance that this event is uploaded: 0 when uploads are disabled,
    // otherwise the stored last_upload_log_ratio, which defaults to 1.
    if (AdUtils.isLogUploadDisabled()) {
      randomRatio = 0;
    } else {
      SharedPreferences sp = TorroNoSdk.appContext.getSharedPreferences("flat_sdk_pref",
              Context.MODE_PRIVATE);
      randomRatio = sp.getFloat("last_upload_log_ratio", 1.0F);
    }
    // nextFloat returns a value in [0,1) and is compared with <=, so a ratio of 0.25 sends about
    // one event in four and a ratio of 1 or more sends every event.
    boolean postRandom = (float) (new Random().nextFloat() * 1.0 + 0.0) <= randomRatio;
    if (postRandom) {
      // The casts expect req_id and creative_id to be Strings or absent; a missing act becomes the
      // text "null".
      String req_id = (String) data.get("req_id");
      String creativeId = (String) data.get("creative_id");
      String act = String.valueOf(data.get("act"));
      Map<String, String> params = new HashMap<String, String>();
      //log头
      RequestParams.fillDeviceParams(params, context);
      //过滤req_id一致的imp
      if (act.equals("imp")) {
        // Deduplication happens only after sampling passes, so an impression dropped by sampling
        // is never recorded and a later one for the same pair can still be sent. A null req_id is
        // a valid HashMap key, so events without ids all share one entry.
        impressionIds.add(req_id);
        if (recordedImpressions.get(req_id) == null) {
          recordedImpressions.put(req_id, new ArrayList<>());
        }
        if (recordedImpressions.get(req_id).contains(creativeId)) {
          SdkLog.d("already record");
          return;
        }
        recordedImpressions.get(req_id).add(creativeId);
      }
      // The form buffer carries only the device parameters from fillDeviceParams; the encrypted
      // event goes as the request body, with the gzip flag on.
      String logUrl = RequestParams.logUrl + "?appid=" + TorroNoSdk.getAppId();
      StringCallbackListener logListener = new LogResponseListener(act);
      StringBuffer paramBuffer = new StringBuffer();
      // Pairs are joined as key=value with &, with no URL encoding.
      for (String key : params.keySet()) {
        if (paramBuffer.length() != 0) {
          paramBuffer.append("&");
        }
        paramBuffer.append(key).append("=").append(params.get(key));
      }
      // The request runs on the shared executor, so postLog returns before it finishes, and the
      // result is only written to the debug log by LogResponseListener.
      NetworkUtils.executor.execute(new HttpPostTask(logUrl, true, encryptedLog, paramBuffer, context, logListener));
    }
  }

  /**
   * Download start and success are reported under ad_downloader with the current network type;
   * type carries adContent.action.
   */
  public static void logDownloadStart(final AdContent adDetailsContent, final Context context) {
    final HashMap<String, Object> params = new HashMap<>();
    putAdIds(params, adDetailsContent);
    putCommonParams(params, adDetailsContent, context);
    params.put("act", "start");
    params.put("type", adDetailsContent.action);
    params.put("network", NetworkUtils.getNetworkType(context));
    params.put("website_id", adDetailsContent.websiteId);
    params.put("action", "ad_downloader");
    postLog(params, context);
  }

  public static void logDownloadSuccess(final AdContent adDetailsContent, final Context context) {
    final HashMap<String, Object> params = new HashMap<>();
    putAdIds(params, adDetailsContent);
    putCommonParams(params, adDetailsContent, context);
    params.put("act", "suc");
    params.put("type", adDetailsContent.action);
    params.put("website_id", adDetailsContent.websiteId);
    params.put("network", NetworkUtils.getNetworkType(context));
    params.put("action", "ad_downloader");
    postLog(params, context);
  }

  /**
   * A null adContent adds nothing, so the event lacks id fields; null id values are still added as
   * keys and appear as "null" in the text.
   */
  public static void putAdIds(final Map<String, Object> params, final AdContent adContent) {
    if (adContent != null) {
      params.put("req_id", adContent.reqId);
      params.put("imp_id", adContent.impId);
      params.put("creative_id", adContent.creativeId);
      params.put("campaign_id", adContent.campaignId);
    }
  }

  /**
   * act is the caller's video action string; logVideoPlayFail sends the same event with act fixed
   * to play_fail.
   */
  public static void logVideoAction(final AdContent adContent, final String action, final Context context, final String adType) {
    final HashMap<String, Object> params = new HashMap<>();
    params.put("act", action);
    params.put("dsp", adContent.platform);
    putCommonParams(params, adContent, context);
    putAdIds(params, adContent);
    params.put("action", "ad_video_action");
    postLog(params, context);
  }

  public static void logVideoPlayFail(final AdContent adContent, final Context context, final String adType) {
    final HashMap<String, Object> params = new HashMap<>();
    params.put("act", "play_fail");
    params.put("dsp", adContent.platform);
    putCommonParams(params, adContent, context);
    putAdIds(params, adContent);
    params.put("action", "ad_video_action");
    postLog(params, context);
  }

  public static void logClose(final AdContent adDetailsContent, final Context context) {
    final HashMap<String, Object> params = new HashMap<>();
    params.put("act", "close");
    params.put("dsp", adDetailsContent.platform);
    params.put("website_id", adDetailsContent.websiteId);
    params.put("is_horizon", getOrientation(context));
    putCommonParams(params, adDetailsContent, context);
    putAdIds(params, adDetailsContent);
    params.put("action", "ad_sdk_action");
    postLog(params, context);
  }

  /**
   * Monitor events carry their own gaid, country and time fields instead of the common ad fields.
   */
  public static void logOutMonitor(final Context context, final String act, final String game_url, final String game_name, final String source) {
    final HashMap<String, Object> params = new HashMap<>();
    params.put("gaid", DeviceInfo.getGaid(context));
    params.put("url", game_url);
    params.put("act", act);
    params.put("channel", game_name);
    params.put("time", System.currentTimeMillis());
    params.put("cou", DeviceInfo.getCountryCode(context));
    params.put("action", "ad_out_monitor");
    postLog(params, context);
  }

  /**
   * 游戏监测日志
   */
  public static void logGameMonitor(final String name, final String gameUrl, final Context context, final String act) {
    // The name "okspin" must match exactly, while any name containing "adfly" is sent with channel
    // flygame; other names log nothing.
    if (name.equals("okspin")) {
      logOutMonitor(context, act, gameUrl, "okspin", null);
    } else if (name.contains("adfly")) {
      logOutMonitor(context, act, gameUrl, "flygame", null);
    }
  }

  /**
   * A crash event with no ad fields, only the WebView version and the crash text.
   */
  public static void logInterWvCrash(final Context context, final String version, final String systemCrash) {
    final HashMap<String, Object> params = new HashMap<>();
    params.put("action", "inter_wv_crash");
    params.put("system_crash", systemCrash);
    params.put("wv_version", version);
    postLog(params, context);
  }

  /**
   * Fixed scene and source values mark this as a game recommendation shown on the exit scene.
   */
  public static void logGameRecommend(final Context context, String act, final AdContent adContent) {
    final HashMap<String, Object> params = new HashMap<>();
    putCommonParams(params, adContent, context);
    putAdIds(params, adContent);
    params.put("intr_scene", "intr_exit_mg");
    params.put("intr_from", "sdk");
    params.put("action", "game_recommand");
    params.put("act", act);
    postLog(params, context);
  }

  /**
   * postLog drops this event when the same req_id and creative_id pair has already been sent.
   */
  public static void logImpression(final AdContent adDetailsContent, final Context context, String adType) {
    final HashMap<String, Object> params = new HashMap<>();
    params.put("act", "imp");
    params.put("dsp", adDetailsContent.platform);
    params.put("website_id", adDetailsContent.websiteId);
    params.put("is_horizon", getOrientation(context));
    params.put("creative_type", adType);
    putCommonParams(params, adDetailsContent, context);
    putAdIds(params, adDetailsContent);
    params.put("action", "ad_sdk_action");
    postLog(params, context);
  }

  /**
   * The elapsed time is sent in the act field.
   */
  public static void logWebViewClose(final Context context, final String timeMs, final AdContent adContent) {
    final HashMap<String, Object> params = new HashMap<>();
    putCommonParams(params, adContent, context);
    putAdIds(params, adContent);
    params.put("action", "ad_webview_close");
    params.put("act", timeMs);
    postLog(params, context);
  }

  /**
   * Null becomes an empty string so that format is never null; toLowerCase uses the default
   * locale.
   */
  public static String lowercase(String str) {
    if (str != null) str = str.toLowerCase();
    else str = "";
    return str;
  }
}
