/*
 * Discards parsed results; any other callback behavior comes from JsonCallback.
 */
package app.ad.load;

import com.torrono.sdk.listener.JsonCallback;
import com.torrono.sdk.response.Result;

public final class EmptyCallback extends JsonCallback<Result<Object>> {

  @Override
  public void onParsed(Result<Object> result) {
  }
}
