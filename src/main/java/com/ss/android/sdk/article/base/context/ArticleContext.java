package com.ss.android.sdk.article.base.context;

import android.content.Context;

/**
 * Holds the application context for article code that has no context of its own at hand.
 */
public class ArticleContext {
    private static volatile Context sAppContext;

    /** Only the application context of the given one is kept. */
    public static void setAppContext(Context context) {
        sAppContext = context == null ? null : context.getApplicationContext();
    }

    /** Null until the SDK has been created. */
    public static Context getAppContext() {
        return sAppContext;
    }
}
