/*
 * Single data provider, created lazily from the application context, that gives the base provider
 * the AppLog header key list.
 */
package com.ss.android.sdk.applog;

import android.content.Context;

import com.ss.android.sdk.applog.base.BaseDataProvider;

public class AppLogDataProvider extends BaseDataProvider {
    private static final Object sLock = new Object();
    private static BaseDataProvider sInstance = null;

    private AppLogDataProvider(Context context) {
        super(context);
    }

    /**
     * The first caller's context is the one used; later contexts are ignored.
     */
    public static BaseDataProvider getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new AppLogDataProvider(context.getApplicationContext());
            }
        }
        return sInstance;
    }

    @Override
    protected String[] getHeaderKeys() {
        return AppLog.HEADER_KEYS;
    }
}
