package com.ss.android.common.util;

import android.os.Debug;

/**
 * Reads the MemoryInfo totals that are not public API on every Android version; -1 where a
 * version lacks one.
 */
public class DebugMemoryUtils {
    private static int call(Debug.MemoryInfo info, String method) {
        try {
            return (Integer) Debug.MemoryInfo.class.getMethod(method).invoke(info);
        } catch (Throwable t) {
            return -1;
        }
    }

    public static int getTotalPrivateClean(Debug.MemoryInfo info) {
        return call(info, "getTotalPrivateClean");
    }

    public static int getTotalSharedClean(Debug.MemoryInfo info) {
        return call(info, "getTotalSharedClean");
    }

    public static int getTotalSwappablePss(Debug.MemoryInfo info) {
        return call(info, "getTotalSwappablePss");
    }
}
