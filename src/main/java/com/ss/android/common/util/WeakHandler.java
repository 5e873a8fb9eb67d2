package com.ss.android.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its callback weakly, so a queued or delayed message does not keep an
 * activity, fragment or view alive. Messages that arrive after the callback is collected are
 * dropped.
 */
public class WeakHandler extends Handler {

    /**
     * Receives the messages of a WeakHandler.
     */
    public interface HandlerCallback {
        void handleMsg(Message msg);
    }

    private final WeakReference<HandlerCallback> callbackRef;

    /**
     * Runs on the looper of the calling thread.
     */
    public WeakHandler(HandlerCallback callback) {
        this.callbackRef = new WeakReference<HandlerCallback>(callback);
    }

    public WeakHandler(Looper looper, HandlerCallback callback) {
        super(looper);
        this.callbackRef = new WeakReference<HandlerCallback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        HandlerCallback callback = callbackRef.get();
        if (callback != null && msg != null) {
            callback.handleMsg(msg);
        }
    }
}
