/*
 * Returns the large-heap memory limit, in megabytes, granted to this app.
 */
package com.ss.android.common.util;

import android.app.ActivityManager;

public class ActivityManagerUtils {
    public static int getLargeMemoryClass(ActivityManager am) {
        return am.getLargeMemoryClass();
    }
}
