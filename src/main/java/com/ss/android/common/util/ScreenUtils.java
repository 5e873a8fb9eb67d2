package com.ss.android.common.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen measurements.
 */
public class ScreenUtils {

    /**
     * Writes the size of the default display in pixels into outSize, or the size of the
     * resources' display metrics when there is no window manager.
     */
    public static void getScreenSize(Context context, Point outSize) {
        if (context == null || outSize == null) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm != null ? wm.getDefaultDisplay() : null;
        if (display != null) {
            display.getSize(outSize);
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        outSize.set(dm.widthPixels, dm.heightPixels);
    }
}
