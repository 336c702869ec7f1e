/*
 * One shared 24-hour hours:minutes formatter, created once at class load with the device's default
 * locale.
 */
package app.ad.net;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {
  @SuppressLint({"ConstantLocale"})
  public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
}
