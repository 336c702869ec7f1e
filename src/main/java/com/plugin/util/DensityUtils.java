package com.plugin.util;

import android.content.Context;

public class DensityUtils {
    private static Context appContext = null;

    public static void setAppContext(Context ctx)
    {
        appContext = ctx;
    }

    /**
     * dp转px
     *
     * @param dpVal dp
     * @return px
     */
    public static int dpToPx(float dpVal) {
        // Requires setAppContext to have been called first; otherwise appContext is null.
        float scale = appContext.getResources().getDisplayMetrics().density;
        // Multiplies by the density and rounds to nearest by adding 0.5 before truncating. At
        // density 2.0, 150 gives 300.
        return (int) (dpVal * scale + 0.5f);
    }
}
