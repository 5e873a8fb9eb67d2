package com.ss.android.common.loader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An {@link AsyncLoader} whose requests carry the targets (views) waiting for the result. Loading a
 * key that is already waiting or running adds the target to that request instead of loading
 * again, and a target waits for one key at a time: loading it for another key takes it off the
 * first. The result reaches every target still attached when it arrives.
 *
 * @param <T> target type
 */
public class AsyncImageLoader<K, A, B, T, R> {

    public interface AsyncImageLoaderCallback<K, A, B, T, R> {
        /**
         * Runs on a worker thread.
         */
        R doInBackground(K key, A param, B extra);

        /**
         * Runs on the main thread with the targets still waiting, possibly none.
         */
        void onLoaded(K key, A param, B extra, Collection<T> targets, R result);
    }

    private final AsyncLoader<K, A, B, Set<T>, R> loader;
    /** The request each target waits on. Guarded by loader.lock. */
    private final IdentityHashMap<T, AsyncLoader.Task<K, A, B, Set<T>>> waiting =
            new IdentityHashMap<>();

    public AsyncImageLoader(int capacity, int threadCount,
            final AsyncImageLoaderCallback<K, A, B, T, R> callback) {
        loader = new AsyncLoader<>(capacity, threadCount,
                new AsyncLoader.LoaderCallback<K, A, B, Set<T>, R>() {
                    @Override
                    public R doInBackground(K key, A param, B extra) {
                        return callback.doInBackground(key, param, extra);
                    }

                    @Override
                    public void onLoaded(K key, A param, B extra, Set<T> targets, R result) {
                        ArrayList<T> list;
                        synchronized (loader.lock) {
                            list = new ArrayList<>(targets);
                            for (T target : targets) {
                                AsyncLoader.Task<K, A, B, Set<T>> task = waiting.get(target);
                                if (task != null && task.data == targets) {
                                    waiting.remove(target);
                                }
                            }
                            // Later loads of this key start a new request.
                            targets.clear();
                        }
                        callback.onLoaded(key, param, extra, list, result);
                    }
                });
    }

    /**
     * Loads key for target; a null target just loads.
     */
    public void load(K key, A param, B extra, T target) {
        if (key == null) {
            return;
        }
        synchronized (loader.lock) {
            if (target != null) {
                detachLocked(target);
            }
            AsyncLoader.Task<K, A, B, Set<T>> task = loader.findLocked(key);
            if (task != null && task.data != null) {
                if (target != null) {
                    task.data.add(target);
                    waiting.put(target, task);
                }
                // Moves a waiting request to the front; a running one is left alone.
                if (loader.findPendingLocked(key) == task) {
                    loader.loadData(key, param, extra, task.data);
                }
                return;
            }
            Set<T> targets = new LinkedHashSet<>();
            if (target != null) {
                targets.add(target);
            }
            loader.loadData(key, param, extra, targets);
            task = loader.findPendingLocked(key);
            if (target != null && task != null) {
                waiting.put(target, task);
            }
        }
    }

    /**
     * Takes target off the request for key; a waiting request left without targets is dropped.
     */
    public void cancel(K key, T target) {
        if (key == null || target == null) {
            return;
        }
        synchronized (loader.lock) {
            AsyncLoader.Task<K, A, B, Set<T>> task = waiting.get(target);
            if (task != null && key.equals(task.key)) {
                detachLocked(target);
            }
        }
    }

    public void pause() {
        loader.pause();
    }

    public void resume() {
        loader.resume();
    }

    /**
     * Drops waiting requests and the results of running ones, and forgets all targets.
     */
    public void stop() {
        synchronized (loader.lock) {
            loader.stop();
            waiting.clear();
        }
    }

    private void detachLocked(T target) {
        AsyncLoader.Task<K, A, B, Set<T>> task = waiting.remove(target);
        if (task == null || task.data == null) {
            return;
        }
        task.data.remove(target);
        if (task.data.isEmpty() && loader.findPendingLocked(task.key) == task) {
            loader.removePendingLocked(task);
        }
    }
}
