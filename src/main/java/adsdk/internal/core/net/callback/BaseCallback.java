/*
 * Subclasses turn a raw OkHttp Response into T and receive the result wrapped in ErrorInfo.
 * Overriding onError is optional.
 */
package adsdk.internal.core.net.callback;

import app.ad.http.error.ErrorInfo;

import okhttp3.Response;

/** What HttpRequest.execute reports to, on the main thread; convertResponse runs on the network thread. */
public abstract class BaseCallback<T> {

  public abstract T convertResponse(Response response) throws Exception;

  public abstract void onSuccess(ErrorInfo<T> response);

  public void onError(ErrorInfo<T> error) {
  }
}
