/*
 * Runs ApiThread tasks on a fixed set of daemon worker threads that share one priority queue.
 * start() creates the workers, each blocking on the queue and running one task at a time;
 * enqueue() may be called from any thread, before or after start().
 */
package com.ss.android.common.util;

import com.ss.android.common.ApiThread;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Runs queued ApiThreads on a few worker threads, highest priority first and FIFO within a
 * priority (ApiThread's own ordering).
 */
public class ApiScheduler {
    private static final int WORKERS = 4;
    private final PriorityBlockingQueue<ApiThread> queue = new PriorityBlockingQueue<ApiThread>();

    public void start() {
        for (int i = 0; i < WORKERS; i++) {
            Thread worker = new Thread("ApiScheduler-" + i) {
                @Override
                public void run() {
                    while (true) {
                        ApiThread task;
                        try {
                            task = queue.take();
                        } catch (InterruptedException e) {
                            // An interrupt ends this worker for good.
                            return;
                        }
                        // A cancelled task is skipped only if cancelled before a worker takes it.
                        if (task.isCancelled()) {
                            continue;
                        }
                        try {
                            task.run();
                        } catch (Throwable t) {
                            // A task's failure is logged and the worker moves on, so one bad task
                            // cannot stop a worker.
                            Logger.e("ApiScheduler", "task " + task.getName() + " failed", t);
                        }
                    }
                }
            };
            worker.setDaemon(true);
            worker.start();
        }
    }

    public void enqueue(ApiThread task) {
        queue.add(task);
    }
}
