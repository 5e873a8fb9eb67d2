package com.ss.android.common.util;

import org.json.JSONObject;

/**
 * Debug trace of tracking events (ad tracking URLs and the like): while DebugConfig is enabled,
 * each tracked event is written to the log.
 */
public class EventTracker {
    private static final EventTracker sInstance = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return sInstance;
    }

    public boolean isEnabled() {
        return DebugConfig.getInstance().isEnabled();
    }

    /** Logs the event; does nothing while disabled. */
    public void track(JSONObject event) {
        if (event == null || !isEnabled()) {
            return;
        }
        Logger.i("EventTracker", event.toString());
    }
}
