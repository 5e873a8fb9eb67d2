/*
 * Opens article, essay and search screens as the app's ArticleOpener. openArticle sends an article
 * that asks for a web view to BrowserActivity with its URL and source title; any other article,
 * including null, goes to DetailActivity, which gets the caller's extras through putExtras.
 * openArticleForResult always targets DetailActivity and starts it through the given fragment.
 * Essay opens hand off to the static starters on EssayDetailActivity. openArticle and
 * openArticleForResult ignore isMinusScreen.
 */
package com.ss.android.sdk.minusscreen.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.activity.BrowserActivity;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.ui.ArticleOpener;
import com.ss.android.sdk.minusscreen.detail.ui.DetailActivity;
import com.ss.android.sdk.minusscreen.detail.ui.essay.EssayDetailActivity;
import com.ss.android.sdk.minusscreen.detail.ui.search.SearchActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DetailNavigatorImpl implements ArticleOpener {

    public void openArticle(Context context, 
            HashMap<String, Object> extras, 
            Article article,
            boolean isMinusScreen) {
        
        Intent intent = null;
        // A null article fails this check and falls through to DetailActivity with the extras.
        if (article != null && article.shouldOpenWithWebView()) {
            intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("use_swipe", true);
            intent.putExtra("use_anim", true);
            intent.putExtra("show_toolbar", true);
            
            intent.setData(Uri.parse(article.mArticleUrl));
            // The source is used as the browser title only when it is non-empty; otherwise no
            // title extra is sent.
            if (!StringUtils.isEmpty(article.mSource)) {
                intent.putExtra("title", article.mSource);
            }
        } else {
            intent = new Intent(context, DetailActivity.class);
            putExtras(intent, extras);
        }
        ActivityHelper.startIntentSafely(context, intent);
    }
    
    public void openArticleForResult(Context context, Fragment fragment, HashMap<String, Object> extras, int requestCode, Article article,
            boolean isMinusScreen) {
        Intent detailIntent = new Intent(context, DetailActivity.class);
        
        putExtras(detailIntent, extras);
        // A requestCode of 0 means no result is wanted, so a plain start is used. Any other value,
        // negative included, goes through startActivityForResult.
        if (requestCode == 0) {
            fragment.startActivity(detailIntent);
        } else {
            fragment.startActivityForResult(detailIntent, requestCode);
        }
    }

    public void openEssay(Context context, FeedArticle article,
            boolean isMinusScreen, String from) {
        EssayDetailActivity.startWithEssay(
                context,
                article,
                isMinusScreen, from);
    }
    
    public void openEssay(Context context, long groupId,
            boolean isMinusScreen) {
        EssayDetailActivity.startWithId(
                context, 
                groupId,
                isMinusScreen);
    }

    public void openSearch(Context context) {
        // A null context returns quietly and nothing opens.
        if(context == null) {
            return;
        }
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * put extra data
     * 
     * @param intent
     * @param extras
     */
    protected void putExtras(Intent intent, HashMap<String, Object> extras) {
        // Null extras add nothing. Integer, String and Boolean are also Serializable, so they are
        // checked first to pick their typed putExtra overloads. Other serializable values, such as
        // a Long, go through the Serializable overload, and values that are not serializable are
        // dropped.
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                Object val = entry.getValue();
                if (val instanceof Integer) {
                    intent.putExtra(entry.getKey(), (Integer) entry.getValue());
                } else if (val instanceof String) {
                    intent.putExtra(entry.getKey(), (String) entry.getValue());
                } else if (val instanceof Boolean) {
                    intent.putExtra(entry.getKey(), (Boolean) entry.getValue());
                } else if (val instanceof Serializable) {
                    intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
                }
            }
        }
    }

}
