/*
 * Keeps released card views in one bounded pool per view type, so they can later be reused for
 * cards of the same type.
 */
package com.ss.android.sdk.minusscreen.feed.ui.card;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ObjectPools;

/**
 * 按ViewType来缓存Views。每个ViewType缓存池容量相同。
 */
public class CardViewPool <T extends ViewGroup> {

    /**
     * key : viewType
     * value : pool of views
     */
    private SparseArray<ObjectPools.Pool<T>> pools;
    /**
     * Applied to every per-type pool, and must be positive.
     */
    private int capacity;

    /**
     * @param capacity capacity for each view type.
     */
    public CardViewPool(int capacity) {
        pools = new SparseArray<>();

        this.capacity = capacity;
        // Zero or negative capacity is rejected, so construction fails instead of creating pools
        // that can hold nothing.
        if (this.capacity <= 0) {
            throw new IllegalArgumentException("The ViewPool capacity must more than 0.");
        }
    }

    /**
     * Returns null when nothing has been released for this type yet. Otherwise it returns whatever
     * that type's pool hands out.
     */
    public T acquire(int viewType) {
        ObjectPools.Pool<T> pool = pools.get(viewType);
        T result = pool == null ? null : pool.acquire();
        if (Logger.isDebug()) {
            Logger.d("CardViewPools", "CardViewPools.acquire: type = " + viewType + ", result = " + result);
        }
        return result;
    }

    public boolean release(int viewType, T view) {
        ObjectPools.Pool<T> pool = pools.get(viewType);
        if (pool == null) {
            // Pools are created lazily on the first release of a type, and each gets the shared
            // capacity.
            pool = new ObjectPools.SimplePool<T>(capacity);
            pools.put(viewType, pool);
        }

        // The pool's result is passed back to the caller unchanged.
        boolean ret = pool.release(view);
        if (Logger.isDebug()) {
            Logger.d("CardViewPools", "CardViewPools.release: type = " + viewType + ", result = " + ret);
        }
        return ret;
    }
}
