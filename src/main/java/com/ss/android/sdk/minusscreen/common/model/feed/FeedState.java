/*
 * Tracks the paging state of a feed list: the items shown, scroll position, refresh and load-more
 * flags, timestamps, counts and a loadState that moves from 0 or 1 to 2. copyFrom and reset either
 * restore defaults or mirror another instance. advanceLoadState and needsReload read loadState to
 * decide whether the list must be fetched again.
 */
package com.ss.android.sdk.minusscreen.common.model.feed;

import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class FeedState {

    public List<FeedItem> items;
    public int position;
    public boolean canRefresh;
    public boolean canLoadMore;
    public boolean loading;
    // 0 and 1 are initial states, 2 means both have been passed
    public int loadState;
    public long lastRefreshTime;
    public long lastLoadTime;
    /**
     * Starts at -1. reset leaves it untouched, while copyFrom(null) sets it back to -1.
     */
    public long cacheTime = -1L;
    public int count;
    public int limit;

    /**
     * copyFrom(null) creates the item list and sets the defaults, with canRefresh and canLoadMore
     * true.
     */
    public FeedState() {
        this(null);
    }

    public FeedState(FeedState s) {
        copyFrom(s);
    }

    public void copyFrom(FeedState s) {
        if (s == this) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        if (s != null) {
            // When both objects hold the same list, clearing it would empty the source, so the
            // copy is skipped. Otherwise this object's own list is refilled with s's elements
            // rather than sharing s's list.
            if (s.items != items) {
                items.clear();
                if (s.items != null) {
                    items.addAll(s.items);
                }
            }
            position = s.position;
            canRefresh = s.canRefresh;
            canLoadMore = s.canLoadMore;
            loading = s.loading;
            loadState = s.loadState;
            lastRefreshTime = s.lastRefreshTime;
            lastLoadTime = s.lastLoadTime;
            count = s.count;
            limit = s.limit;
            cacheTime = s.cacheTime;
        } else {
            items.clear();
            position = 0;
            canRefresh = true;
            canLoadMore = true;
            loading = false;
            loadState = 0;
            lastRefreshTime = 0;
            lastLoadTime = 0;
            count = 0;
            limit = 0;
            cacheTime = -1L;
        }
    }

    /**
     * Applies the same defaults as copyFrom(null), except that cacheTime keeps its current value.
     */
    public void reset() {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        position = 0;
        canRefresh = true;
        canLoadMore = true;
        loading = false;
        loadState = 0;
        lastRefreshTime = 0;
        lastLoadTime = 0;
        count = 0;
        limit = 0;
    }

    /**
     * Example: loadState 1 with isLatest true becomes 2, and loadState 0 with isLatest false
     * becomes 2. Every other combination leaves the value unchanged, and a state of 2 never moves.
     */
    public void advanceLoadState(boolean isLatest) {
        if (isLatest) {
            if (loadState == 1) {
                loadState = 2;
            }
        } else {
            if (loadState == 0) {
                loadState = 2;
            }
        }
    }

    /**
     * Checks the passed list, not the items field. A null or empty list always forces a reload;
     * otherwise a logged-in user reloads at loadState 0 and a logged-out user at 1. spipeData must
     * not be null.
     */
    public boolean needsReload(List<FeedItem> items, SpipeData spipeData) {
        boolean isListEmpty = items == null || items.isEmpty();
        if (spipeData.isLoggedIn()) {
            return isListEmpty || loadState == 0;
        } else {
            return isListEmpty || loadState == 1;
        }
    }

}
