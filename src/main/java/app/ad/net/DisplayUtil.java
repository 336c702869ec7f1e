/*
 * Caches the screen size in static fields and checks whether a named activity is at the top of the
 * most recent running task.
 */
package app.ad.net;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.List;

public class DisplayUtil {
    /**
     * Both stay zero until loadScreenSize has run with an available WindowManager; if none is
     * returned, earlier values are kept.
     */
    public static int screenHeight;
    public static int screenWidth;

    public static void loadScreenSize(Context context) {

        WindowManager windowManager = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE));
        if (windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
    }

    /**
     * 判断这个activity页面是否在前台显示
     */
    public static boolean isTopActivity(Context context, String activityName) {
        // Returns false for a null context or an empty name. The comparison uses the full class
        // name, so activityName must be package-qualified.
        boolean isTop = false;
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cName = list.get(0).topActivity;
            String className = cName.getClassName();
            if (activityName.equals(className)) {
                isTop = true;
            }
        }
        return isTop;
    }

}
