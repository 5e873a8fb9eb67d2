/*
 * Abstract unit of background work that subclasses fill in through run(). enqueue() stamps each
 * instance with a process-wide sequence number, starts the shared ApiScheduler on the first
 * enqueue, and passes the instance to it. Instances compare by priority first and by sequence
 * number second, so higher priorities come first and equal priorities keep FIFO order. cancel()
 * only sets a flag that run() can check.
 */
package com.ss.android.common;

import com.ss.android.common.util.ApiScheduler;
import com.ss.android.common.util.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ApiThread implements Comparable, Runnable {
    public static enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private int sequenceNumber;
    private final String name;
    protected final Priority priority;
    protected final AtomicBoolean queued = new AtomicBoolean(false);
    protected final AtomicBoolean cancelled = new AtomicBoolean(false);
    
    private static ApiScheduler scheduler = new ApiScheduler();
    private static AtomicInteger sequence = new AtomicInteger();
    private static AtomicBoolean schedulerStarted = new AtomicBoolean(false);

    protected ApiThread(String name, Priority priority) {
        this.priority = priority;
        // A null or empty name falls back to the class's simple name, so a subclass FeedThread
        // constructed with "" is named "FeedThread".
        this.name = StringUtils.isEmpty(name) ? getClass().getSimpleName() : name;
    }
    
    public void cancel() {
        cancelled.compareAndSet(false, true);
    }
    
    public boolean isCancelled() {
        return cancelled.get();
    }
    
    public String getName() {
        return name;
    }
    
    public boolean isNetworkRequired() {
        return false;
    }

    public boolean isPersistent() {
        return false;
    }
    
    public void run() {
    }
    
    public final void enqueue() {
        // The compare-and-set makes enqueue idempotent: a second call on the same instance does
        // nothing, so the instance gets exactly one sequence number and is handed over once.
        if (queued.compareAndSet(false, true)) {
            sequenceNumber = sequence.incrementAndGet();
            // The compare-and-set ensures start() runs once, even when several threads enqueue at
            // the same moment.
            if (schedulerStarted.compareAndSet(false, true)) {
                scheduler.start();
            }
            scheduler.enqueue(this);
        }
    }
    
    public Priority getPriority() {
        return priority;
    }
    
    public int comparePriority(ApiThread another) {
        Priority left = this.getPriority();
        Priority right = another.getPriority();
        
        // A null priority counts as NORMAL. Because the result is right.ordinal() -
        // left.ordinal(), HIGH (2) against LOW (0) gives -2, which puts this instance first.
        // sequenceNumber stays 0 until enqueue() runs.
        if (left == null) {
            left = Priority.NORMAL;
        }
        if (right == null) {
            right = Priority.NORMAL;
        }

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO ordering.
        return left == right ?
                this.sequenceNumber - another.sequenceNumber :
                right.ordinal() - left.ordinal();
    }

    @Override
    public int compareTo(Object another) {
        // Comparing against anything other than an ApiThread throws ClassCastException at this
        // cast.
        return this.comparePriority((ApiThread) another);
    }

}
