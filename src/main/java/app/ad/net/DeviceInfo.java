/*
 * Keeps device identifiers in static fields and saves them through AdUtils string storage so later
 * launches reuse them. The advertising id comes from memory, then storage, and getGaid only starts
 * a lookup on the shared pool when both are empty.
 */
package app.ad.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torrono.sdk.listener.ResponseListener;

import app.ad.util.AdUtils;

import java.util.Locale;

public class DeviceInfo {
  public static String deviceToken;
  public static String androidId;
  public static String gaid = "";
  public static String networkRegion;
  public static String softId;
  public static String abSlot;

  /**
   * Loads the ids kept from earlier launches; the advertising id itself is fetched after this.
   */
  public static void init(Context context) {
    getAndroidId(context);
    if (TextUtils.isEmpty(gaid))
      gaid = AdUtils.getString("key_gaid", "");
  }
  
  /**
   * Prefers the mobile network's country and falls back to the default locale's country when that
   * is empty; the result is upper-cased, so "us" becomes "US".
   */
  public static String getCountryCode(Context context) {
    String countryCode = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
    if (TextUtils.isEmpty(countryCode))
      countryCode = Locale.getDefault().getCountry(); 
    return countryCode.toUpperCase();
  }
  
  /**
   * Runs the lookup on the calling thread, saves the id under key_gaid and reports it to the
   * optional listener; a failure goes to onError with the exception message.
   */
  public static void fetchGaid(Context context, ResponseListener listener) {
    try {
      gaid = AdUtils.getAdvertisingIdInfo(context).id;
      Logger.log(16, Logger.tag, "Gaid " + gaid);
      AdUtils.putString("key_gaid", gaid);
      if (listener != null)
        listener.onSuccess(gaid); 
    } catch (Exception exception) {
      if (listener != null)
        listener.onError(exception.getMessage()); 
      exception.printStackTrace();
    } 
  }
  
  /**
   * Resolves in three steps: memory, then the stored key_androidId, then the system setting, which
   * is saved for later launches.
   */
  @SuppressLint({"HardwareIds"})
  public static String getAndroidId(Context context) {
    if (TextUtils.isEmpty(androidId))
      androidId = AdUtils.getString("key_androidId", ""); 
    if (TextUtils.isEmpty(androidId)) {
      androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      AdUtils.putString("key_androidId", androidId);
    } 
    return androidId;
  }
  
  public static void fetchGaidAsync(Context context, ResponseListener listener) {
    ThreadPool.executor.submit(() -> {
      fetchGaid(context, listener);
    });
  }
  
  public static synchronized String getGaid(Context context) {
    if (!TextUtils.isEmpty(gaid))
      return gaid; 
    gaid = AdUtils.getString("key_gaid", "");
    if (!TextUtils.isEmpty(gaid))
      return gaid; 
    // Both sources are empty, so the fetch runs in the background; this call returns the empty
    // value and only a later call sees the fetched id.
    fetchGaidAsync(context, null);
    return gaid;
  }
}
