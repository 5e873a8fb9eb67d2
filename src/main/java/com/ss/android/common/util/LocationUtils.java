package com.ss.android.common.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's location settings.
 */
public class LocationUtils {

    /**
     * The location mode of Settings.Secure: 0 off, 1 sensors only, 2 battery saving, 3 high
     * accuracy. Throws when the setting cannot be read.
     */
    public static int getLocationMode(Context context) throws Settings.SettingNotFoundException {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
    }
}
