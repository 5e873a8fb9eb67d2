/*
 * Callback that receives the fields needed to open one detail page.
 */
package com.ss.android.sdk.minusscreen.feed;

public interface DetailOpenCallback {
    public void onOpenDetail(String source, String title, String keywords, String url, boolean isApp);
}
