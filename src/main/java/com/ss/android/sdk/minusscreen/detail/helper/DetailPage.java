package com.ss.android.sdk.minusscreen.detail.helper;

/**
 * The detail page as seen by its JS bridge.
 */
public interface DetailPage {

    /** Shows the page's "new content" tip, e.g. after a feed panel was refreshed from the page. */
    void showRefreshTip(String tip);
}
