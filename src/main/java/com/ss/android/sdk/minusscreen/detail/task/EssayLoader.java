/*
 * Fetches one article's detail by group id with a GET request, builds a FeedArticle of the given
 * item type from the "data" object, saves it through ArticleStatsStore as a single FeedItem, and
 * returns it. It returns null for a non-positive id, an empty response, or an API failure; JSON
 * and IO exceptions reach the caller.
 */
package com.ss.android.sdk.minusscreen.detail.task;

import android.content.Context;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.sdk.article.base.account.model.ItemType;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EssayLoader extends ApiResponseUtils {

  public static FeedArticle loadEssay(Context context, long gid, ItemType itemType) throws JSONException, IOException {
    if (gid <= 0) {
      return null;
    }
    UrlBuilder builder = new UrlBuilder(ApiUrls.ALL_DETAIL_PATH);
    builder.addParam("group_id", gid);

    String responseStr = NetworkUtils.executeGet(-1, builder.build());
    if (StringUtils.isEmpty(responseStr)) {
      return null;
    }
    JSONObject json = new JSONObject(responseStr);
    if (!isApiSuccess(json)) {
      Logger.w("EssayImageQueryThread", "get essay error: " + json);
      return null;
    }
    // getJSONObject throws JSONException when "data" is missing, even though isApiSuccess passed.
    JSONObject dataObj = json.getJSONObject("data");
    FeedArticle article = new FeedArticle(gid, itemType);
    article.extractFields(dataObj);

    // store the loaded article so it can be found locally later
    ArticleStatsStore statsStore = ArticleStatsStore.getInstance(context);
    List viewObjects = new ArrayList<>();
    // The article is wrapped with an empty string as its first argument and its own behot time so
    // the store can save it like a feed entry.
    viewObjects.add(new FeedItem("", article.mBehotTime, article));

    statsStore.saveFeedItems(viewObjects);
    return article;
  }

}
