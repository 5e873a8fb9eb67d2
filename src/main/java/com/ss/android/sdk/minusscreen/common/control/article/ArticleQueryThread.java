package com.ss.android.sdk.minusscreen.common.control.article;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.http.HttpClient;
import com.ss.android.common.util.FileHashUtils;
import com.ss.android.common.util.LocationUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.SharedPrefsUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.RecentAppsHelper;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.article.base.model.FeedTips;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.model.RepinUser;
import com.ss.android.sdk.location.helper.LocationHelper;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.CategoryManager;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.RatedAdItem;
import com.ss.android.sdk.minusscreen.common.model.cell.ArticleCell;
import com.ss.android.sdk.minusscreen.common.model.cell.FeedState;
import com.ss.android.sdk.minusscreen.common.model.cell.PlainCell;
import com.ss.android.sdk.minusscreen.common.model.cell.StringPair;
import com.ss.android.sdk.minusscreen.common.model.cell.TextImageCell;
import com.ss.android.sdk.minusscreen.common.model.cell.TextImageListCell;
import com.ss.android.sdk.minusscreen.common.model.feed.Article2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads article feeds, article details, article info and category tips from the local store or the server.
 */
public class ArticleQueryThread extends ApiResponseUtils {
    private static final AtomicInteger errorCounter = new AtomicInteger();
    private static final AtomicInteger requestCounter = new AtomicInteger();
    private static final List<String> defaultHosts = new ArrayList<String>();
    private final ControlCell queryParams;
    private final Context appContext;
    private final Handler handler;
    private final int[] cellInfo;
    private final CategoryManager dataManager;
    /**
     * Holds location mode, lac and cid, each -1 while unknown. It is guarded by its own monitor.
     */
    private static final int[] cachedCellInfo = { -1, -1, -1 };
    /**
     * Every n-th network error is reported. 0 disables reporting, and a negative value is treated
     * as 3.
     */
    private static int errorReportInterval = 3;
    private static volatile int recentAppsSendTimes = 0;
    /**
     * This stays -1 until the persisted count is loaded. It is guarded by the "misc_config"
     * literal, the same lock used when the count is written.
     */
    private static volatile int recentAppsSentCount = -1;
    private static List<String> fullHosts = null;
    private static List<String> contentHosts = null;
    private static AtomicLong lastCellLocationTime = new AtomicLong();

    public ArticleQueryThread(Context context, Handler handler, ControlCell param) {
        super(ApiThread.Priority.IMMEDIATE);
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.queryParams = param;
        // Only type 1 queries get cell data. Type 4 stream queries send no loc_mode, lac or cid.
        if ((param != null) && (param.cellType == 1)) {
            this.cellInfo = fetchCellInfo(context);
        } else {
            this.cellInfo = null;
        }
        this.dataManager = CategoryManager.getInstance();
    }

    /**
     * The list is kept as given, not copied. A null or empty list makes fetchArticleDetail use the
     * default host.
     */
    public static void setFullHosts(List<String> list) {
        fullHosts = list;
    }

    public static void setContentHosts(List<String> list) {
        contentHosts = list;
    }

    /**
     * Returns location mode, lac and cid; the cached values are refreshed at most every ten minutes.
     */
    private static int[] fetchCellInfo(Context context) {
        long time = System.currentTimeMillis();
        // The timestamp is set before reading, so concurrent callers within the ten minutes get
        // the previous cached values instead of reading again.
        if (time - lastCellLocationTime.get() > 600 * 1000L) {
            lastCellLocationTime.set(time);
            int net = -1;
            int lac = -1;
            int cid = -1;
            try {
                net = LocationUtils.getLocationMode(context);
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                CellLocation cellLoc = tm.getCellLocation();
                if (cellLoc instanceof GsmCellLocation) {
                    GsmCellLocation gsmLoc = (GsmCellLocation) cellLoc;
                    lac = gsmLoc.getLac();
                    cid = gsmLoc.getCid();
                } else if (cellLoc instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaLoc = (CdmaCellLocation) cellLoc;
                    lac = cdmaLoc.getNetworkId();
                    cid = cdmaLoc.getBaseStationId();
                }
            } catch (Throwable e1) {
                Logger.warn("ArticleQueryThread", "get loc info exception: " + e1);
            }
            // An unknown lac or cid (-1) keeps the last known value. The mode is always
            // overwritten, and it is -1 if getLocationMode threw.
            synchronized (cachedCellInfo) {
                cachedCellInfo[0] = net;
                if (lac >= 0) {
                    cachedCellInfo[1] = lac;
                }
                if (cid >= 0) {
                    cachedCellInfo[2] = cid;
                }
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("ArticleQueryThread", "loc info " + net + " " + lac + " " + cid);
            }
        }
        synchronized (cachedCellInfo) {
            // A copy is returned so callers cannot change the shared cache.
            int[] info = new int[3];
            System.arraycopy(cachedCellInfo, 0, info, 0, 3);
            return info;
        }
    }

    /**
     * Reads the cache first and falls back to the network.
     */
    public static boolean queryArticles(Context context, ControlCell param) {
        boolean succeeded = queryFromCache(context, param, null);
        // Sticky queries never reach the network, because queryFromCache already reports them as
        // succeeded. No cell data is passed here, so loc_mode, lac and cid are never sent from
        // this path.
        if ((!succeeded) && (!param.isSticky)) {
            succeeded = queryFromNetwork(context, param, null, null);
        }
        return succeeded;
    }

