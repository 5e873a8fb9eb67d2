/*
 * Callback contract that updates a view from its index, visibility, top and distance.
 */
package com.ss.android.sdk.minusscreen.detail.article;

import android.view.View;

public interface ViewUpdater<T extends View> {

    void update(T view, int index, boolean visible, int top, int distance);
}
