/*
 * Immutable holder for one tracker URL string.
 */
package app.ad.net;

public final class TrackerUrl {
  public final String url;

  public TrackerUrl(final String url, final boolean doReplacement) {
    this.url = url;
  }
}
