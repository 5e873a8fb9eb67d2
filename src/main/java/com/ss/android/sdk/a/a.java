package com.ss.android.sdk.a;

import com.ss.android.common.app.CommonDependency;
import com.ss.android.common.util.Logger;

/**
 * The SDK's own CommonDependency, the class CommonDependencyManager loads by this name: pages load
 * their URLs as given, and image and network timings go to the log.
 */
public class a implements CommonDependency {
    private static final String TAG = "CommonDependency";

    public String handleUrl(String url) {
        return url;
    }

    public void monitorImageLoad(String url, long duration, int size, int status, String message, Throwable error) {
        Logger.d(TAG, "image " + url + " status " + status + " " + size + " bytes in " + duration + " ms"
                + (message == null ? "" : ": " + message));
    }

    public void onImageLoadSuccess() {
    }

    public void onImageLoadFailure() {
    }

    public void monitorNetworkTime(String url, int networkType, long duration) {
        Logger.d(TAG, "request " + url + " on network " + networkType + " in " + duration + " ms");
    }

    public void monitorNetworkError(String url, int networkType, int errorCode) {
        Logger.d(TAG, "request " + url + " on network " + networkType + " failed: " + errorCode);
    }
}
