package com.ss.android.common.loader;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs keyed requests on a few background threads and hands each result to the main thread.
 * <p>
 * A request is a key plus three values: the first two reach {@link LoaderCallback#doInBackground},
 * all three come back in {@link LoaderCallback#onLoaded}. At most {@code capacity} requests wait;
 * at most {@code threadCount} run at once. A new request for a key that is already waiting
 * replaces the waiting one; two requests for the same key never run at the same time.
 * <p>
 * By default the newest request runs first (a scrolled list wants what is on screen now); the
 * FIFO constructor runs them in arrival order. When the queue is full, the request that would run
 * last is dropped without a callback.
 * <p>
 * pause() stops starting requests; running ones finish and are still delivered. stop() also
 * empties the queue and drops the results of requests still running. resume() undoes both;
 * requests made while paused or stopped wait until then.
 *
 * @param <K> request key
 * @param <A> first value, passed to the background step
 * @param <B> second value, passed to the background step
 * @param <C> third value, only handed back with the result
 * @param <R> result
 */
public class AsyncLoader<K, A, B, C, R> {

    /**
     * The two steps of a request. A callback overrides doInBackground or, under the name some
     * callers use, loadInBackground.
     */
    public interface LoaderCallback<K, A, B, C, R> {
        /**
         * Runs on a worker thread; the return value reaches onLoaded.
         */
        default R doInBackground(K key, A param, B extra) {
            return loadInBackground(key, param, extra);
        }

        /**
         * The background step for callbacks that name it this way; called only through
         * doInBackground.
         */
        default R loadInBackground(K key, A param, B extra) {
            return null;
        }

        /**
         * Runs on the main thread, also for a null result or one the background step threw on.
         */
        void onLoaded(K key, A param, B extra, C data, R result);
    }

    /** Worker threads shared by all loaders; each loader limits how many it uses at once. */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AsyncLoader-" + count.incrementAndGet());
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    });

    private static Handler mainHandler;

    static final class Task<K, A, B, C> {
        final K key;
        A param;
        B extra;
        C data;
        int generation;

        Task(K key, A param, B extra, C data) {
            this.key = key;
            this.param = param;
            this.extra = extra;
            this.data = data;
        }
    }

    final Object lock = new Object();
    private final int capacity;
    private final int threadCount;
    private final boolean fifo;
    private final LoaderCallback<K, A, B, C, R> callback;
    /** Waiting requests, oldest first. */
    private final ArrayList<Task<K, A, B, C>> pending = new ArrayList<>();
    private final HashMap<K, Task<K, A, B, C>> running = new HashMap<>();
    private int activeWorkers;
    private boolean paused;
    /** Raised by stop(); results of requests started before it are dropped. */
    private int generation;

    public AsyncLoader(int capacity, int threadCount, LoaderCallback<K, A, B, C, R> callback) {
        this(capacity, threadCount, callback, false);
    }

    /**
     * @param fifo true to run requests in arrival order instead of newest first
     */
    public AsyncLoader(int capacity, int threadCount, LoaderCallback<K, A, B, C, R> callback,
            boolean fifo) {
        this.capacity = Math.max(1, capacity);
        this.threadCount = Math.max(1, threadCount);
        this.callback = callback;
        this.fifo = fifo;
    }

    /**
     * Queues a request. A null key is ignored.
     */
    public void loadData(K key, A param, B extra, C data) {
        if (key == null) {
            return;
        }
        synchronized (lock) {
            addLocked(key, param, extra, data);
            scheduleLocked();
        }
    }

    /** Same as {@link #loadData}. */
    public void load(K key, A param, B extra, C data) {
        loadData(key, param, extra, data);
    }

    /** Same as {@link #loadData} with no second and third value. */
    public void load(K key, A param) {
        loadData(key, param, null, null);
    }

    /** Same as {@link #loadData}. */
    public void enqueue(K key, A param, B extra, C data) {
        loadData(key, param, extra, data);
    }

    /**
     * Queues several requests at once; among themselves they run in list order.
     */
    public void loadBatch(List<LoaderRequest<K, A, B, C>> requests) {
        if (requests == null || requests.isEmpty()) {
            return;
        }
        synchronized (lock) {
            // Newest-first order takes the last added first, so the list is added backwards.
            ListIterator<LoaderRequest<K, A, B, C>> it = requests.listIterator(fifo ? 0 : requests.size());
            while (fifo ? it.hasNext() : it.hasPrevious()) {
                LoaderRequest<K, A, B, C> r = fifo ? it.next() : it.previous();
                if (r != null && r.key != null) {
                    addLocked(r.key, r.param, r.extra, r.data);
                }
            }
            scheduleLocked();
        }
    }

    /**
     * Drops every waiting request; running ones finish and are delivered.
     */
    public void clearQueue() {
        synchronized (lock) {
            pending.clear();
        }
    }

    public void pause() {
        synchronized (lock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (lock) {
            paused = false;
            scheduleLocked();
        }
    }

    public void stop() {
        synchronized (lock) {
            paused = true;
            generation++;
            pending.clear();
        }
    }

    /**
     * The waiting request for key, or the running one whose result will still be delivered, or
     * null. Callers hold lock.
     */
    Task<K, A, B, C> findLocked(K key) {
        Task<K, A, B, C> task = running.get(key);
        if (task != null && task.generation == generation) {
            return task;
        }
        return findPendingLocked(key);
    }

    Task<K, A, B, C> findPendingLocked(K key) {
        for (int i = pending.size() - 1; i >= 0; i--) {
            Task<K, A, B, C> task = pending.get(i);
            if (task.key.equals(key)) {
                return task;
            }
        }
        return null;
    }

    /** Removes a waiting request. Callers hold lock. */
    void removePendingLocked(Task<K, A, B, C> task) {
        pending.remove(task);
    }

    private void addLocked(K key, A param, B extra, C data) {
        Task<K, A, B, C> task = findPendingLocked(key);
        if (task != null) {
            task.param = param;
            task.extra = extra;
            task.data = data;
            if (!fifo) {
                // Asked again: it becomes the newest.
                pending.remove(task);
                pending.add(task);
            }
            return;
        }
        if (pending.size() >= capacity) {
            if (fifo) {
                return;
            }
            pending.remove(0);
        }
        pending.add(new Task<>(key, param, extra, data));
    }

    private void scheduleLocked() {
        while (!paused && activeWorkers < threadCount && nextIndexLocked() >= 0) {
            activeWorkers++;
            WORKERS.execute(this::work);
        }
    }

    /** Index of the next request that may start (its key not running), or -1. */
    private int nextIndexLocked() {
        int n = pending.size();
        for (int i = 0; i < n; i++) {
            int index = fifo ? i : n - 1 - i;
            if (!running.containsKey(pending.get(index).key)) {
                return index;
            }
        }
        return -1;
    }

    private void work() {
        while (true) {
            Task<K, A, B, C> task;
            synchronized (lock) {
                int index = paused ? -1 : nextIndexLocked();
                if (index < 0) {
                    activeWorkers--;
                    return;
                }
                task = pending.remove(index);
                task.generation = generation;
                running.put(task.key, task);
            }
            R result = null;
            try {
                result = callback.doInBackground(task.key, task.param, task.extra);
            } catch (Throwable e) {
                Logger.w("AsyncLoader", "load " + task.key + " failed: " + e);
            }
            synchronized (lock) {
                running.remove(task.key);
            }
            deliver(task, result);
        }
    }

    private void deliver(final Task<K, A, B, C> task, final R result) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (task.generation != generation) {
                        return;
                    }
                }
                callback.onLoaded(task.key, task.param, task.extra, task.data, result);
            }
        });
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
