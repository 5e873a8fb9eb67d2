package com.ss.android.common.util;

import com.ss.android.sdk.app.AppContext;

/**
 * Holds the process-wide AppContext, set once the SDK singleton is created.
 */
public class AppContextManager {
    private static volatile AppContext sAppContext;

    public static void setAppContext(AppContext appContext) {
        sAppContext = appContext;
    }

    /** Null until the SDK has been created. */
    public static AppContext getAppContext() {
        return sAppContext;
    }
}
