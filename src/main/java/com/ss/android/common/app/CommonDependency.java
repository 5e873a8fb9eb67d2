package com.ss.android.common.app;

/**
 * Services an embedding app may supply to the SDK (CommonDependencyManager loads the
 * implementation and hands out a proxy): rewriting the URLs pages load, and watching image loads
 * and network timings.
 */
public interface CommonDependency {

    /** The URL to load in place of the given http(s) URL. */
    String handleUrl(String url);

    /**
     * One image download: its URL, duration in ms, size in bytes, status (200 on success, else an
     * error code), error message and the failure, if any.
     */
    void monitorImageLoad(String url, long duration, int size, int status, String message,
            Throwable error);

    void onImageLoadSuccess();

    void onImageLoadFailure();

    /** The duration in ms of a request made on the given network type. */
    void monitorNetworkTime(String url, int networkType, long duration);

    /** A failed request: the network type it was made on and its error code. */
    void monitorNetworkError(String url, int networkType, int errorCode);
}
