/*
 * Returns the totalMem field of a MemoryInfo the caller filled in.
 */
package com.ss.android.common.util;

import android.app.ActivityManager;

public class SystemMemoryUtils {
    public static long getTotalMem(ActivityManager.MemoryInfo info) {
        return info.totalMem;
    }
}
