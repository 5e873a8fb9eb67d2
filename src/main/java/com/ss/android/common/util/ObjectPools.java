package com.ss.android.common.util;

/**
 * Small object pools that keep released objects for reuse instead of letting them be collected.
 */
public final class ObjectPools {

    private ObjectPools() {
    }

    public interface Pool<T> {

        /** A pooled object, or null when the pool is empty. */
        T acquire();

        /** Keeps the object for a later acquire; false when the pool is full. */
        boolean release(T instance);
    }

    /**
     * A pool of at most maxPoolSize objects; not thread-safe. Releasing an object that is already
     * in the pool throws IllegalStateException.
     */
    public static class SimplePool<T> implements Pool<T> {
        private final Object[] pool;
        private int poolSize;

        public SimplePool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            pool = new Object[maxPoolSize];
        }

        @Override
        @SuppressWarnings("unchecked")
        public T acquire() {
            if (poolSize > 0) {
                int lastPooledIndex = poolSize - 1;
                T instance = (T) pool[lastPooledIndex];
                pool[lastPooledIndex] = null;
                poolSize--;
                return instance;
            }
            return null;
        }

        @Override
        public boolean release(T instance) {
            for (int i = 0; i < poolSize; i++) {
                if (pool[i] == instance) {
                    throw new IllegalStateException("Already in the pool!");
                }
            }
            if (poolSize < pool.length) {
                pool[poolSize] = instance;
                poolSize++;
                return true;
            }
            return false;
        }
    }
}
