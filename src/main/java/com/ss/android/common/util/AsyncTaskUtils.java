package com.ss.android.common.util;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks on the shared thread pool, so a slow task does not hold up the others queued
 * behind it on the serial executor.
 */
public class AsyncTaskUtils {

    @SafeVarargs
    public static <P, G, R> void execute(AsyncTask<P, G, R> task, P... params) {
        if (task == null) {
            return;
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
