package com.ss.android.common.loader;

/**
 * One request for {@link AsyncLoader#loadBatch}: the key and the three values of
 * {@link AsyncLoader#loadData}.
 */
public class LoaderRequest<K, A, B, C> {
    public final K key;
    public final A param;
    public final B extra;
    public final C data;

    public LoaderRequest(K key, A param, B extra, C data) {
        this.key = key;
        this.param = param;
        this.extra = extra;
        this.data = data;
    }
}
