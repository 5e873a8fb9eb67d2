/*
 * Lets a host read a page's key, tell it when it becomes or stops being primary, and ask it to
 * refresh its views or its list.
 */
package com.ss.android.sdk.minusscreen.common.data;

public interface PageStateCallback {
    String getPageKey();

    void onSetAsPrimaryPage();

    void onUnsetAsPrimaryPage();

    void refreshViews();

    void refreshList(boolean byUser);
}
