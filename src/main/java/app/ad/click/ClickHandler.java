/*
 * Opens a clicked ad by the first route that applies, then logs a click event tagged with that
 * route. The checks run in a fixed order: a 302 link, then the deep link, then the in-app web page
 * when handleByWeb is set and the link is not a market link, and otherwise a fallback through the
 * ad link itself.
 */
package app.ad.click;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.ad.net.AdEventLogger;
import app.ad.util.AdUtils;

import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.ui.activity.InteractiveWebActivity;

public class ClickHandler {

  public final Context context;
  public final String source;
  public final String placement;

  public ClickHandler(Context context, String source, String placement) {
    this.context = context;
    this.source = source;
    this.placement = placement;
  }

  /**
   * 处理广告点击事件 .
   */
  public void handleClick(AdContent ad, boolean handleByWeb) {
    String clickAction;
    if (ad.is302Link()) {
      AdUtils.open302Link(ad.link);
      clickAction = "302link";
    } else if (!TextUtils.isEmpty(ad.deepLink) && AdUtils.openDeepLink(context,
        ad.deepLink)) {
      clickAction = "deeplink";
    } else if (handleByWeb && !AdUtils.isMarketLink(ad.link)) {
      clickAction = "landing_page";
      Intent intent = new Intent(context, InteractiveWebActivity.class);
      intent.putExtra("data", ad);
      context.startActivity(intent);
    } else {
      // The fallback first tries the link as a deep link; a browser is used only when that fails,
      // the link is a market link and it starts with http.
      if (!TextUtils.isEmpty(ad.link) && !AdUtils.openDeepLink(context,
          ad.link) && AdUtils.isMarketLink(ad.link)) {
        if (ad.link.startsWith("http")) {
          // 用浏览器打开链接
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.link));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      // The label depends only on isMarketLink, not on which attempt above ran.
      clickAction = AdUtils.isMarketLink(ad.link) ? "market" : "browser";
    }

    AdEventLogger.logClick(ad, context, source, clickAction, "click");
  }

}
