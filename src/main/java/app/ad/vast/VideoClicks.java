/*
 * The click-through URL and the URLs to call when a click is tracked.
 */
package app.ad.vast;

import java.util.ArrayList;
import java.util.List;

public class VideoClicks {
  public String clickThrough;
  public List<String> clickTrackings = new ArrayList<>();
}
