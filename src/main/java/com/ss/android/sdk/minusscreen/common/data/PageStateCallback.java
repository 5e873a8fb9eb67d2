package com.ss.android.sdk.minusscreen.common.data;

/**
 * Page lifecycle and visibility hooks; getPageKey identifies the page.
 */
public interface PageStateCallback {
    String getPageKey();

    void onPagePause();

    void onPageResume();

    void onRefresh();

    void onVisibilityChanged(boolean z);
}
