package com.ss.android.common.util;

/**
 * Hears the progress of a download; key says which download it is.
 */
public interface Supplier<T> {
    void postProgress(int progress, T key);
}
