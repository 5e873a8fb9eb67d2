package com.ss.android.sdk.applog.base;

/**
 * The types shared by the event log and its sender: a queued packet and the hook told of each
 * packet's fate.
 */
public final class LogQueue {
    private LogQueue() {
    }

    /** One packet waiting for the sender: the JSON text and where it goes. */
    public static class Entry {
        public final String body;
        public final boolean crash;
        public int retryCount;

        public Entry(String body, boolean crash) {
            this.body = body;
            this.crash = crash;
        }
    }

    public interface EventHandler {
        void onSendResult(Entry entry, boolean success);
    }
}
