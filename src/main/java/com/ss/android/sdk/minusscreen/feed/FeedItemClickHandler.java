/*
 * Article opener that routes feed clicks to FeedSdk.openDetailPage instead of starting screens
 * itself. Articles pass their source, title, keywords and a URL. Essays first log a go_detail
 * event and then open by share URL. The remaining entry points do nothing.
 */
package com.ss.android.sdk.minusscreen.feed;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.ui.ArticleOpener;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedItemClickHandler implements ArticleOpener {

    @Override
    public void openArticle(Context context, HashMap<String, Object> params,
            Article article, boolean isForced) {
        if (article == null) {
            return;
        }
        String url = article.mArticleUrl;
        // An empty article URL falls back to the share URL, and isForced is passed on as the isApp
        // flag.
        if (StringUtils.isEmpty(url)) {
            url = article.mShareUrl;
        }

        FeedSdk.openDetailPage(article.mSource, article.mTitle, article.mKeywords, url,
                isForced);
    }

    @Override
    public void openArticleForResult(Context context, Fragment fragment,
            HashMap<String, Object> params, int requestCode, Article article,
            boolean isForced) {
        // The fragment and request code are ignored, so no result is ever delivered back.
        openArticle(context, params, article, isForced);
    }

    @Override
    public void openEssay(Context context, FeedArticle item, boolean isPgcSpecial,
            String category) {
        JSONObject extraObj = null;
        long itemId = item.mItemId;
        int aggrType = item.mAggrType;
        try {
            extraObj = new JSONObject();
            if (!extraObj.has("item_id")) {
                extraObj.put("item_id", itemId);
            }
            //put mAggrType if not in extra
            if (!extraObj.has("aggr_type")) {
                extraObj.put("aggr_type", aggrType);
            }

        } catch (Exception e) {
        }
        String trace = null;
        // The trace label names the source list: null or "__all__" gives click_headline, and a
        // category "news_tech" gives click_news_tech.
        if (category == null || "__all__".equals(category)) {
            trace = "click_headline";
        } else {
            trace = "click_" + category;
        }
        // The event value is 0, the group id identifies the essay, and the extras carry item_id
        // and aggr_type.
        EventLogger.onEventWithExtras(context, "go_detail", trace,
                item.mGroupId, 0, extraObj);

        // Here the essay opens in the detail page, with no source or keyword and item.phony as
        // isApp.
        FeedSdk.openDetailPage(null, item.content, null, item.mShareUrl, item.phony);
    }

    @Override
    public void openEssay(Context context, long groupId, boolean isPgcSpecial) {

    }

    @Override
    public void openSearch(Context context) {

    }

}
