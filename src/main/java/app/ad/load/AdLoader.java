/*
 * Sends one ad request per build() call and reports the outcome to an optional LoadListener and to
 * AdEventLogger. build() validates the unit id, assembles parameters, logs the pull start, stamps
 * requestStartTime and hands the request to the callback field. The callback's error and parsed
 * paths each compute elapsedTime from that stamp, and a success stores the chosen ad in ad. Extras
 * and listener must be set on the Builder before build(), because the constructor copies them at
 * that point.
 */
package app.ad.load;

import android.content.Context;
import android.text.TextUtils;

import app.ad.http.error.ErrorInfo;
import app.ad.http.request.HttpRequest;
import app.ad.net.AdEventLogger;
import app.ad.net.SdkLog;
import app.ad.util.AdUtils;

import com.torrono.sdk.TorroNoSdk;
import com.torrono.sdk.listener.JsonCallback;
import com.torrono.sdk.listener.LoadListener;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.AdResponse;
import com.torrono.sdk.response.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告加载器, 负责请求广告.
 */
public class AdLoader {
  public final String adUnitId;
  public final Context context;
  public final String adType;
  public final LoadListener listener;
  public final Map<String, String> extras;

  public long requestStartTime;
  public String elapsedTime;
  public AdContent ad;
  public Map<String, String> requestParams;

  public static class Builder {
    public final String adUnitId;
    public final Context context;
    public final String adType;

    public Map<String, String> extras;
    public LoadListener listener;

    public Builder(Context context, String adUnitId, String adType) {
      this.context = context;
      this.adUnitId = adUnitId;
      this.adType = adType;
    }

    public AdLoader build() {
      AdLoader requestBean = new AdLoader(this);
      // Stays false only for a non-empty unit id; a blank one fails at once with 4001 and an
      // elapsed time of "0", and no request is sent.
      boolean deductError = false;

      // 校验参数
      if (TextUtils.isEmpty(requestBean.adUnitId)) {
        deductError = true;
        if (requestBean.listener != null) {
          requestBean.listener.onAdFailed(4001, "Ad unitId is empty");
        }
        SdkLog.error("Ad unitId is empty");
        requestBean.elapsedTime = "0";
        AdEventLogger.logPullFailure(requestBean.elapsedTime, requestBean.adUnitId, requestBean.context,
            requestBean.adType, 4001, "Ad unitId is empty");
      }

      if (!deductError) {
        requestBean.requestParams = new HashMap<>();
        // 广告位Id
        requestBean.requestParams.put("unitid", requestBean.adUnitId);

        // 额外参数
        if (requestBean.extras != null &&
            requestBean.extras.size() > 0) {
          // Extras are added after unitid, so an extras entry keyed "unitid" replaces the unit id;
          // device and signing keys added later overwrite extras with the same key.
          requestBean.requestParams.putAll(requestBean.extras);
        }

        // adType must be non-null here, since equals is called on it.
        if (requestBean.adType.equals("native")) {
          requestBean.requestParams.put("video_support", "1");
        }

        // Device and signing params go into this copy only, so requestParams keeps just unitid,
        // extras and video_support.
        Map<String, String> requestParam = new HashMap<>(requestBean.requestParams);
        RequestParams.fillDeviceParams(requestParam, TorroNoSdk.appContext);
        AdEventLogger.logPullStart(requestBean.adUnitId, null, requestBean.context);

        SdkLog.debug(requestParam.toString());
        // Stamped right before execute, so elapsedTime covers the network round trip and parsing.
        requestBean.requestStartTime = System.currentTimeMillis();

        ((HttpRequest) new HttpRequest<>(RequestParams.adsUrl)
            .params(requestParam))
            .execute(requestBean.callback);
      }

      // The loader is returned even when validation failed; requestParams is then null.
      return requestBean;
    }

    public static String getAdUnitId(Builder bean) {
      return bean.adUnitId;
    }

    public static Context getContext(Builder bean) {
      return bean.context;
    }

    public static String getAdType(Builder bean) {
      return bean.adType;
    }

    public static Map getExtras(Builder bean) {
      return bean.extras;
    }

    public static LoadListener getListener(Builder bean) {
      return bean.listener;
    }
  }

  public AdLoader(Builder builder) {
    this.adUnitId = Builder.getAdUnitId(builder);
    this.context = Builder.getContext(builder);
    this.adType = Builder.getAdType(builder);
    this.extras = Builder.getExtras(builder);
    this.listener = Builder.getListener(builder);
  }

  public JsonCallback<Result<AdResponse>> callback = new JsonCallback<Result<AdResponse>>() {
    @Override
    public void onError(ErrorInfo errorInfo) {
      super.onError(errorInfo);
      SdkLog.error(errorInfo.getMessage());
      elapsedTime = String.valueOf(System.currentTimeMillis() - requestStartTime);
      AdEventLogger.logPullFailure(elapsedTime, adUnitId, context, adType, errorInfo.getCode(), errorInfo.getMessage());
      if (listener != null) {
        listener.onAdFailed(errorInfo.getCode(), errorInfo.getMessage());
      }
    }

    @Override
    public void onParsed(Result<AdResponse> result) {
      // handleResult returns true after it has already reported the failure, so returning here
      // avoids a second report.
      if (handleResult(AdLoader.this, result)) {
        return;
      }

      // handleResult treats a null result as an error, so result is non-null past this point.
      assert result != null;
      AdResponse data = result.data;
      // Only the first ad in the response is kept; a reply with no ad fails as 4005.
      if (data == null || AdUtils.isEmpty(data.ads)) {
        reportError(4005, "Ad list is empty");
        return;
      }
      ad = data.ads.get(0);
      elapsedTime = String.valueOf(System.currentTimeMillis() - requestStartTime);
      AdEventLogger.logPullSuccess(ad, elapsedTime, context, adType);
      if (listener != null) {
        listener.onAdLoaded(ad);
      }
    }
  };

  /**
   * Status 1 is the only success; any other status is reported with that status as the error code
   * and msg as the message, and a null result is reported as 4005. Returns true whenever an error
   * was reported.
   */
  public static boolean handleResult(final AdLoader bean, Result result) {
    boolean err = true;
    if (result != null) {
      SdkLog.debug("req :" +"adUnitId = " + bean.adUnitId + ", suc : msg = " + result.msg + ", status = " + result.status);
      if (result.status == 1) {
        err = false;
      } else {
        bean.reportError(result.status, result.msg);
      }
    } else {
      bean.reportError(4005, "Ad parse error");
    }
    return err;
  }

  /**
   * Unlike onError, the listener hears of the failure before it is logged; the elapsed time uses
   * the same requestStartTime stamp.
   */
  public final void reportError(int errorCode, String errorMsg) {
    if (listener != null) {
      listener.onAdFailed(errorCode, errorMsg);
    }

    SdkLog.error(errorCode);
    elapsedTime = String.valueOf(System.currentTimeMillis() - requestStartTime);
    AdEventLogger.logPullFailure(elapsedTime, adUnitId, context, adType, errorCode, errorMsg);
  }
}
