package com.ss.android.sdk.applog.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    /** "height*width" in pixels, or null without a context. */
    public static String getResolution(Context context) {
        if (context == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels + "*" + dm.widthPixels;
    }

    /** The screen's density in dpi, or 0 without a context. */
    public static int getDpi(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
