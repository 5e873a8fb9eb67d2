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
     * 打开个人主页
     *
     * @param context 上下文
     * @param user    目标用户信息
     * @param isMe    是否自己
     * @param tag     来源tag
     */
    void openProfile(Context context, FeedArticle user, boolean isMe, String tag);

    /**
     * 打开首页
     *
     * @param context 上下文
     */
    void openHome(Context context);

    /**
     * 进入作者圈子
     *
     * @param context   上下文
     * @param userId    圈主id
     */
    void openGroup(Context context, long userId, boolean isGroupId);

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
