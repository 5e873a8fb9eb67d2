/*
 * Delivers query results to a ResultCallback held only weakly, so a pending message does not keep
 * the callback alive. Messages that arrive after the callback has been collected are dropped.
 */
package com.ss.android.sdk.minusscreen.feed.control;

import android.os.Handler;
import android.os.Message;

import com.ss.android.sdk.minusscreen.common.control.article.ControlCell;
import com.ss.android.sdk.minusscreen.common.control.article.ResultCallback;

import java.lang.ref.WeakReference;

public class WeakCallbackHandler extends Handler {
    private final WeakReference<ResultCallback> listenerRef;

    public WeakCallbackHandler(ResultCallback cb) {
        listenerRef = new WeakReference<ResultCallback>(cb);
    }

    @Override
    public void handleMessage(Message msg) {
        ResultCallback cb = listenerRef.get();
        if (cb == null) {
            return;
        }
        // Only what 10 and 11 are handled; both must carry a ControlCell in obj. onResult gets
        // true for 10 and false for 11.
        if (msg.what == 10 || msg.what == 11) {
            ControlCell cc = (ControlCell) msg.obj;
            cb.onResult(msg.what == 10, cc);
        }
    }

}
