/*
 * Host hooks for feed options (search, pull-to-refresh, brand) and for refresh-complete and scroll
 * events.
 */
package com.ss.android.sdk.minusscreen.feed;

import android.view.View;

public interface ISsFeedCallback {
    public boolean isSearchEnable();
    public boolean permitsPullToRefresh();
    public void onRefreshComplete();
    public void onViewScroll(View view, int scrollState);

    public boolean permitShowBrand();
}
