/*
 * Routes events by an integer type to listeners registered for that type. register and unregister
 * edit a per-type CallbackList. dispatch runs only on the main thread and calls each listener of
 * the key's type in turn with the given params. The static map and the aborted flag are shared by
 * the whole process.
 */
package com.ss.android.common.event;

import android.os.Looper;
import android.support.v4.util.SparseArrayCompat;

import com.ss.android.common.util.CallbackList;
import com.ss.android.common.util.Logger;

public class EventDispatcher {
    /**
     * Identity is the int type alone: equals and hashCode use only type, and the map is keyed on
     * type directly. Two keys with the same type therefore reach the same listeners.
     */
    public static class EventKey {
        private final int type;
        public EventKey(int type) {
            this.type = type;
        }
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
    
            EventKey eventKey = (EventKey)o;
    
            return type == eventKey.type;
        }
        @Override
        public int hashCode() {
            return type;
        }
    }
    
    private static SparseArrayCompat<CallbackList<EventListener>> listeners = new SparseArrayCompat<CallbackList<EventListener>>();

    /**
     * This flag is reset at the start of each non-empty dispatch and checked before each listener.
     * Once it is true, the remaining listeners are skipped.
     */
    private static boolean aborted = false;
    
    public static void register(EventKey key, EventListener listener) {
        CallbackList<EventListener> callbacks = listeners.get(key.type);
        // A type's list is created on its first registration. It stays in the map even after its
        // last listener is unregistered.
        if (callbacks == null) {
            callbacks = new CallbackList<EventListener>();
            listeners.put(key.type, callbacks);
        }
        callbacks.addIfAbsent(listener);
    }

    public static void unregister(EventKey key, EventListener listener) {
        CallbackList<EventListener> callbacks = listeners.get(key.type);
        if (callbacks != null) {
            callbacks.remove(listener);
        }
    }

    public static void dispatch(EventKey key, Object... params) {
        // A null key returns silently. A call from any other thread reports an error and delivers
        // nothing.
        if (key == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.reportError("must be in the main thread !");
            return;
        }
        final CallbackList<EventListener> callbacks = listeners.get(key.type);
        // A missing or empty list does nothing and leaves aborted unchanged.
        if (callbacks != null && callbacks.size() != 0) {
            aborted = false;
            for (EventListener listener : callbacks) {
                if (aborted) {
                    break;
                }
                if (listener != null) {
                    // Catching the exception for each listener lets the later listeners still run
                    // when one throws. The exception is printed or reported depending on
                    // Logger.debug().
                    try {
                        listener.onEvent(params);
                    } catch (Exception e) {
                        if (!Logger.debug()) {
                            e.printStackTrace();
                        } else {
                            Logger.reportException(e);
                        }
                    }
                }
            }
        }
    }
    
}
