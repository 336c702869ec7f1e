/*
 * Keeps the target URL and a map of query parameters. params merges into the map, later keys
 * overwrite earlier ones, and it returns this for chaining.
 */
package app.ad.http.request.api;

import java.util.HashMap;
import java.util.Map;

/** A request to a URL with its query parameters. */
public abstract class ApiRequest {
  public final String url;
  public final Map<String, String> params = new HashMap<>();

  protected ApiRequest(String url) {
    this.url = url;
  }

  public ApiRequest params(Map<String, String> params) {
    this.params.putAll(params);
    return this;
  }
}
