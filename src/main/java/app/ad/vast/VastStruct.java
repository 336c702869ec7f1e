/*
 * Every level is created empty up front, so ad.inLine.creatives and impressions can be read
 * without null checks. title, image and deepLink stay null until set.
 */
package app.ad.vast;

import java.util.ArrayList;
import java.util.List;

/** A parsed VAST document: its Ad and that Ad's InLine. */
public class VastStruct {
  public Ad ad = new Ad();

  public static class Ad {
    public InLine inLine = new InLine();
  }

  public static class InLine {
    public String title;
    public String description;
    public List<String> impressions = new ArrayList<>();
    public List<Creative> creatives = new ArrayList<>();
    public String imageUrl;
    public int imageWidth;
    public int imageHeight;
    public String deepLink;
  }
}
