package app.ad.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.torrono.sdk.TorroNoSdk;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApkInstaller {
  /**
   * The entry is recorded before the install intent is tried, so it stays even if the launch
   * fails.
   */
  public static Map<String, String> apkPaths = new HashMap<String, String>();
  
  public static boolean hasPlayStore = false;
  
  static {
    // Runs once at class load and needs TorroNoSdk.appContext already set. Any exception,
    // including the Play Store package not being found, leaves hasPlayStore false.
    try {
      TorroNoSdk.appContext.getPackageManager().getPackageInfo("com.android.vending", 0);
      hasPlayStore = true;
    } catch (Exception exception) {
      hasPlayStore = false;
    } 
  }
  
  public static void installApk(Context context, String adId, String taskTag, File apkFile) {
    apkPaths.put(adId, taskTag);
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // A new task is required when the context is not an Activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Uri uri;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Newer Android versions require a content URI from the FileProvider
        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".download.fileprovider", apkFile);
        // Lets the installer read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } else {
        uri = Uri.fromFile(apkFile);
      } 
      intent.setDataAndType(uri, "application/vnd.android.package-archive");
      context.startActivity(intent);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    } 
  }
}
