/*
 * Keeps web URLs inside the WebView and hands any other URL to AdUtils.openUrl with the SDK
 * application context, returning true so the WebView does not try to load it itself.
 */
package app.ad.net;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrono.sdk.TorroNoSdk;

import app.ad.util.AdUtils;

public final class AdWebViewClient extends WebViewClient {

  @Override
  public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    if (!AdUtils.isWebUrl(url)) {
      AdUtils.openUrl(TorroNoSdk.appContext, url);
      return true;
    } else {
      return super.shouldOverrideUrlLoading(view, url);
    }
  }
}
