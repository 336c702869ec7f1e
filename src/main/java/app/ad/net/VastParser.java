/*
 * Turns the VAST XML string held by an AdContent into a VastStruct with a streaming pull parser,
 * then copies the fields the rest of the ad code reads back onto that AdContent. Only start tags
 * are acted on; each recognised tag fills the inline ad or, for creative-level tags, the most
 * recently opened Creative and Linear. Video progress trackers are picked from the first
 * creative's tracking events by getTrackers, and parseIntOrZero keeps bad numbers from aborting
 * the parse.
 */
package app.ad.net;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.Image;

import app.ad.util.AdUtils;
import app.ad.vast.Creative;
import app.ad.vast.Linear;
import app.ad.vast.MediaFile;
import app.ad.vast.StaticResource;
import app.ad.vast.Tracking;
import app.ad.vast.VastStruct;
import app.ad.vast.VideoClicks;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastParser {
  public static void parseVast(AdContent adContent) {
    if (adContent == null || TextUtils.isEmpty(adContent.getVast()))
      return; 
    String vast = adContent.getVast();
    VastStruct vastStruct = new VastStruct();
    XmlPullParser xmlPullParser = Xml.newPullParser();
    try {
      xmlPullParser.setInput(new StringReader(vast));
      int eventType = xmlPullParser.getEventType();
      Creative creative = null;
      Linear linear = null;
      // Each pass either skips a non-start event or checks the current start tag against every
      // recognised name; nextText leaves the parser on that element's end tag, and the next() at
      // the bottom moves on from there.
      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType != XmlPullParser.START_TAG) {
          eventType = xmlPullParser.next();
          continue;
        } 
        String name = xmlPullParser.getName();
        Log.d("xmlParser", "start name:" + name);
        if ("AdTitle".equals(name))
          vastStruct.ad.inLine.title = xmlPullParser.nextText(); 
        if ("Impression".equals(xmlPullParser.getName()))
          vastStruct.ad.inLine.impressions.add(xmlPullParser.nextText()); 
        if ("Creative".equals(xmlPullParser.getName())) {
          creative = new Creative();
          vastStruct.ad.inLine.creatives.add(creative);
        } 
        // Linear-level tags below attach to the latest Linear; before the first one, linear is
        // null and those tags are dropped.
        if ("Linear".equals(xmlPullParser.getName())) {
          linear = new Linear();
          if (creative != null)
            creative.linear = linear; 
        } 
        if ("Duration".equals(xmlPullParser.getName()) && linear != null)
          linear.duration = xmlPullParser.nextText(); 
        if ("MediaFile".equals(xmlPullParser.getName()) && linear != null) {
          MediaFile mediaFile = new MediaFile();
          // Missing or non-numeric size attributes become 0, which later makes the orientation
          // check report portrait.
          mediaFile.height = parseIntOrZero(xmlPullParser.getAttributeValue(null, "height"));
          mediaFile.width = parseIntOrZero(xmlPullParser.getAttributeValue(null, "width"));
          mediaFile.url = xmlPullParser.nextText();
          linear.mediaFiles.add(mediaFile);
        } 
        if ("Tracking".equals(xmlPullParser.getName()) && linear != null) {
          Tracking tracking = new Tracking();
          tracking.event = xmlPullParser.getAttributeValue(null, "event");
          tracking.url = xmlPullParser.nextText();
          linear.trackingEvents.add(tracking);
        } 
        if ("ClickThrough".equals(xmlPullParser.getName()) && linear != null)
          linear.videoClicks.clickThrough = xmlPullParser.nextText(); 
        if ("ClickTracking".equals(xmlPullParser.getName()) && linear != null)
          linear.videoClicks.clickTrackings.add(xmlPullParser.nextText()); 
        if ("Description".equals(xmlPullParser.getName()))
          vastStruct.ad.inLine.description = xmlPullParser.nextText(); 
        if ("StaticResource".equals(xmlPullParser.getName()) && linear != null) {
          StaticResource staticResource = new StaticResource();
          xmlPullParser.nextText();
          linear.staticResources.add(staticResource);
        } 
        if ("ImageUrl".equals(xmlPullParser.getName()))
          vastStruct.ad.inLine.imageUrl = xmlPullParser.nextText(); 
        if ("ImageHeight".equals(xmlPullParser.getName()))
          vastStruct.ad.inLine.imageHeight = parseIntOrZero(xmlPullParser.nextText()); 
        if ("ImageWidth".equals(xmlPullParser.getName()))
          vastStruct.ad.inLine.imageWidth = parseIntOrZero(xmlPullParser.nextText()); 
        if ("Deeplink".equals(xmlPullParser.getName()))
          vastStruct.ad.inLine.deepLink = xmlPullParser.nextText(); 
        eventType = xmlPullParser.next();
      } 
    } catch (XmlPullParserException xmlPullParserException) {
      xmlPullParserException.printStackTrace();
    } catch (IOException iOException) {
      iOException.printStackTrace();
    } 
    // Runs even after a parse error, so whatever was gathered up to the failing tag is still kept.
    adContent.mVastStruct = vastStruct;
    if (vastStruct.ad != null && vastStruct.ad.inLine != null) {
      adContent.title = vastStruct.ad.inLine.title;
      adContent.desc = vastStruct.ad.inLine.description;
      adContent.impTrackers = vastStruct.ad.inLine.impressions;
      // The image list is replaced by a single Image built from the inline image fields, even when
      // no ImageUrl tag was present.
      adContent.image = new ArrayList<Image>();
      Image image = new Image();
      image.url = adContent.mVastStruct.ad.inLine.imageUrl;
      image.w = adContent.mVastStruct.ad.inLine.imageWidth;
      image.h = adContent.mVastStruct.ad.inLine.imageHeight;
      adContent.image.add(image);
      adContent.deepLink = adContent.mVastStruct.ad.inLine.deepLink;
      List<Creative> list = adContent.mVastStruct.ad.inLine.creatives;
      // Without a first creative that has a Linear, the click, duration, video and tracker fields
      // keep their previous values.
      if (AdUtils.isEmpty(list))
        return; 
      Creative firstCreative = list.get(0);
      if (firstCreative == null || firstCreative.linear == null)
        return; 
      Linear firstLinear = firstCreative.linear;
      VideoClicks videoClicks = firstLinear.videoClicks;
      adContent.link = videoClicks.clickThrough;
      adContent.clickTrackers = videoClicks.clickTrackings;
      adContent.duration = firstLinear.duration;
      // VAST progress events map to the quartile trackers: start, 25%, 50%, 75% and completion.
      adContent.video.imp_trackers = getTrackers("start", firstCreative);
      adContent.video.imp2_trackers = getTrackers("firstQuartile", firstCreative);
      adContent.video.imp5_trackers = getTrackers("midpoint", firstCreative);
      adContent.video.imp7_trackers = getTrackers("thirdQuartile", firstCreative);
      adContent.video.impf_trackers = getTrackers("complete", firstCreative);
      try {
        // Only the first media file decides orientation and video url; for example 1280 wide by
        // 720 high gives landscape, while a missing file leaves the url unchanged and landscape
        // false.
        MediaFile mediaFile = firstCreative.linear.mediaFiles.get(0);
        adContent.isLandscape = mediaFile.width > mediaFile.height;
        adContent.video.url = mediaFile.url;
      } catch (NullPointerException | IndexOutOfBoundsException exception) {
        adContent.isLandscape = false;
      } 
    } 
  }
  
  /**
   * Collects, in document order, the url of every tracking event of the creative's Linear whose
   * event name equals the given one; two "start" entries yield both urls, and a null event,
   * creative or Linear gives an empty list.
   */
  public static List<String> getTrackers(String event, Creative creative) {
    ArrayList<String> trackers = new ArrayList<>();
    if (creative == null || creative.linear == null)
      return trackers; 
    int i = 0;
    while (i <= creative.linear.trackingEvents.size() - 1) {
      if (event != null && event.equals(creative.linear.trackingEvents.get(i).event))
        trackers.add(creative.linear.trackingEvents.get(i).url); 
      i++;
    } 
    return trackers;
  }
  
  /**
   * Trims before parsing, so " 720 " gives 720; null, empty or non-numeric text gives 0 instead of
   * throwing.
   */
  private static int parseIntOrZero(String value) {
    if (value == null)
      return 0; 
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException numberFormatException) {
      return 0;
    } 
  }
}
