/*
 * Pairs a tracking event name with the URL to call for that event.
 */
package app.ad.vast;

public class Tracking {
  public String event;
  public String url;
}
