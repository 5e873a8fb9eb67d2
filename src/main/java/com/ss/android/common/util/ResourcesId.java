package com.ss.android.common.util;

import android.content.Context;

/**
 * Looks resource ids up by type and name in the host's package, so the SDK's code needs no R class.
 */
public class ResourcesId {
    private static ResourcesId sInstance;
    private final Context mContext;

    private ResourcesId(Context context) {
        mContext = context;
    }

    public static synchronized void init(Context context) {
        sInstance = new ResourcesId(context.getApplicationContext());
    }

    public static ResourcesId inst() {
        return sInstance;
    }

    /** Returns 0 when no resource of that type and name exists. */
    public int getId(String type, String name) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
