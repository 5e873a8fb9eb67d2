package com.ss.android.sdk.minusscreen.detail.article;

import com.ss.android.sdk.minusscreen.common.model.Article;

/**
 * Favorites kept by the host app. Set through SsNewsApi.setFavoriteCallBack; while none is set
 * the detail page offers no favorite action.
 */
public interface FavoriteCallBack {

    /** Adds the article to the host's favorites. */
    void favorite(Article article);

    /** Removes the article from the host's favorites. */
    void unFavorite(Article article);

    /** Whether the host has the article among its favorites. */
    boolean hasFavorite(Article article);
}