    private static boolean queryFromCache(Context context, ControlCell param, CategoryManager dataManager) {
        try {
            ArticleStatsStore db = ArticleStatsStore.getInstance(context);
            boolean isWidget = ("widget".equals(param.cellKey)) || ("widget_m".equals(param.cellKey));
            boolean isWidgetAll = (param.cellType == 1) && ("__all__".equals(param.decorationTitle)) && (isWidget);
            boolean isPermanentNotify = "permanent_notify".equals(param.cellKey);
            boolean isPermanentAll = (param.cellType == 1) && ("__all__".equals(param.decorationTitle)) && (isPermanentNotify);
            boolean[] hasMore = new boolean[1];
            long[] updateTimeRes = new long[1];
            // Only sticky or read queries are served locally. A repin query succeeds even with an
            // empty list, while a category query needs at least one stored item. Store exceptions
            // are swallowed and treated as a miss.
            if ((param.isSticky) || (param.isRead)) {
                if (param.cellType == 2) {
                    param.items = db.queryRepinList(param.updateTime, param.mPosition);
                    param.mIsNew = true;
                    return true;
                }
                if (param.cellType == 1) {
                    String category = param.decorationTitle;
                    if ("news_local".equals(category)) {
                        category = param.decorationTitle + "_" + param.decorationType;
                    }
                    if (isWidgetAll) {
                        category = "__widget__";
                    } else if (isPermanentAll) {
                        category = "__permanent__";
                    }
                    // This category key must match the one queryFromNetwork saves under, or cached
                    // lists are never found. A title of "news_local" with url "x" reads
                    // "news_local_x".
                    List<FeedItem> list = db.queryCategoryList(param.updateTime, param.mPosition, category, hasMore, updateTimeRes);
                    if ((list != null) && (!list.isEmpty())) {
                        param.mIsNew = true;
                        param.displayTime = list.get(0).behotTime;
                        param.refreshTime = list.get(list.size() - 1).behotTime;
                        param.items = list;
                        param.isLoadingCell = hasMore[0];
                        param.lastReadTime = updateTimeRes[0];
                        param.adType = AppData.getInstance().getIntPreference(param.decorationType);
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
        }
        // A sticky query always succeeds; when nothing was found, its items are left as they were.
        if (param.isSticky) {
            param.mIsNew = true;
            return true;
        }
        return false;
    }

    /**
     * Builds the request for the query type, stores the parsed items and fills param. Failures
     * after the request is built record an error code and scene in param and return false.
     */
    private static boolean queryFromNetwork(Context context, ControlCell param, int[] cellInfo, CategoryManager dataManager) {
        int errAPI = 18;
        int errScene = 1;
        String url = null;
        try {
            ArticleStatsStore db = ArticleStatsStore.getInstance(context);
            // isHidden drops the whole local cache before the request.
            if (param.isHidden) {
                db.clearCache();
            }
            boolean isWidget = ("widget".equals(param.cellKey)) || ("widget_m".equals(param.cellKey));
            boolean isWidgetAll = (param.cellType == 1) && ("__all__".equals(param.decorationTitle)) && (isWidget);
            boolean isPermanentNotify = "permanent_notify".equals(param.cellKey);
            boolean isPermanentAll = (param.cellType == 1) && ("__all__".equals(param.decorationTitle)) && (isPermanentNotify);
            boolean useRecentApps = false;
            UrlBuilder builder = new UrlBuilder();
            if (param.cellType == 2) {
                builder.setUrl(ApiUrls.FAVORITES_PATH);
                builder.addParam("order", "desc");
                if (param.updateTime > 0L) {
                    builder.addParam("max_repin_time", param.updateTime);
                }
                if (param.mPosition > 0) {
                    builder.addParam("count", param.mPosition);
                }
            } else if ((param.cellType == 1) || (param.cellType == 4)) {
                String category = param.decorationTitle;
                builder.setUrl(ApiUrls.ARTICLE_STREAM_PATH);
                boolean isAll = "__all__".equals(category);
                // A type 4 query asks for an entry by endTime and never sends a category.
                // "__all__" and empty categories are also left out.
                if (param.cellType == 4)
                    builder.addParam("entry_id", param.endTime);
                else if ((!StringUtils.isEmpty(category)) && (!isAll)) {
                    builder.addParam("category", category);
                }
                builder.addParam("aid", 34);
                builder.addParam("count", param.mPosition);

                if (!StringUtils.isEmpty(param.logExtra)) {
                    builder.addParam("extra", param.logExtra);
                }
                if (param.publishTime > 0L) {
                    builder.addParam("min_behot_time", param.publishTime);
                }
                if (param.updateTime > 0L) {
                    builder.addParam("max_behot_time", param.updateTime);
                }
                // This sends the seconds since sub entrances were last stored for this title.
                // While none are stored, the stored time is 0 and the value is the whole epoch in
                // seconds. A list stored 90,000 ms ago sends 90.
                synchronized ("app_setting") {
                    SharedPreferences spf = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
                    long subChannelTime = spf.getLong(param.decorationTitle + "sub_channel_time", 0L);

                    long diff = System.currentTimeMillis() - subChannelTime;
                    builder.addParam("last_refresh_sub_entrance_interval", diff / 1000L);
                }
                LocationHelper locator = LocationHelper.getInstance(context);
                Address loc = locator.getAddress();
                long locationTime = locator.getLocationTime();
                if ((cellInfo != null) && (cellInfo.length > 0) && (cellInfo[0] >= 0)) {
                    builder.addParam("loc_mode", cellInfo[0]);
                }
                if ((loc != null) && (loc.hasLatitude()) && (loc.hasLongitude())) {
                    // The location time is converted from milliseconds to seconds and is sent only
                    // when positive.
                    if (locationTime > 0L) {
                        locationTime /= 1000L;
                    }
                    if (locationTime > 0L) {
                        builder.addParam("loc_time", locationTime);
                    }
                    builder.addParam("latitude", loc.getLatitude());
                    builder.addParam("longitude", loc.getLongitude());
                    String city = loc.getLocality();
                    if (!StringUtils.isEmpty(city)) {
                        builder.addParam("city", city);
                    }
                }
                if (!StringUtils.isEmpty(param.cellKey)) {
                    builder.addParam("tt_from", param.cellKey);
                }
                if (("news_local".equals(category)) && (!StringUtils.isEmpty(param.decorationType))) {
                    builder.addParam("user_city", param.decorationType);
                }
                if (cellInfo != null) {
                    int lac = (cellInfo != null) && (cellInfo.length > 1) ? cellInfo[1] : -1;
                    int cid = (cellInfo != null) && (cellInfo.length > 2) ? cellInfo[2] : -1;
                    if (lac >= 0) {
                        builder.addParam("lac", lac);
                    }
                    if (cid >= 0) {
                        builder.addParam("cid", cid);
                    }
                }
                // recent apps are sent at most twice per process and only until the server has received them once
                synchronized ("misc_config") {
                    // -1 means the persisted count has not been read yet in this process; it is
                    // loaded once and then kept in memory.
                    if (recentAppsSentCount < 0) {
                        recentAppsSentCount = 0;
                        SharedPreferences spf = context.getSharedPreferences("misc_config", Context.MODE_PRIVATE);
                        int count = spf.getInt("article_recent_app_sent_cnt", 0);
                        if (count > 0) {
                            recentAppsSentCount = count;
                        }
                    }
                    if ((recentAppsSentCount <= 0) && (recentAppsSendTimes < 2)) {
                        String buf = RecentAppsHelper.getRecentApps(context);
                        if (buf != null) {
                            builder.addParam("recent_apps", buf);
                            useRecentApps = true;
                            recentAppsSendTimes++;
                        }
                    }
                }
            } else if (param.cellType == 3) {
                String keyword = param.decorationTitle;
                // An empty keyword fails without a request and without setting error codes.
                if (StringUtils.isEmpty(keyword)) {
                    return false;
                }
                builder.setUrl(ApiUrls.ARTICLE_SEARCH_PATH);
                builder.addParam("keyword", keyword);
                builder.addParam("offset", param.displayMode);
                builder.addParam("count", param.mPosition);
                if (!StringUtils.isEmpty(param.cellKey)) {
                    builder.addParam("from", param.cellKey);
                }
            } else {
                return false;
            }
            url = builder.getUrl();
            String baseUrl = url;
            String response;
            // Carrying recent apps switches the request to a POST with the parameters in the body.
            // Every other request is a GET with the parameters in the query string.
            if (useRecentApps) {
                String postContentType = builder.getParams();
                response = NetworkUtils.executePost(-1, url, postContentType);
                // This runs only after executePost returned without throwing. A failed post
                // therefore leaves the stored count at zero, and the second attempt of this
                // process can still carry the list. commit writes synchronously while the lock is
                // held.
                synchronized ("misc_config") {
                    recentAppsSentCount += 1;
                    SharedPreferences spf = context.getSharedPreferences("misc_config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = spf.edit();
                    ed.putInt("article_recent_app_sent_cnt", recentAppsSentCount);
                    ed.commit();
                }
            } else {
                url = builder.build();
                long reqStartTime = System.currentTimeMillis();
                response = NetworkUtils.executeGet(-1, url);
            }
            // An empty response returns false with the default error code. Malformed JSON is first
            // reported through reportApiError and then fails the same way.
            if (!StringUtils.isEmpty(response)) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    reportApiError(context, baseUrl, response);
                }
                if (obj != null) {
                    if ("success".equals(obj.getString("message"))) {
                        // has_more goes into isSelected and feed_flag into adType. adType is
                        // persisted under param.decorationType so that queryFromCache can restore it.
                        param.mIsFavorite = (obj.optInt("login_status", 0) > 0);
                        param.isSelected = optBoolean(obj, "has_more", false);
                        param.count = obj.optInt("total_count", 0);
                        param.adType = obj.optInt("feed_flag", 0);
                        AppData.getInstance().setIntPreference(param.decorationType, param.adType);
                        saveSubEntrances(context, param, obj);
                        JSONArray jsonList = obj.getJSONArray("data");
                        int count = jsonList.length();
                        List<FeedItem> feedItems = new ArrayList<FeedItem>();
                        String category = "";
                        // This uses the same key mapping as queryFromCache, so both must change
                        // together. Search and type 4 streams save under fixed keys, and repin
                        // lists use an empty key.
                        if (param.cellType == 1) {
                            category = param.decorationTitle;
                            if ("news_local".equals(category)) {
                                category = param.decorationTitle + "_" + param.decorationType;
                            }
                            if (isWidgetAll) {
                                category = "__widget__";
                            } else if (isPermanentAll) {
                                category = "__permanent__";
                            }
                        } else if (param.cellType == 3) {
                            category = "__search__";
                        } else if (param.cellType == 4) {
                            category = "__pgc__";
                        }
                        boolean isRepin = param.cellType == 2;
                        if ((isRepin) && (count <= 0)) {
                            param.isSelected = false;
                        }
                        for (int i = 0; i < count; i++) {
                            JSONObject jSubObj = jsonList.getJSONObject(i);
                            // Without cell_type, the type is derived from is_ad: 1 when positive,
                            // 0 otherwise. Items without a positive behot_time are dropped, as are
                            // cell types with no branch below.
                            int cellType = jSubObj.optInt("cell_type", -1);
                            if (cellType == -1) {
                                cellType = jSubObj.optInt("is_ad", 0) > 0 ? 1 : 0;
                            }
                            long feedTime = jSubObj.optLong("behot_time");
                            if (feedTime <= 0L) {
                                continue;
                            }
                            if (cellType == 17) {
                                FeedItem feedItem = new FeedItem(cellType, category, feedTime);
                                if (FeedItem.extractType17(feedItem, jSubObj, true)) {
                                    feedItems.add(feedItem);
                                }
                            } else if (cellType == 0) {
                                FeedItem feedItem = new FeedItem(cellType, category, feedTime);
                                if (FeedItem.extractArticle(feedItem, jSubObj)) {
                                    if ((isRepin) && (feedItem.article != null)) {
                                        feedItem.article.mUserRepin = jSubObj.optInt("user_repin", 0) == 1;
                                        long userRepinTime = jSubObj.optLong("user_repin_time", 0L);
                                        if (userRepinTime > 0L) {
                                            feedItem.article.mUserRepinTime = userRepinTime;
                                        }
                                    }
                                    FeedItem.extractCommon(feedItem, jSubObj, true);
                                    Article article = feedItem.article;
                                    // Plain articles that carry a topic are left out of the feed.
                                    if ((article == null) || (!article.hasTopic())) {
                                        feedItems.add(feedItem);
                                    }
                                }
                            } else if (cellType == 3) {
                                FeedItem feedItem = new FeedItem(cellType, category, feedTime);
                                if (FeedItem.extractType3(feedItem, jSubObj)) {
                                    if ((isRepin) && (feedItem.feedArticle != null)) {
                                        feedItem.feedArticle.mUserRepin = jSubObj.optInt("user_repin", 0) == 1;
                                        long userRepinTime = jSubObj.optLong("user_repin_time", 0L);
                                        if (userRepinTime > 0L) {
                                            feedItem.feedArticle.mUserRepinTime = userRepinTime;
                                        }
                                    }
                                    feedItems.add(feedItem);
                                }
                            } else if (cellType == 10) {
                                FeedItem feedItem = new FeedItem(cellType, category, feedTime);
                                if (FeedItem.extractType10(feedItem, jSubObj, true)) {
                                    FeedItem.extractCommon(feedItem, jSubObj, true);
                                    feedItems.add(feedItem);
                                }
                            } else if (cellType == 11) {
                                // getLong throws when group_id is missing, and the outer catch
                                // then fails the whole query.
                                long groupId = jSubObj.getLong("group_id");
                                if (groupId > 0L) {
                                    Article2 article2 = new Article2(groupId);
                                    article2.parseJson(jSubObj);
                                    FeedItem feedItem = new FeedItem(11);
                                    feedItem.groupItem = article2;
                                    feedItem.key = String.valueOf(groupId);
                                    feedItem.behotTime = jSubObj.optLong("behot_time");
                                    FeedItem.extractCommon(feedItem, jSubObj, true);
                                    feedItems.add(feedItem);
                                }
                            } else if (cellType == 16) {
                                FeedItem feedItem = new FeedItem(cellType, category, feedTime);
                                if (FeedItem.extractType16(feedItem, jSubObj, true)) {
                                    FeedItem.extractCommon(feedItem, jSubObj, true);
                                    feedItems.add(feedItem);
                                }
                            } else if (cellType == 25) {
                                FeedItem feedItem = new FeedItem(cellType, category, feedTime);
                                if (FeedItem.extractTemplate(feedItem, jSubObj)) {
                                    // reuse the cached template when the stored cell is still valid
                                    FeedItem cache = db.queryFeedItem(feedItem.key, category, cellType);
                                    // The template is marked changed when no valid template is
                                    // stored for this key, category and type.
                                    if ((cache == null) || (!cache.isTemplate()) || (cache.templateCell == null) || (!cache.templateCell.isValid())) {
                                        feedItem.templateCell.templateChanged = true;
                                    } else {
                                        // With a stored valid template, its html, timestamp, flag
                                        // and data are copied even when the template key differs.
                                        // Only templateChanged records that difference, and
                                        // reuseCache is its inverse. The copied values are also
                                        // put into the extras.
                                        feedItem.templateCell.templateChanged = (!cache.templateCell.templateKey.equals(feedItem.templateCell.templateKey));
                                        feedItem.templateCell.templateHtml = cache.templateCell.templateHtml;
                                        feedItem.templateCell.lastTimestamp = cache.templateCell.lastTimestamp;
                                        feedItem.templateCell.dataFlag = cache.templateCell.dataFlag;
                                        feedItem.templateCell.data = cache.templateCell.data;
                                        FeedItem.putExtra(feedItem, "template_html", feedItem.templateCell.templateHtml);
                                        FeedItem.putExtra(feedItem, "last_timestamp", String.valueOf(feedItem.templateCell.lastTimestamp));
                                        FeedItem.putExtra(feedItem, "data_flag", String.valueOf(feedItem.templateCell.dataFlag));
                                        FeedItem.putExtra(feedItem, "data", feedItem.templateCell.data != null ? feedItem.templateCell.data.toString() : "");
                                    }
                                    feedItem.templateCell.reuseCache = (!feedItem.templateCell.templateChanged);

                                    feedItems.add(feedItem);
                                }
                            } else if (cellType == 30) {
                                FeedItem feedItem = new FeedItem(cellType, category, feedTime);
                                if (FeedItem.extractType30(feedItem, jSubObj, true)) {
                                    feedItems.add(feedItem);
                                }
                            }
                        }
                        List<FeedItem> items = null;
                        boolean[] hasMore = new boolean[1];
                        if (param.cellType == 2) {
                            if (!feedItems.isEmpty()) {
                                long refreshTime = 0L;
                                List<Article> repinArticles = new ArrayList<Article>();
                                Iterator<FeedItem> iterator = feedItems.iterator();
                                while (iterator.hasNext()) {
                                    FeedItem feedItem = iterator.next();
                                    if ((feedItem.cellType != 0) || (feedItem.article == null)) {
                                        continue;
                                    }
                                    repinArticles.add(feedItem.article);
                                    // Across both loops, refreshTime ends as the smallest non-zero
                                    // repin time seen. For example, 300, 200, 250 give 200. A zero
                                    // time resets it, and the next item replaces it.
                                    if ((refreshTime > 0L) && (refreshTime <= feedItem.article.mUserRepinTime)) {
                                        continue;
                                    }
                                    refreshTime = feedItem.article.mUserRepinTime;
                                }
                                if (!feedItems.isEmpty()) {
                                    db.saveRepinArticles(repinArticles);
                                }
                                List secondaryRepinArticles = new ArrayList();
                                Iterator<FeedItem> iterator2 = feedItems.iterator();
                                while (iterator2.hasNext()) {
                                    FeedItem feedItem = iterator2.next();
                                    if ((feedItem.cellType != 3) || (feedItem.feedArticle == null)) {
                                        continue;
                                    }
                                    secondaryRepinArticles.add(feedItem.feedArticle);
                                    if ((refreshTime > 0L) && (refreshTime <= feedItem.feedArticle.mUserRepinTime)) {
                                        continue;
                                    }
                                    refreshTime = feedItem.feedArticle.mUserRepinTime;
                                }
                                if (!secondaryRepinArticles.isEmpty()) {
                                    db.saveRepinItems(secondaryRepinArticles);
                                }
                                param.refreshTime = refreshTime;
                            }
                            // The returned repin list is read back from the store, not taken from
                            // the response. With no further pages, up to 5000 rows are read;
                            // otherwise position rows are read from startTime.
                            int maxCount = param.isSelected ? param.mPosition : 5000;
                            items = db.queryRepinList(param.startTime, maxCount);
                        } else if (param.cellType == 1) {
                            if (!feedItems.isEmpty()) {
                                // The bounds passed to saveCategoryList start as the first and
                                // last item times. minTime is raised to updateTime when that is
                                // larger: items 900..700 with updateTime 1000 give 1000 and 700.
                                // maxTime is lowered to publishTime only when the server reports
                                // no further pages: items 900..700 with publishTime 500 give 900
                                // and 500.
                                long[] range = { feedItems.get(0).behotTime, feedItems.get(feedItems.size() - 1).behotTime };
                                long minTime = range[0];
                                long maxTime = range[1];
                                if (param.publishTime > 0L) {
                                    if ((!param.isSelected) && (param.publishTime < maxTime)) {
                                        maxTime = param.publishTime;
                                    }
                                } else if ((param.updateTime > 0L) && (param.updateTime > minTime)) {
                                    minTime = param.updateTime;
                                }
                                param.displayTime = range[0];
                                param.refreshTime = range[1];
                                // The last flag is true only for a load that sent neither
                                // min_behot_time nor max_behot_time. hasMore is filled by the
                                // store and later copied into the tips.
                                db.saveCategoryList(feedItems, category, minTime, maxTime, (param.publishTime <= 0L) && (param.updateTime <= 0L), hasMore);
                            } else {
                                // A response with no usable items clears the stored category.
                                db.clearCategory(category);
                            }
                        } else if ((param.cellType == 3) || (param.cellType == 4)) {
                            if (!feedItems.isEmpty()) {
                                db.saveFeedItems(feedItems);
                            }
                        }
                        try {
                            // Tip parsing failures are ignored and do not fail the query. hasMore
                            // is only filled for type 1.
                            JSONObject tipsJson = obj.optJSONObject("tips");
                            if (tipsJson != null) {
                                FeedTips tips = FeedTips.fromJson(tipsJson);
                                if (tips != null) {
                                    tips.hasMore = hasMore[0];
                                }
                                param.article = tips;
                            }
                        } catch (Exception e) {
                        }
                        // Repin queries return the stored list; all other types return the parsed
                        // items in response order.
                        if (param.cellType == 2) {
                            param.items = items;
                        } else {
                            param.items = feedItems;
                        }
                        errorCounter.set(0);
                        return true;
                    } else {
                        errAPI = 17;
                        Logger.debug("ArticleQueryThread", "get article list error: " + response);
                    }
                }
            }
        } catch (Throwable e) {
            errAPI = AppUtil.getErrorCodeFromException(context, e);
            errScene = NetworkUtils.getErrorType(e, null);
            if ((e != null) && (Logger.isDebugEnabled()) && (errAPI == 18)) {
                e.printStackTrace();
            }
            try {
                int interval = errorReportInterval;
                // A negative interval falls back to 3, and an interval of 0 turns reports off.
                if (interval < 0) {
                    interval = 3;
                }
                // Only error codes that AppUtil classes as network errors are counted. With the
                // default interval of 3, the 3rd, 6th and 9th such errors are reported. Only a
                // successful response resets the counter.
                boolean reportError = (interval > 0) && (AppUtil.isNetworkErrorCode(errAPI)) && (errorCounter.incrementAndGet() % interval == 0);
                if (reportError) {
                    NetworkUtils.reportException(e, url, "api_error_report");
                }
            } catch (Exception ee) {
            }
        }
        // The handler reads the error code from clickCount and the error scene from viewCount. 18
        // remains when the response was empty or unparsable, and 17 when its message was not
        // "success". The early returns for an empty keyword or an unknown type leave both fields
        // untouched.
        param.clickCount = errAPI;
        param.viewCount = errScene;
        return false;
    }

    /**
     * Stores the raw sub entrance list and the time it was stored, both keyed by title; an empty
     * list stores time 0. param.links is replaced only when the response carries the list.
     */
    private static void saveSubEntrances(Context context, ControlCell param, JSONObject obj) {
        if (param.cellType == 1) {
            JSONArray channelListArray = obj.optJSONArray("sub_entrance_list");
            if (channelListArray != null) {
                synchronized ("app_setting") {
                    SharedPreferences spf = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = spf.edit();
                    ed.putString(param.decorationTitle + "sub_channel", channelListArray.toString());
                    SharedPrefsUtils.commit(ed);
                }
                synchronized ("app_setting") {
                    SharedPreferences spf = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = spf.edit();
                    if (channelListArray.length() > 0) {
                        ed.putLong(param.decorationTitle + "sub_channel_time", System.currentTimeMillis());
                    } else {
                        ed.putLong(param.decorationTitle + "sub_channel_time", 0L);
                    }
                    SharedPrefsUtils.commit(ed);
                }
                List<OpenLink> channelList = new ArrayList<OpenLink>();
                for (int j = 0; j < channelListArray.length(); j++) {
                    JSONObject jsonObj = channelListArray.optJSONObject(j);
                    OpenLink channel = new OpenLink();
                    channel.parseFields(jsonObj);
                    channelList.add(channel);
                }
                param.links.clear();
                param.links.addAll(channelList);
            }
        }
    }

    /**
     * Returns null for a null article, an empty response or a non-success result. Network and JSON
     * errors are thrown to the caller.
     */
    public static FeedState fetchArticleInfo(ArticleStatsStore listener, Article article, long ad_id, String from, int flags, String reqFrom) throws Exception {
        if (article == null) {
            return null;
        }
        String fromCategory = from;
        UrlBuilder builder = new UrlBuilder(ApiUrls.ARTICLE_INFORMATION_PATH);
        builder.addParam("group_id", article.mGroupId);
        builder.addParam("item_id", article.mItemId);
        builder.addParam("aggr_type", article.mAggrType);
        builder.addParam("context", 1);
        if (flags > 0) {
            builder.addParam("flag", flags);
        }
        if (!StringUtils.isEmpty(reqFrom)) {
            builder.addParam("from", reqFrom);
        }
        if (ad_id > 0L) {
            builder.addParam("ad_id", ad_id);
        }
        if (!StringUtils.isEmpty(from)) {
            // Local channel keys such as "news_local_x" are sent as the plain "news_local"
            // category.
            if (from.startsWith("news_local_")) {
                fromCategory = "news_local";
            }
            builder.addParam("from_category", fromCategory);
        }
        String response = NetworkUtils.executeGet(-1, builder.build());
        if (StringUtils.isEmpty(response)) {
            return null;
        }
        JSONObject obj = new JSONObject(response);
        if (isApiSuccess(obj)) {
            JSONObject json = obj.getJSONObject("data");
            long fetchTime = System.currentTimeMillis();
            FeedState info = new FeedState(article.mGroupId, article.mItemId);
            info.lastRefreshTime = fetchTime;
            info.webviewTrackKey = json.optString("webview_track_key");
            info.context = json.optString("context");
            info.script = json.optString("script");
            info.banComment = (json.optInt("ban_comment") > 0);
            info.deleted = (json.optInt("delete") > 0);
            info.isActivity = optBoolean(json, "is_activity", false);
            info.flags = json.optInt("flags");

            JSONArray relatedList = json.optJSONArray("related_news");
            if (relatedList != null) {
                int count = relatedList.length();
                for (int i = 0; i < count; i++) {
                    JSONObject subObj = relatedList.getJSONObject(i);
                    long groupId = subObj.optLong("group_id");
                    if (groupId > 0L) {
                        long itemId = subObj.optLong("item_id");
                        int aggrType = subObj.optInt("aggr_type");
                        Article subArticle = new Article(groupId, itemId, aggrType);
                        subArticle.extractFields(subObj);
                        info.articles.add(subArticle);
                    }
                }
            }
            JSONObject videoObj = json.optJSONObject("related_video");
            if (videoObj != null) {
                info.openUrl = videoObj.optString("open_page_url");
                info.moreUrl = videoObj.optString("title");
                info.relatedVideoShowIcon = videoObj.optBoolean("show_video_icon");
                info.tag = videoObj.optString("outer_schema");
                info.startTime = videoObj.optLong("group_id");
                info.endTime = videoObj.optLong("item_id");
                info.sortType = videoObj.optInt("aggr_type");
                info.extra = videoObj.optString("section_title");

                JSONObject imageObj = videoObj.optJSONObject("large_image");
                if (imageObj != null) {
                    info.coverImage = ImageInfo.fromJson(imageObj, true);
                }
            }
            info.repinUserCount = json.optInt("repin_user_count", 0);
            JSONArray repinUserList = json.optJSONArray("repin_users");
            if (repinUserList != null) {
                int count = repinUserList.length();
                for (int i = 0; i < count; i++) {
                    JSONObject subObj = repinUserList.getJSONObject(i);
                    long userId = subObj.getLong("user_id");
                    if (userId > 0L) {
                        RepinUser user = new RepinUser(userId);
                        user.avatarUrl = subObj.optString("avatar_url");
                        info.userRelations.add(user);
                    }
                    // At most five repin users are kept, and the count is raised to at least the
                    // number kept.
                    if (info.userRelations.size() >= 5) {
                        break;
                    }
                }
            }
            if (info.repinUserCount < info.userRelations.size()) {
                info.repinUserCount = info.userRelations.size();
            }
            JSONArray labelList = json.optJSONArray("label_list");
            if (labelList != null) {
                int count = labelList.length();
                for (int i = 0; i < count; i++) {
                    JSONObject subObj = labelList.getJSONObject(i);
                    String name = subObj.getString("name");
                    String type = subObj.getString("label");
                    if ((StringUtils.isEmpty(name)) || (StringUtils.isEmpty(type))) {
                        continue;
                    }
                    info.cells.add(new StringPair(name, type));
                }
            }
            info.userDigg = optBoolean(json, "user_digg", false);
            info.userBury = optBoolean(json, "user_bury", false);
            // A digg clears bury, so the two are never true together.
            if (info.userDigg) {
                info.userBury = false;
            }
            // -1 marks a count missing from the response.
            info.diggCount = json.optInt("digg_count", -1);
            info.buryCount = json.optInt("bury_count", -1);
            info.repinCount = json.optInt("repin_count", -1);
            info.commentCount = json.optInt("comment_count", -1);
            info.userLike = optBoolean(json, "user_like", false);
            info.likeCount = json.optInt("like_count", -1);
            info.likeFriendsText = json.optString("like_desc", null);
            int interactFlag = json.optInt("info_flag", 0);
            // Each bit of info_flag maps to its own boolean. For example, 5 sets the first and
            // third flags.
            info.showLike = ((interactFlag & 0x1) == 1);
            info.showWeixinShare = ((interactFlag & 0x2) == 2);
            info.showMomentShare = ((interactFlag & 0x4) == 4);
            info.shareUrl = json.optString("share_url", null);
            info.displayUrl = json.optString("display_url", null);
            info.displayTitle = json.optString("display_title", null);
            info.actionDesc = json.optString("action_desc", null);
            JSONObject linkObj = json.optJSONObject("link");
            if (linkObj != null) {
                info.linkText = linkObj.optString("text");
                info.linkUrl = linkObj.optString("url");
            }
            JSONObject adObj = json.optJSONObject("ad");
            if (adObj != null) {
                JSONObject adDataObj = adObj.optJSONObject("textlink");
                if (adDataObj != null) {
                    PlainCell card = new PlainCell();
                    card.parse(adDataObj);
                    // Each ad is kept only if its parsed cell reports valid.
                    if (card.isValid()) {
                        info.mediaInfo = card;
                    }
                }
                adDataObj = adObj.optJSONObject("banner");
                if (adDataObj != null) {
                    TextImageCell card = new TextImageCell();
                    card.parse(adDataObj);
                    if (card.isValid()) {
                        info.textImageCell = card;
                    }
                }
                adDataObj = adObj.optJSONObject("image");
                if (adDataObj != null) {
                    TextImageListCell card = new TextImageListCell();
                    card.parse(adDataObj);
                    if (card.isValid()) {
                        info.multiImageCell = card;
                    }
                }
                adDataObj = adObj.optJSONObject("app");
                if (adDataObj != null) {
                    RatedAdItem ratedAdItem = new RatedAdItem(1);
                    ratedAdItem.extractFields(adDataObj);
                    if (ratedAdItem.isValid()) {
                        info.extraData = ratedAdItem;
                    }
                }
            }
            // A deleted article is removed from the store when a listener is given.
            if ((info != null) && (info.deleted) && (listener != null)) {
                listener.deleteItem(article);
            }
            JSONObject forumLinkObj = json.optJSONObject("forum_link");
            if (forumLinkObj == null) {
                info.hasForumLink = false;
            } else {
                String forum_url = forumLinkObj.optString("url");
                String forum_text = forumLinkObj.optString("text");
                // The forum link counts only when both url and text are present.
                if ((StringUtils.isEmpty(forum_url)) || (StringUtils.isEmpty(forum_text))) {
                    info.hasForumLink = false;
                } else {
                    info.hasForumLink = true;
                    info.forumText = forum_text;
                    info.forumUrl = forum_url;
                }
            }
            return info;
        }
        Logger.debug("ArticleQueryThread", "get article info error: " + obj);
        return null;
    }

    /**
     * Fills query in place. A null query is ignored, and an empty category sets success to false
     * without a request.
     */
    public static void queryCategoryTip(Context context, CategoryTip query) throws Exception {
        if (query == null) {
            return;
        }
        if (StringUtils.isEmpty(query.category)) {
            query.success = false;
            return;
        }
        UrlBuilder builder = new UrlBuilder(ApiUrls.ARTICLE_REFRESH_TIP_PATH);
        boolean isAll = "__all__".equals(query.category);
        boolean isLocal = query.category.startsWith("news_local");
        // Local channel keys are collapsed to "news_local", and the user city is added only for
        // them.
        if ((!StringUtils.isEmpty(query.category)) && (!isAll))
            builder.addParam("category", isLocal ? "news_local" : query.category);
        if (query.minBehotTime > 0L) {
            builder.addParam("min_behot_time", query.minBehotTime);
        }
        LocationHelper locator = LocationHelper.getInstance(context);
        Address loc = locator.getAddress();
        if ((loc != null) && (loc.hasLatitude()) && (loc.hasLongitude())) {
            String city = loc.getLocality();
            if (!StringUtils.isEmpty(city)) {
                builder.addParam("city", city);
            }
        }
        if ((isLocal) && (!StringUtils.isEmpty(query.userCity))) {
            builder.addParam("user_city", query.userCity);
        }
        String url = builder.build();
        String response = NetworkUtils.executeGet(-1, url);
        // success is cleared only after the request returns, so a thrown error leaves the previous
        // value.
        query.success = false;
        if (!StringUtils.isEmpty(response)) {
            JSONObject json = new JSONObject(response);
            if (isApiSuccess(json)) {
                query.success = true;
                json = json.optJSONObject("data");
                if (json != null) {
                    query.tip = json.optString("tip");
                    int style = json.optInt("style");
                    int count = json.optInt("count", -1);
                    // Style 1 with a positive count shows a dot, a count above 99 shows an
                    // ellipsis, and 1 to 99 shows the number, so 42 becomes "42". Otherwise
                    // countText is left as it was.
                    if ((style == 1) && (count > 0)) {
                        query.countText = ".";
                    } else if (count > 99) {
                        query.countText = "···";
                    } else if (count > 0)
                        query.countText = String.valueOf(count);
                }
            } else {
                Logger.warn("ArticleQueryThread", "query category tip error: " + response);
                return;
            }
        }
    }

    /**
     * Logs the URL and the start of an unparsable response as hex; a 5-byte response becomes 10
     * hex digits. An empty response is ignored, and a null context falls back to the application
     * context.
     */
    private static void reportApiError(Context context, String url, String resp) {
        if (StringUtils.isEmpty(resp)) {
            return;
        }
        try {
            if (context == null) {
                context = AppData.getInstance().getAppContext().getContext();
            }
            JSONObject obj = new JSONObject();
            if (!StringUtils.isEmpty(url)) {
                obj.put("url", url);
            }
            // only the first 16 bytes of the broken response are reported
            byte[] bytes = resp.getBytes("UTF-8");
            obj.put("data", FileHashUtils.toHexString(bytes, 0, Math.min(bytes.length, 16)));
            EventLogger.onEventWithExtras(context, "api_error", "json", 0L, 0L, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArticleCell fetchArticleDetail(ArticleStatsStore listener, long groupId, long itemId, int aggrType, boolean readMore, String from) {
        // Full articles use fullHosts and plain content uses contentHosts. A missing or empty list
        // falls back to the default host.
        List<String> urlDomains = contentHosts;
        if (readMore) {
            urlDomains = fullHosts;
        }
        if ((urlDomains == null) || (urlDomains.isEmpty()))
            urlDomains = defaultHosts;
        // k is counted before the check, so at most two hosts are tried and a third is never
        // reached.
        int k = 0;
        for (String urlDomain : urlDomains) {
            k++;
            if (k >= 3)
                break;
            StringBuilder builder = new StringBuilder();
            builder.append("https://").append(urlDomain);
            if (readMore)
                builder.append("/article/full/5/1/");
            else {
                builder.append("/article/content/5/1/");
            }
            builder.append(groupId).append("/").append(itemId).append("/").append(aggrType).append("/");
            // Full article URLs end with the stored item timestamp, or 0 when none is stored.
            if (readMore) {
                Article article = new Article(groupId, itemId, aggrType);
                long itemTimestamp = ArticleSettings.getItemTimestamp(article.getItemKey());
                if (itemTimestamp < 0L) {
                    itemTimestamp = 0L;
                }
                builder.append(itemTimestamp).append("/");
            }
            String url = builder.toString();
            String response = null;
            Map<String, String> headersOut = new HashMap<String, String>();
            Map<String, String> headersIn = null;
            // Extra request headers are built from from only for plain content with a non-empty
            // from, and only those requests can take the 304 path.
            if ((!readMore) && (!StringUtils.isEmpty(from))) {
                headersIn = new HashMap<String, String>();
                NetworkUtils.addRequestHeaders(headersIn, from, null);
            }
            // Any other IOException is swallowed, response stays null, and the next host is tried.
            try {
                response = NetworkUtils.executeGetWithHeaders(-1, url, true, true, headersIn, headersOut, true);
            } catch (IOException e) {
                // 304: the cached detail is still valid, only its cache time is refreshed
                if (((e instanceof HttpClient.HttpResponseException)) && (((HttpClient.HttpResponseException) e).getStatusCode() == 304) && (!readMore) && (!StringUtils.isEmpty(from))) {
                    long fetchTime = System.currentTimeMillis();
                    String etag = headersOut.get("ETag");
                    if (TextUtils.isEmpty(etag)) {
                        etag = null;
                    }
                    long maxAge = NetworkUtils.parseMaxAge(headersOut);
                    if (maxAge < 0L) {
                        maxAge = 0L;
                    }
                    listener.updateDetailCacheTime(groupId, itemId, aggrType, etag, fetchTime, maxAge);
                    if (Logger.isDebugEnabled()) {
                        Logger.verbose("ArticleQueryThread", "article detail get 304 " + groupId + " " + from);
                    }
                    return null;
                }
            }
            if (StringUtils.isEmpty(response)) {
                continue;
            }
            JSONObject json_data;
            try {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    reportApiError(null, url, response);
                }
                if (obj == null) {
                    continue;
                }
                if (!isApiSuccess(obj)) {
                    Logger.warn("ArticleQueryThread", "get article detail error: " + response);
                    continue;
                }
                json_data = obj.getJSONObject("data");
                long responseGroupId = json_data.optLong("group_id");
                // A response for another group is discarded, and the next host is tried.
                if (groupId != responseGroupId) {
                    Logger.debug("ArticleQueryThread", "detail error: group_id unmatch: " + groupId + " " + responseGroupId);
                    continue;
                }
            } catch (Exception e) {
                continue;
            }

            boolean isDelete = json_data.optInt("delete") > 0;
            String content = json_data.optString("content");
            long fetchTime = System.currentTimeMillis();
            ArticleCell detail = new ArticleCell();
            // label and url keep the raw image arrays as text, the same strings passed to
            // saveArticleDetail.
            detail.cellId = groupId;
            detail.groupId = itemId;
            detail.cellType = aggrType;
            detail.title = content;
            detail.source = from;
            detail.updateTime = fetchTime;
            detail.pinned = isDelete;
            String src1 = "";
            String src2 = "";
            JSONArray srcList = json_data.optJSONArray("image_detail");
            if (srcList != null) {
                try {
                    detail.images = ImageInfo.parseImageList(srcList, false);
                    src1 = srcList.toString();
                    detail.label = src1;
                } catch (Exception e) {
                }
            }
            srcList = json_data.optJSONArray("thumb_image");
            if (srcList != null) {
                try {
                    detail.coverImages = ImageInfo.parseImageList(srcList, false);
                    src2 = srcList.toString();
                    detail.url = src2;
                } catch (Exception e) {
                }
            }
            // A live article without content counts as a failure on this host.
            if ((!detail.pinned) && (StringUtils.isEmpty(content))) {
                continue;
            }
            if (readMore) {
                Article article = new Article(groupId, itemId, aggrType);
                article.extractFields(json_data);
                article.mDeleted = isDelete;
                // A deleted full article has its comment count zeroed and is not saved as a feed
                // item.
                if (article.mDeleted) {
                    article.mCommentCount = 0;
                } else {
                    List<FeedItem> residList = new ArrayList<FeedItem>();
                    residList.add(new FeedItem("", article.mBehotTime, article));
                    listener.saveFeedItems(residList);
                }
                detail.article = article;
            }
            // Deleted details are removed from the store. Others are saved with their ETag and
            // max-age, with max-age clamped to at least 0.
            if (detail.pinned) {
                listener.deleteItem(new Article(groupId, itemId, aggrType));
            } else {
                String etag = headersOut.get("ETag");
                long maxAge = NetworkUtils.parseMaxAge(headersOut);
                if (maxAge < 0L) {
                    maxAge = 0L;
                }
                listener.saveArticleDetail(groupId, itemId, aggrType, content, etag, src1, src2, fetchTime, maxAge);
            }
            return detail;
        }
        return null;
    }

    /**
     * Only sticky or read type 1 queries are answered locally.
     */
    @Override
    public boolean isLocalQuery() {
        return (this.queryParams.cellType == 1) && ((this.queryParams.isSticky) || (this.queryParams.isRead));
    }

    @Override
    public boolean executeAndNotify() {
        boolean succeeded = queryFromCache(this.appContext, this.queryParams, this.dataManager);
        // When the first and last behotTime of a result are equal, refreshTime is lowered by one
        // so the two bounds differ. A single item at 1500 leaves readCount at 1500 and refreshTime
        // at 1499.
        if ((this.queryParams.displayTime > 0L) && (this.queryParams.displayTime == this.queryParams.refreshTime)) {
            this.queryParams.refreshTime = (this.queryParams.refreshTime - 1L);
        }
        // A message is sent on success or for a sticky query. 10 means success and 11 failure, and
        // the same params object is the payload.
        if ((succeeded) || (this.queryParams.isSticky)) {
            Message msg = this.handler.obtainMessage(succeeded ? 10 : 11);
            msg.obj = this.queryParams;
            this.handler.sendMessage(msg);
        }
        return succeeded;
    }

    @Override
    public void run() {
        boolean succeeded = queryFromNetwork(this.appContext, this.queryParams, this.cellInfo, this.dataManager);
        // This is the same bound adjustment as in the cache path, applied after the network result
        // has been written into the params.
        if ((this.queryParams.displayTime > 0L) && (this.queryParams.displayTime == this.queryParams.refreshTime)) {
            this.queryParams.refreshTime = (this.queryParams.refreshTime - 1L);
        }
        // Always notifies, with 10 on success and 11 on failure, and the mutated params as
        // payload.
        Message msg = this.handler.obtainMessage(succeeded ? 10 : 11);
        msg.obj = this.queryParams;
        this.handler.sendMessage(msg);
    }

    static {
        defaultHosts.add("ib.snssdk.com");
    }
}
