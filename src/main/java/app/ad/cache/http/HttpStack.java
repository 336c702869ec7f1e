/*
 * Wraps an OkHttpClient to make a blocking GET. open returns the Response unread, so the caller
 * must close it.
 */
package app.ad.cache.http;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches the original of a proxied URL. */
public class HttpStack {
  public final OkHttpClient client;

  public HttpStack(OkHttpClient client) {
    this.client = client;
  }

  public Response open(String url) throws IOException {
    return client.newCall(new Request.Builder().url(url).build()).execute();
  }
}
