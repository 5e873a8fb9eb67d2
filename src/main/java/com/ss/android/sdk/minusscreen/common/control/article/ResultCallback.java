/*
 * Receives a success flag together with a ControlCell.
 */
package com.ss.android.sdk.minusscreen.common.control.article;

public interface ResultCallback {
    void onResult(boolean success, ControlCell controlCell);
}
