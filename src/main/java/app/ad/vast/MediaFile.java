/*
 * One media rendition: its width, its height and the URL to fetch it from.
 */
package app.ad.vast;

public class MediaFile {
  public int width;
  public int height;
  public String url;
}
