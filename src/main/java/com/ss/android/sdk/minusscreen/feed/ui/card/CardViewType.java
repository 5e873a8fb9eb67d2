package com.ss.android.sdk.minusscreen.feed.ui.card;

import com.ss.android.sdk.minusscreen.feed.ui.ArticleListAdapter;

/**
 * getViewType is the key for CardViewPool, so each distinct layout needs its own value.
 */
public interface CardViewType extends ArticleListAdapter.Recyclable {
    // the view type of this holder
    int getViewType();
}
