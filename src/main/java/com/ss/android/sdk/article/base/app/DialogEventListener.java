package com.ss.android.sdk.article.base.app;

import android.content.DialogInterface;

/**
 * The show, dismiss and cancel events of a dialog in one listener.
 */
public interface DialogEventListener extends DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
}
