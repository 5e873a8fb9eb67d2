package com.ss.android.common.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness of one activity's window, on the 0..1 scale of
 * WindowManager.LayoutParams.screenBrightness.
 */
public class BrightnessUtils {

    /**
     * The window's own brightness when one was set, otherwise the system setting scaled from
     * 0..255 to 0..1. Returns 0.5 when neither can be read.
     */
    public static float getBrightness(Activity activity) {
        if (activity == null) {
            return 0.5f;
        }
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness >= 0f) {
            return brightness;
        }
        try {
            int system = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            return system / 255f;
        } catch (Exception e) {
            return 0.5f;
        }
    }

    /**
     * Sets the window brightness from a value on the 0..255 scale; values outside it are clamped,
     * and 0 is raised to 1 so the screen never goes fully dark.
     */
    public static void setBrightness(Activity activity, int brightness) {
        if (activity == null) {
            return;
        }
        if (brightness < 1) {
            brightness = 1;
        } else if (brightness > 255) {
            brightness = 255;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(params);
    }
}
