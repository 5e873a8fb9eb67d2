/*
 * Receives the outcome of ArticleListLoader.loadArticles, together with the loader's current
 * article list.
 */
package com.ss.android.sdk.minusscreen.feed.control;

import com.ss.android.sdk.minusscreen.common.model.Article;

import java.util.List;

public interface ArticleListQueryCallBack {
    void onArticleListReceived(boolean success, List<Article> articles);
}
