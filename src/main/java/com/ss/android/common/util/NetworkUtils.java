package com.ss.android.common.util;

import com.ss.android.sdk.applog.utils.BaseNetworkUtils;

/**
 * The SDK's network helpers, on top of BaseNetworkUtils.
 */
public class NetworkUtils extends BaseNetworkUtils {
    private static volatile boolean sEnabled = true;

    /** Follows the event log's switch (AppLogCrashHandler). */
    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }
}
