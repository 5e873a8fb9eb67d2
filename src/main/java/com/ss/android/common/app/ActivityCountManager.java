/*
 * Keeps a bounded FIFO queue of weak references to activities. When an addition meets maxSize, it
 * finishes the oldest entry that is still live. getInstance() must run first because it creates
 * the shared queue. Both add and remove return immediately while enabled is false, and nothing in
 * this class sets enabled to true. Errors from queue operations and from finish() are swallowed.
 */
package com.ss.android.common.app;

import android.app.Activity;

import com.ss.android.common.util.Logger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

public class ActivityCountManager {
    /**
     * This queue is null until getInstance() creates it together with the instance.
     */
    private static Queue<WeakReference<Activity>> activities;
    private static ActivityCountManager instance = null;
    
    private static int maxSize = 10;
    private static boolean enabled = false;
    
    private ActivityCountManager() {
    }
    
    public static ActivityCountManager getInstance() {
        if(instance == null){
            synchronized (ActivityCountManager.class) {
                // The queue is created inside the same locked block as the instance, so whichever
                // caller creates the instance also creates the queue.
                if (instance == null) {
                    instance = new ActivityCountManager();
                    activities = new LinkedList<WeakReference<Activity>>();
                }
            }
        }
        return instance;
    }
    
    public void removeActivity(WeakReference<Activity> mWeakActivity) {
        if (!enabled ){
            return;
        }
        if (Logger.debug() && mWeakActivity.get() != null) {
            Logger.d("ActivityCountManager", "deleteActivity = "  + mWeakActivity.get().toString());
            Logger.d("ActivityCountManager", "mActivityQueue size = " + String.valueOf(activities.size()));
        }
        try {
            // The match is by reference, because WeakReference does not override equals. The
            // caller must pass the same WeakReference object it passed to addActivity.
            if (activities.contains(mWeakActivity)) {
                activities.remove(mWeakActivity);
                if (Logger.debug()) {
                    Logger.d("ActivityCountManager", "mActivityQueue size = " + String.valueOf(activities.size()));
                }
            }
        } catch (Throwable t) {}
    }
    
    public void addActivity(WeakReference<Activity> mWeakActivity) {
        if (!enabled){
            return;
        }
        if (Logger.debug() && mWeakActivity != null && mWeakActivity.get() != null) {
            Logger.d("ActivityCountManager", "addActivity = " + mWeakActivity.get().toString());
        }
        if (mWeakActivity == null){
            return;
        }
        try {
            // Eviction happens before the offer, so with maxSize 10 the eleventh add polls the
            // first entry and the queue holds 10 again.
            finishOldestActivity();
            activities.offer(mWeakActivity);
        } catch (Throwable t) {
        }
        if (Logger.debug())
            Logger.d("ActivityCountManager", "mActivityQueue size = " + String.valueOf(activities.size()));
    }

    // Once the queue is full, the oldest tracked activity is finished to make room.
    private void finishOldestActivity() {
        if (activities.size() >= maxSize) {
            // poll() removes the oldest entry even if it has been cleared or is already finishing.
            // In those cases the slot is freed without finishing anything.
            WeakReference<Activity> weakActivity = activities.poll();
            if (weakActivity == null){
                return;
            }
            Activity firstActivity = weakActivity.get();
            if (firstActivity == null || firstActivity.isFinishing())
                return;
            if (Logger.debug())
                Logger.d("ActivityCountManager", "firstActivity = " + firstActivity.toString());
            try {
                firstActivity.finish();
            } catch (Throwable t) {
            }
        }
    }
}
