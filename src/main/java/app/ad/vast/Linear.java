/*
 * A linear creative: its duration as text, plus media files, tracking events, clicks and static
 * resources, all created empty.
 */
package app.ad.vast;

import java.util.ArrayList;
import java.util.List;

public class Linear {
  public String duration;
  public List<MediaFile> mediaFiles = new ArrayList<>();
  public List<Tracking> trackingEvents = new ArrayList<>();
  public VideoClicks videoClicks = new VideoClicks();
  public List<StaticResource> staticResources = new ArrayList<>();
}
