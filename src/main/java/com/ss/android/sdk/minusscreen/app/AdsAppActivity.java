/*
 * Turns an incoming URI into either an in-app article screen or the app's own launch intent.
 * handleUri asks handleUriRoute for a parameter map built from the URI host ("detail", "search" or
 * "essay_detail") and its query parameters. With a map it hands off to the shared ArticleOpener;
 * without one it starts the package's launch intent. Both paths mark their target with stay_tt =
 * 1, and any failure while parsing yields no map rather than an exception.
 */
package com.ss.android.sdk.minusscreen.app;

import android.content.Intent;
import android.text.TextUtils;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.ui.ArticleOpener;

import java.util.HashMap;

public class AdsAppActivity extends ActivityHelper {

    /**
     * Set here only when no route map was built; a non-null value makes handleUri launch the app
     * instead of opening an article.
     */
    Intent launchIntent;

    @Override
    protected void handleUri() {
        if (Logger.isDebug()) {
            Logger.debug("AdsAppActivity", "startAppActivity start");
        }
        // A null map means the host was not recognised, a detail URI had no positive groupid, or
        // parsing threw.
        HashMap<String, Object> map = handleUriRoute();
        if (map == null) {
            launchIntent = PackageUtils.getLaunchIntent(this, getPackageName());
        }
        if (launchIntent == null) {
            ArticleOpener articleOpener = AppData.getInstance().getArticleOpener();
            // Without both a route map and an opener there is nothing to open, so the call ends
            // silently.
            if (map == null || articleOpener == null) {
                return;
            }
            map.put("stay_tt", 1);
            String action = (String)map.get("action_activity");
            if ("detail".endsWith(action)) {
                articleOpener.openArticle(this, map, null, false);
            } else if ("essay_detail".equals(action)) {
                // The essay_detail route always stores group_id as a Long, so this cast and
                // unboxing find a value.
                long id = (Long)map.get("group_id");
                articleOpener.openEssay(this, id, false);
            }
        } else {
            launchIntent.putExtra("stay_tt", 1);
            startIntentSafely(this, launchIntent);
        }
        if (Logger.isDebug()) {
            Logger.debug("AdsAppActivity", "startAppActivity end");
        }
    }

    /**
     * Builds the extras map for the current host: a detail map only when groupid is positive, a
     * search map from initUriParts, and an essay map unconditionally. It then adds the shared
     * tracking and list fields. For example detail?groupid=12&item_id=34 gives group_id 12,
     * item_id 34, aggr_type 0 and swipe_mode 2.
     */
    private HashMap<String, Object> handleUriRoute() {
        if (Logger.isDebug()) {
            Logger.debug("AdsAppActivity", "getAppIntent start");
        }
        HashMap<String, Object> map = null;
        try {
            if ("detail".equals(mHost)) {
                if (Logger.isDebug()) {
                    Logger.debug("AdsAppActivity", "detail start");
                }
                long groupId = parseLongParam("groupid");
                long itemId = getLongParam("item_id", 0L);
                int aggrType = getIntParam("aggr_type", 0);
                long adId = parseLongParam("ad_id");
                // Both flags stay false when there is no URI, and each is stored in the map only
                // when true.
                boolean isShowComment = mUri == null ? false : isTrueParam(mUri
                        .getQueryParameter("showcomment"));
                boolean noAccelerator = mUri == null ? false : isTrueParam(mUri
                        .getQueryParameter("no_hw"));

                if (groupId > 0) {
                    String gdLabel = getStringParam("gd_label");
                    map = new HashMap<>();
                    map.put("action_activity", mHost);
                    map.put("view_single_id", true);
                    map.put("group_id", Long.valueOf(groupId));
                    map.put("item_id", Long.valueOf(itemId));
                    map.put("aggr_type", aggrType);
                    if (!StringUtils.isEmpty(gdLabel)) {
                        map.put("detail_source", gdLabel);
                    }
                    if (adId > 0) {
                        map.put("ad_id", adId);
                    }
                    if (noAccelerator) {
                        map.put("bundle_no_hw_acceleration", noAccelerator);
                    }
                    if (isShowComment) {
                        map.put("is_jump_comment", isShowComment);
                    }
                    if (Logger.isDebug()) {
                        Logger.debug("AdsAppActivity", "detail end");
                    }
                }
            }
            if ("search".equals(mHost)) {
                map = initUriParts();
            }
            if ("essay_detail".equals(mHost)) {
                map = new HashMap<>();
                map.put("action_activity", mHost);
                long groupId = parseLongParam("groupid");
                AppData appData = AppData.getInstance();
                boolean allow = appData.isImageLoadAllowed(this);
                map.put("group_id", Long.valueOf(groupId));
                appData.setCurrentItemFeed(null);
                SpipeData.getInstance().setCurrentItem(null);
                map.put("allow_network_image", allow);
                map.put("use_swipe", true);
                map.put("use_anim", true);
            }

            // Unrecognised hosts and detail URIs without a positive groupid stop here, before any
            // shared fields are added.
            if (map == null) {
                return null;
            }

            String from = mUri.getQueryParameter("growth_from");
            if (!TextUtils.isEmpty(from)) {
                map.put("growth_from", from);
            }

            long categoryId = parseLongParam("category_id");
            if (categoryId > 0) {
                map.put("category_id", categoryId);
            }
            String fromCategory = getStringParam("from_category");
            if (!StringUtils.isEmpty(fromCategory)) {
                map.put("from_category", fromCategory);
            }
            String gdJson = getStringParam("gd_ext_json");
            if (!StringUtils.isEmpty(gdJson)) {
                map.put("gd_ext_json", gdJson);
            }
            int listType = parseIntParam("list_type");
            // parseIntParam's -1 is treated as an absent list_type, so the key is omitted.
            if (listType != -1) {
                map.put("list_type", listType);
            }
            map.put("swipe_mode", 2);

        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    @Override
    protected Intent adjustIntent(Intent intent) {
        return intent;
    }

    /**
     * Builds the search route map with keyword and from copied from the query. Either value may be
     * null when its parameter is missing, and a missing URI gives no map at all.
     */
    protected HashMap<String, Object> initUriParts() {
        if (mUri == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("action_activity","search_activity");
        map.put("keyword", mUri.getQueryParameter("keyword"));
        map.put("from", mUri.getQueryParameter("from"));
        return map;
    }
}
