package com.ss.android.common;

/**
 * Base for one-off background jobs: the subclass puts its work in run() and calls enqueue(),
 * which hands it to the shared priority queue of ApiThread.
 */
public abstract class AbsApiThread extends ApiThread {

    protected AbsApiThread(String name, Priority priority) {
        super(name, priority);
    }

    @Override
    public abstract void run();
}
