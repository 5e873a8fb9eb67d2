/*
 * Registers a receiver for the close-system-dialogs broadcast between startWatch and stopWatch and
 * turns each broadcast's reason into a call on the listener set with setOnHomeListener. The
 * listener may be set or replaced at any time, since the receiver reads it anew on each broadcast.
 */
package com.ss.android.sdk.article.base.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports presses of the Home key. The system announces them with the close-system-dialogs
 * broadcast, whose "reason" extra is "homekey" for a press and "recentapps" for a long press.
 */
public class HomeWatcher {

    public interface OnHomeListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomeListener mListener;
    private HomeReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomeListener(OnHomeListener listener) {
        mListener = listener;
    }

    /** Starts listening; a second call while watching does nothing. */
    public void startWatch() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new HomeReceiver();
        // Registers on the context given to the constructor, so stopWatch must run before that
        // context goes away.
        mContext.registerReceiver(mReceiver, mFilter);
    }

    public void stopWatch() {
        if (mReceiver == null) {
            return;
        }
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        // Cleared even when unregistering threw, so a later startWatch registers a fresh receiver.
        mReceiver = null;
    }

    private class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already admits only this action; the check guards against other intents.
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                return;
            }
            String reason = intent.getStringExtra(EXTRA_REASON);
            // Read once so the null check and the call use the same listener.
            OnHomeListener listener = mListener;
            if (reason == null || listener == null) {
                return;
            }
            // Any other reason is ignored.
            if (REASON_HOME_KEY.equals(reason)) {
                listener.onHomePressed();
            } else if (REASON_RECENT_APPS.equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    }
}
