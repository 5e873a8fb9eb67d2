package com.ss.android.common.app;

import com.ss.android.common.util.CallbackList;

/**
 * The monitors registered with a screen (activity or fragment), told of its resume, pause, stop and
 * destroy; destroy also forgets them.
 */
public class LifecycleMonitors {
    private final CallbackList<LifecycleListener> monitors = new CallbackList<LifecycleListener>();

    public void register(LifecycleListener monitor) {
        monitors.addIfAbsent(monitor);
    }

    public void onResume() {
        for (LifecycleListener monitor : monitors) {
            monitor.onResume();
        }
    }

    public void onPause() {
        for (LifecycleListener monitor : monitors) {
            monitor.onPause();
        }
    }

    public void onStop() {
        for (LifecycleListener monitor : monitors) {
            monitor.onStop();
        }
    }

    public void onDestroy() {
        for (LifecycleListener monitor : monitors) {
            monitor.onDestroy();
        }
        monitors.clear();
    }
}
