/*
 * Handles the parsed init response. It logs the update time and the upload log ratio, then saves
 * last_update_time, last_upload_log_ratio and compression to the SDK preferences through AdUtils.
 * A null result or null data does nothing at all.
 */
package app.ad.load;

import android.text.TextUtils;

import app.ad.net.SdkLog;
import app.ad.util.AdUtils;

import com.torrono.sdk.TorroNoSdk;
import com.torrono.sdk.listener.JsonCallback;
import com.torrono.sdk.response.BaseBean;
import com.torrono.sdk.response.InitResponse;
import com.torrono.sdk.response.Result;

/**
 * 初始化请求回调.
 */
public final class InitCallback extends JsonCallback<Result<InitResponse>> {

  /**
   * Settings are stored only when appContext is set. Otherwise 2001 is logged and the response is
   * dropped.
   */
  @Override
  public void onParsed(Result<InitResponse> result) {
    if (result != null && result.data != null){
      SdkLog.debug("suc " + result.data.lastupdatetime  +" status");
      BaseBean base = result.data.base;
      // The ratio is logged only when present; its storing below follows its own rule.
      if (base != null && base.uploadLogRatio != null){
        SdkLog.debug("uploadLogRatio " + result.data.base.uploadLogRatio + "");
      }
      InitResponse init = result.data;
      if (TorroNoSdk.appContext == null) {
        SdkLog.error(2001);
      } else {
        // An empty value leaves the previously stored value in place.
        if (!TextUtils.isEmpty(init.lastupdatetime)) {
          AdUtils.putString("last_update_time", init.lastupdatetime);
        }

        if (init.base != null) {
          // A base without uploadLogRatio stores 1.0. A missing base leaves the stored ratio
          // unchanged.
          AdUtils.putFloat("last_upload_log_ratio", init.base.uploadLogRatio != null ? init.base.uploadLogRatio : 1.0f);
        }

        // Compression is overwritten only by a non-empty value, so an empty value keeps the stored
        // setting.
        if (init.base != null && !TextUtils.isEmpty(init.base.compression)) {
          AdUtils.putString("compression", init.base.compression);
        }
      }
    }
  }
}
