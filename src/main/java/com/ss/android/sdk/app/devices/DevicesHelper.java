package com.ss.android.sdk.app.devices;

import android.content.Context;

/**
 * Stand-in for the device registration helper the event log is given: one instance per process
 * and nothing to register, since device ids come from the event log itself.
 */
public class DevicesHelper {
    private static DevicesHelper sInstance;

    private DevicesHelper() {
    }

    /** The context is not needed by the stand-in. */
    public static synchronized DevicesHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DevicesHelper();
        }
        return sInstance;
    }
}
