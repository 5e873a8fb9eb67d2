/*
 * Forwards show, dismiss and cancel events to a DialogEventListener held only weakly, so the
 * wrapper does not keep that listener alive. Once the listener is collected, events are silently
 * dropped.
 */
package com.ss.android.sdk.article.base.app;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class WeakDialogListener implements DialogEventListener {
    private final WeakReference<DialogEventListener> listener;

    public WeakDialogListener(DialogEventListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The reference is read once into a local, so the null check and the call use the same
        // object even if it is collected in between.
        DialogEventListener listener = this.listener.get();
        if (listener != null) {
            listener.onShow(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DialogEventListener listener = this.listener.get();
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DialogEventListener listener = this.listener.get();
        if (listener != null) {
            listener.onCancel(dialog);
        }
    }
}
