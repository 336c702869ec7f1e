/*
 * Adds params to url as query parameters, enqueues the request on the shared HttpConfig client and
 * routes every outcome through a main-thread Handler. onError gets code -1 for a bad URL or an I/O
 * failure, the HTTP status for a non-2xx reply, and 4005 when convertResponse throws.
 */
package app.ad.http.request;

import android.os.Handler;
import android.os.Looper;

import adsdk.internal.core.net.callback.BaseCallback;

import app.ad.http.HttpConfig;
import app.ad.http.error.ErrorInfo;
import app.ad.http.request.api.ApiRequest;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A GET with the parameters in the query. The body is converted on the network thread and the
 * result reaches the callback on the main thread.
 */
public class HttpRequest<T> extends ApiRequest {

  public HttpRequest(String url) {
    super(url);
  }

  public void execute(final BaseCallback<T> callback) {
    // This handler is bound to the main looper, so callbacks land on the main thread whichever
    // thread calls execute.
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    HttpUrl httpUrl = HttpUrl.parse(url);
    if (httpUrl == null) {
      deliverError(mainHandler, callback, -1, "Bad url: " + url);
      return;
    }
    HttpUrl.Builder builder = httpUrl.newBuilder();
    // OkHttp encodes each entry as one query pair. A key already present in url gets a second
    // pair; the existing one is not replaced.
    for (Map.Entry<String, String> e : params.entrySet()) {
      builder.addQueryParameter(e.getKey(), e.getValue());
    }
    Request request = new Request.Builder().url(builder.build()).build();
    HttpConfig.Holder.INSTANCE.client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        deliverError(mainHandler, callback, -1, String.valueOf(e.getMessage()));
      }

      @Override
      public void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
          response.close();
          deliverError(mainHandler, callback, response.code(), "HTTP " + response.code());
          return;
        }
        try {
          // Conversion runs here on OkHttp's thread; only the delivery is posted.
          final T data = callback.convertResponse(response);
          mainHandler.post(() -> callback.onSuccess(new ErrorInfo<>(data, response.code(), "")));
        } catch (Exception e) {
          deliverError(mainHandler, callback, 4005, String.valueOf(e.getMessage()));
        }
      }
    });
  }

  private void deliverError(Handler mainHandler, BaseCallback<T> callback, int code, String message) {
    mainHandler.post(() -> callback.onError(new ErrorInfo<T>(null, code, message)));
  }
}
