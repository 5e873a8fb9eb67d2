package com.ss.android.common.loader;

import android.util.LruCache;

/**
 * Keeps the most recently used decoded images, counted by entries. Evicted bitmaps are not
 * recycled, since a view may still be drawing them.
 */
public class BitmapLruCache<K, V> extends LruCache<K, V> {
    private static final int DEFAULT_SIZE = 8;

    public BitmapLruCache() {
        this(DEFAULT_SIZE);
    }

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }
}
