/*
 * Callback for log uploads that only writes the outcome to SdkLog, labelling successes with the
 * act value it was created with.
 */
package app.ad.net;

import com.torrono.sdk.response.StringCallbackListener;

public final class LogResponseListener implements StringCallbackListener {

  public final String action;
  public LogResponseListener(final String action) {
    this.action = action;
  }

  @Override
  public void onError(final Exception e) {
    SdkLog.d("fail " + e);
  }

  @Override
  public void onSuccess(final String response) {
    SdkLog.d("suc： " + action + " " + response + " status " + response);
  }
}
