/*
 * Reads the whole body as a string on the network thread and closes the response even when reading
 * throws.
 */
package app.ad.http.callback;

import adsdk.internal.core.net.callback.BaseCallback;

import okhttp3.Response;

/** A callback that takes the response body as text. */
public abstract class RequestCallback extends BaseCallback<String> {

  @Override
  public String convertResponse(Response response) throws Exception {
    try {
      return response.body().string();
    } finally {
      response.close();
    }
  }
}
