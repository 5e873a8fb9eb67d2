package com.ss.android.sdk.minusscreen.user.navigation;

import android.content.Context;

import com.ss.android.sdk.applog.event.EventLogger;

/**
 * Logs the events of one screen flow under a fixed event name; each call gives the label.
 */
public class Tracker {
    private final String event;

    public Tracker(String event) {
        this.event = event;
    }

    /** Logs the label under this tracker's event; a null context drops it. */
    public void track(Context context, String label) {
        EventLogger.onEventSimple(context, event, label);
    }
}
