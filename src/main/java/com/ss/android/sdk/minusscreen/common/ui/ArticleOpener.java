package com.ss.android.sdk.minusscreen.common.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;

import java.util.HashMap;

/**
 * Screen navigation used by feed items. The two article methods differ in that
 * openArticleForResult also takes a fragment and request code for returning a result.
 */
public interface ArticleOpener {
    /**
     * Opens the essay's detail page.
     *
     * @param context      上下文
     * @param essay        the essay to open
     * @param viewComments whether the page opens at the comments
     * @param category     the category the essay was opened from
     */
    void openEssay(Context context, FeedArticle essay, boolean viewComments, String category);

    /**
     * Opens the search page.
     *
     * @param context 上下文
     */
    void openSearch(Context context);

    /**
     * Opens the detail page of the essay with this group id.
     *
     * @param context      上下文
     * @param groupId      the essay's group id
     * @param viewComments whether the page opens at the comments
     */
    void openEssay(Context context, long groupId, boolean viewComments);

    /**
     * 打开文章获得结果
     *
     * @param context           上下文
     * @param fragment          当前fragment
     * @param params            埋点参数
     * @param requestCode       请求码
     * @param article           article
     * @param switchMobToWapUrl 是否转wap url
     */
    void openArticleForResult(Context context, Fragment fragment, HashMap<String, Object> params,
                              int requestCode, Article article, boolean switchMobToWapUrl);

    /**
     * 打开文章详情
     *
     * @param context           上下文
     * @param params            埋点参数
     * @param article           article
     * @param switchMobToWapUrl 是否转wap url
     */
    void openArticle(Context context, HashMap<String, Object> params, Article article,
                     boolean switchMobToWapUrl);

}
