/*
 * Holds one OkHttpClient, with 10-second connect and read timeouts, that HttpRequest uses for
 * every call. It is created on first use through Holder.
 */
package app.ad.http;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The SDK's HTTP settings: the client all requests share, and the app context. */
public class HttpConfig {
  public Context context;
  public final OkHttpClient client = new OkHttpClient.Builder()
      .connectTimeout(10, TimeUnit.SECONDS)
      .readTimeout(10, TimeUnit.SECONDS)
      .build();

  public static class Holder {
    public static final HttpConfig INSTANCE = new HttpConfig();
  }
}
