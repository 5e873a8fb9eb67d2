package com.ss.android.common.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Download control shared by the loaders of one screen and handed through the HTTP layer with
 * each download. cancel() drops the downloads running at that moment (their results count as
 * failed) while later ones go ahead; release() drops every download for good, for a screen that
 * is gone.
 */
public class DownloadSettings {
    private final AtomicInteger cancelCount = new AtomicInteger();
    private final ThreadLocal<Integer> startCount = new ThreadLocal<Integer>();
    private volatile boolean released;

    /** Called by NetworkUtils.downloadFile on the downloading thread before it starts. */
    void onDownloadStart() {
        startCount.set(cancelCount.get());
    }

    /** Drops the downloads running now. */
    public void cancel() {
        cancelCount.incrementAndGet();
    }

    /**
     * True after release, or when cancel was called since the current thread's download
     * started.
     */
    public boolean isCanceled() {
        if (released) {
            return true;
        }
        Integer started = startCount.get();
        return started != null && started != cancelCount.get();
    }

    /** Drops all downloads, now and later. */
    public void release() {
        released = true;
        cancel();
    }

    /** The same as release(). */
    public void clear() {
        release();
    }
}
