package com.ss.android.common.util;

import android.os.Process;

/**
 * A named thread for one piece of background work. Unless it is marked urgent, it runs at
 * background priority so it does not compete with the UI thread.
 */
public class TaskThread extends Thread {
    private final Runnable task;
    private final boolean urgent;

    public TaskThread(Runnable task, String name, boolean urgent) {
        super(name);
        this.task = task;
        this.urgent = urgent;
    }

    @Override
    public void run() {
        if (!urgent) {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            } catch (Throwable ignored) {
            }
        }
        if (task != null) {
            task.run();
        }
    }
}
