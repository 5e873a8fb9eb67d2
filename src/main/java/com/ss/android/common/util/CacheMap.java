package com.ss.android.common.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A map that holds its values weakly: it finds a value while something else still uses it, and
 * lets it go after that.
 */
public class CacheMap<K, V> {
    private final Map<K, WeakReference<V>> map = new HashMap<K, WeakReference<V>>();

    public synchronized V get(K key) {
        WeakReference<V> ref = map.get(key);
        V value = ref == null ? null : ref.get();
        if (ref != null && value == null) {
            map.remove(key);
        }
        return value;
    }

    public synchronized void put(K key, V value) {
        map.put(key, new WeakReference<V>(value));
    }

    public synchronized void remove(K key) {
        map.remove(key);
    }

    public synchronized boolean isEmpty() {
        return map.isEmpty();
    }
}
