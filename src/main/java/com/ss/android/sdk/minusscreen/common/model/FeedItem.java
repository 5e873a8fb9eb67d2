package com.ss.android.sdk.minusscreen.common.model;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.model.AdTrackingParser;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.minusscreen.common.model.ad.AdModel;
import com.ss.android.sdk.minusscreen.common.model.feed.Article2;
import com.ss.android.sdk.minusscreen.common.model.feed.DislikeItem;
import com.ss.android.sdk.minusscreen.common.model.feed.Panel;
import com.ss.android.sdk.minusscreen.common.model.feed.Recommendation;
import com.ss.android.sdk.minusscreen.common.model.forum.Forum;
import com.ss.android.sdk.minusscreen.common.model.post.ContentItem;
import com.ss.android.sdk.minusscreen.common.model.post.GroupRef;
import com.ss.android.sdk.minusscreen.common.model.post.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cell of a category feed: an article (cell type 0), an essay (3), a download ad (10), the
 * login cell (11), a call ad (16), a card (17), a web panel (25), a shop ad (30) or the last-read
 * marker (-1).
 * <p>
 * The content item's type and the sort keys follow the cell: type = cellType, sortTime = behotTime,
 * secondarySortTime = publishTime; the constructors and the extract and merge methods set them.
 * <p>
 * The raw JSON of a cell is kept in cellData, which is what the store saves and what putExtra
 * edits. The extract methods that take a keepRaw flag store it only when the flag is true;
 * extractType3 and extractTemplate always store it, extractArticle never does (extractCommon
 * follows it).
 */
public class FeedItem extends ContentItem {

    /**
     * A web panel cell as the feed holds it: the panel plus the key that tells whether its
     * template changed since the stored copy.
     */
    public static class TemplateCell extends Panel {
        /**
         * "template_md5", or "template_url" when no md5 is sent; never null.
         */
        public String templateKey = "";
        public boolean templateChanged;
        public boolean reuseCache;
    }

    /** Cell type of entries built by fromComment; they are never shown in a feed list. */
    private static final int CELL_TYPE_COMMENT = -2;

    // "cell_flag" bits. A set bit hides a part of the cell, so a missing key shows everything.
    private static final int FLAG_HIDE_SOURCE = 0x01;
    private static final int FLAG_HIDE_COMMENT_COUNT = 0x02;
    private static final int FLAG_HIDE_TIME = 0x04;
    private static final int FLAG_HIDE_EXTRA_TEXT = 0x08;
    private static final int FLAG_HIDE_DIVIDER = 0x10;

    public final int cellType;
    public String category;
    /**
     * Key that identifies the cell within a list: the article or essay item key, else the cell,
     * ad or group id as text.
     */
    public String key;

    /** "behot_time", in seconds. */
    public long behotTime;
    /** Sort keys for SortComparator: behotTime and publishTime. */
    public long sortTime;
    public long secondarySortTime;
    /** "publish_time", in seconds. */
    public long publishTime;
    /** "id" of a card or panel cell. */
    public long cellId;
    /** The raw JSON text of the cell. */
    public String cellData;
    /** "extra", passed back to the server with item actions. */
    public String extra;

    // article, essay and login cells
    public Article article;
    public FeedArticle feedArticle;
    public Article2 groupItem;
    /** The article or essay the cell wraps, as getSpipeItem returns it. */

    // ad fields
    /** "ad_id" of an ad article or ad cell. */
    public long adId;
    /** "ad_type" of an ad article: AdInfo.TYPE_DEFAULT, TYPE_DOWNLOAD or TYPE_CALL. */
    public int adType;
    public String logExtra;
    /** Impression tracking URLs ("track_url_list"). */
    public List<String> trackUrls;
    /** Click tracking URLs ("click_track_url_list"). */
    public List<String> adTrackUrls;
    /** Ad of a cell of type 1; no parser fills it. */
    public AdInfo adInfo;
    public RatedAdItem appAd;
    public CallAdItem callAd;
    public ShopItem lbsAd;

    // card fields
    public String title;
    public String subTitle;
    public String topUrl;
    public String bottomUrl;
    public String bottomText;
    public boolean showBottom;
    public int cardType;
    public boolean keepBottomPadding;
    /** The card's articles, from its "data" array and in the same order. */
    public List<FeedItem> articleList;
    public List<Forum> forumList;
    public List<Recommendation> recommendationList;
    public List<AdModel> cardAds;

    // panel fields
    public TemplateCell templateCell;

    // display fields
    /** "label" text and its "label_style". */
    public String labelKey;
    public int labelStyle;
    /** "source", and the "media_info" name used when source is empty. */
    public String sourceName;
    public String sourceAlt;
    /** "source_icon", shown in place of the source text. */
    public ImageInfo imageInfo;
    public ImageInfo recommendIcon;
    /** "video_style": 2 large picture with a play mark, 3 and 4 full-width video cards. */
    public int videoType;
    /** "item_type"; only 0 is laid out as an article card. */
    public int itemType;
    /**
     * "title_keywords" and "abstract_keywords": (start, end) index pairs of the words to highlight
     * in the title and the abstract.
     */
    public int[] titleKeywords;
    public int[] abstractKeywords;
    /** "filter_words": the reasons offered when the user dislikes the cell. */
    public List<DislikeItem> filterWords;
    public int detailCount;
    /** Preformatted "comment_info", shown instead of the comment count. */
    public String commentInfo;
    public int commentCount;
    public boolean hideDivider;

    // local state
    public boolean isDisliked;
    public boolean dislikeDismissable = true;
    public boolean deleted;
    public boolean expired;
    public long readTimestamp;
    public boolean showDivider;
    public boolean lastRead;
    public boolean isOutdated;
    public boolean lastReadTooEarly;
    public long lastReadTime;

    private int cellFlag;
    private boolean hot;
    private boolean recommend;
    /** "expire_time" in seconds; 0 never expires. */
    private long expireTime;

    public FeedItem(int cellType) {
        this(0L, cellType, "", 0L);
    }

    public FeedItem(int cellType, String category, long behotTime) {
        this(0L, cellType, category, behotTime);
    }

    /**
     * An article cell (type 0) wrapping the given article.
     */
    public FeedItem(String category, long behotTime, Article article) {
        this(0L, 0, category, behotTime);
        this.article = article;
        if (article != null) {
            this.key = article.getItemKey();
        }
        syncAliases();
    }

    /**
     * An essay cell (type 3) wrapping the given essay.
     */
    public FeedItem(String category, long behotTime, FeedArticle feedArticle) {
        this(0L, 3, category, behotTime);
        this.feedArticle = feedArticle;
        if (feedArticle != null) {
            this.key = feedArticle.getItemKey();
        }
        syncAliases();
    }

    private FeedItem(long id, int cellType, String category, long behotTime) {
        super(id);
        this.cellType = cellType;
        this.category = category != null ? category : "";
        this.behotTime = behotTime;
        syncAliases();
    }

    /**
     * Reads the article of a type 0 cell. Returns false, leaving the item untouched, when
     * "group_id" is missing or not positive.
     */
    public static boolean extractArticle(FeedItem item, JSONObject json) {
        if (item == null || json == null) {
            return false;
        }
        long groupId = json.optLong("group_id");
        if (groupId <= 0) {
            return false;
        }
        Article article = new Article(groupId, json.optLong("item_id"), json.optInt("aggr_type"));
        article.extractFields(json);
        item.article = article;
        item.key = article.getItemKey();
        item.syncAliases();
        return true;
    }

    /**
     * Reads the fields any cell may carry. A key that is missing keeps the current value for
     * behot_time, publish_time, ad_id and read_time_stamp; the other fields are reset.
     */
    public static void extractCommon(FeedItem item, JSONObject json, boolean keepRaw) {
        if (item == null || json == null) {
            return;
        }
        if (keepRaw) {
            item.cellData = json.toString();
        }
        long behotTime = json.optLong("behot_time");
        if (behotTime > 0) {
            item.behotTime = behotTime;
        }
        long publishTime = json.optLong("publish_time");
        if (publishTime > 0) {
            item.publishTime = publishTime;
        }
        long adId = json.optLong("ad_id");
        if (adId > 0) {
            item.adId = adId;
        }
        long readTimestamp = json.optLong("read_time_stamp");
        if (readTimestamp > item.readTimestamp) {
            item.readTimestamp = readTimestamp;
        }
        item.adType = json.optInt("ad_type");
        item.logExtra = json.optString("log_extra");
        item.extra = json.optString("extra");
        item.trackUrls = AdTrackingParser.parseImpressionUrls(json, null);
        item.adTrackUrls = AdTrackingParser.parseClickUrls(json, null);

        item.labelKey = json.optString("label");
        item.labelStyle = json.optInt("label_style");
        item.sourceName = json.optString("source");
        JSONObject mediaInfo = json.optJSONObject(SpipeItem.KEY_PGC_USER);
        item.sourceAlt = mediaInfo != null ? mediaInfo.optString("name") : "";
        item.imageInfo = optImage(json, "source_icon");
        item.recommendIcon = optImage(json, "recommend_icon");
        item.hot = ApiResponseUtils.optBoolean(json, "hot", false);
        item.recommend = ApiResponseUtils.optBoolean(json, "recommend", false);
        item.videoType = json.optInt("video_style");
        item.itemType = json.optInt("item_type");
        item.titleKeywords = optIntArray(json, "title_keywords");
        item.abstractKeywords = optIntArray(json, "abstract_keywords");
        item.filterWords = DislikeItem.parseList(json.optJSONArray("filter_words"));
        item.detailCount = json.optInt("detail_count");
        item.commentInfo = json.optString("comment_info");
        item.commentCount = json.optInt("comment_count");
        item.cellFlag = json.optInt("cell_flag");
        item.hideDivider = (item.cellFlag & FLAG_HIDE_DIVIDER) != 0;
        item.expireTime = json.optLong("expire_time");

        // An article that is itself a call ad carries the ad under "ad_data", or in the cell.
        // Other cell types keep the ad their own extract method read.
        if (item.cellType == 0) {
            item.callAd = null;
            if (item.adId > 0 && item.adType == AdInfo.TYPE_CALL) {
                JSONObject adJson = adJson(json);
                CallAdItem callAd = new CallAdItem(adJson.optInt("display_type"));
                callAd.extractFields(adJson);
                item.callAd = callAd;
            }
        }
        item.syncAliases();
    }

    /**
     * Reads an essay cell. Returns false for a missing or non-positive "group_id".
     */
    public static boolean extractType3(FeedItem item, JSONObject json) {
        if (item == null || json == null) {
            return false;
        }
        long groupId = json.optLong("group_id");
        if (groupId <= 0) {
            return false;
        }
        FeedArticle essay = new FeedArticle(groupId);
        essay.mItemId = json.optLong("item_id");
        essay.mAggrType = json.optInt("aggr_type");
        essay.extractFields(json);
        item.feedArticle = essay;
        item.key = essay.getItemKey();
        item.publishTime = json.optLong("publish_time", item.publishTime);
        item.commentCount = essay.mCommentCount;
        item.labelKey = json.optString("label");
        item.labelStyle = json.optInt("label_style");
        item.hot = ApiResponseUtils.optBoolean(json, "hot", false);
        item.recommend = ApiResponseUtils.optBoolean(json, "recommend", false);
        item.cellData = json.toString();
        item.syncAliases();
        return true;
    }

    /**
     * Reads a download ad cell. Returns false when the ad fails RatedAdItem.isValid.
     */
    public static boolean extractType10(FeedItem item, JSONObject json, boolean keepRaw) {
        if (item == null || json == null) {
            return false;
        }
        JSONObject adJson = adJson(json);
        RatedAdItem ad = new RatedAdItem(adJson.optInt("display_type"));
        ad.extractFields(adJson);
        if (!ad.isValid()) {
            return false;
        }
        item.appAd = ad;
        readAdId(item, json, adJson);
        if (keepRaw) {
            item.cellData = json.toString();
        }
        item.syncAliases();
        return true;
    }

    /**
     * Reads a call ad cell. Returns false when the ad fails CallAdItem.isValid.
     */
    public static boolean extractType16(FeedItem item, JSONObject json, boolean keepRaw) {
        if (item == null || json == null) {
            return false;
        }
        JSONObject adJson = adJson(json);
        CallAdItem ad = new CallAdItem(adJson.optInt("display_type"));
        ad.extractFields(adJson);
        if (!ad.isValid()) {
            return false;
        }
        item.callAd = ad;
        readAdId(item, json, adJson);
        if (keepRaw) {
            item.cellData = json.toString();
        }
        item.syncAliases();
        return true;
    }

    /**
     * Reads a card cell. Its articles come from the "data" array; entries that are not valid
     * articles are skipped. Returns false when "id" is not positive or the card has nothing to
     * show.
     */
    public static boolean extractType17(FeedItem item, JSONObject json, boolean keepRaw) {
        if (item == null || json == null) {
            return false;
        }
        long cellId = json.optLong("id");
        if (cellId <= 0) {
            return false;
        }
        List<FeedItem> articles = new ArrayList<>();
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            if (obj == null || obj.optInt("cell_type", 0) != 0) {
                continue;
            }
            long behotTime = obj.optLong("behot_time", item.behotTime);
            FeedItem sub = new FeedItem(0, item.category, behotTime);
            if (extractArticle(sub, obj)) {
                extractCommon(sub, obj, false);
                articles.add(sub);
            }
        }
        List<Forum> forums = new ArrayList<>();
        JSONArray forumArray = json.optJSONArray("forum_list");
        for (int i = 0; forumArray != null && i < forumArray.length(); i++) {
            JSONObject obj = forumArray.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            long forumId = obj.optLong("forum_id", obj.optLong("id"));
            if (forumId > 0) {
                Forum forum = new Forum(forumId);
                forum.parseJson(obj);
                forums.add(forum);
            }
        }
        List<Recommendation> recommendations = new ArrayList<>();
        JSONArray recommendationArray = json.optJSONArray("recommendation_list");
        for (int i = 0; recommendationArray != null && i < recommendationArray.length(); i++) {
            JSONObject obj = recommendationArray.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            Recommendation recommendation = new Recommendation();
            recommendation.readJson(obj);
            if (recommendation.isValid()) {
                recommendations.add(recommendation);
            }
        }
        if (articles.isEmpty() && forums.isEmpty() && recommendations.isEmpty()) {
            return false;
        }
        List<AdModel> ads = new ArrayList<>();
        JSONArray adArray = json.optJSONArray("ad_list");
        for (int i = 0; adArray != null && i < adArray.length(); i++) {
            JSONObject obj = adArray.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            AdModel ad = new AdModel();
            ad.parseJson(obj);
            if (ad.isValid()) {
                ads.add(ad);
            }
        }

        item.cellId = cellId;
        item.key = String.valueOf(cellId);
        item.title = json.optString("title");
        item.subTitle = json.optString("sub_title");
        item.topUrl = json.optString("top_url");
        item.bottomUrl = json.optString("bottom_url");
        item.bottomText = json.optString("bottom_text");
        item.showBottom = ApiResponseUtils.optBoolean(json, "show_bottom", true);
        item.cardType = json.optInt("card_type");
        item.keepBottomPadding = ApiResponseUtils.optBoolean(json, "keep_bottom_padding", false);
        item.publishTime = json.optLong("publish_time", item.publishTime);
        item.articleList = articles;
        item.forumList = forums;
        item.recommendationList = recommendations;
        item.cardAds = ads;
        item.expireTime = json.optLong("expire_time");
        if (keepRaw) {
            item.cellData = json.toString();
        }
        item.syncAliases();
        return true;
    }

    /**
     * Reads a web panel cell (type 25), whose panel keys sit in the cell itself. Returns false
     * when the panel fails Panel.isValid.
     */
    public static boolean extractTemplate(FeedItem item, JSONObject json) {
        if (item == null || json == null) {
            return false;
        }
        TemplateCell cell = new TemplateCell();
        cell.parseJson(json);
        if (!cell.isValid()) {
            return false;
        }
        String templateKey = json.optString("template_md5");
        if (StringUtils.isEmpty(templateKey)) {
            templateKey = json.optString("template_url");
        }
        cell.templateKey = templateKey;
        item.templateCell = cell;
        item.cellId = cell.panelId;
        item.key = String.valueOf(cell.panelId);
        item.cellFlag = json.optInt("cell_flag");
        item.hideDivider = (item.cellFlag & FLAG_HIDE_DIVIDER) != 0;
        item.cellData = json.toString();
        item.syncAliases();
        return true;
    }

    /**
     * Reads a shop ad cell. Returns false when the shop fails ShopItem.isValid.
     */
    public static boolean extractType30(FeedItem item, JSONObject json, boolean keepRaw) {
        if (item == null || json == null) {
            return false;
        }
        JSONObject adJson = adJson(json);
        ShopItem shop = new ShopItem();
        shop.parse(adJson);
        if (!shop.isValid()) {
            return false;
        }
        item.lbsAd = shop;
        readAdId(item, json, adJson);
        item.logExtra = json.optString("log_extra");
        if (keepRaw) {
            item.cellData = json.toString();
        }
        item.syncAliases();
        return true;
    }

    /**
     * Copies the server fields of source into dest. The wrapped article, essay, panel and card
     * objects, the key and the cell type stay those of dest. Local state is combined: a read time
     * keeps the later value and a dislike stays set.
     */
    public static void merge(FeedItem dest, FeedItem source) {
        if (dest == null || source == null || dest == source) {
            return;
        }
        dest.category = source.category;
        dest.behotTime = source.behotTime;
        dest.publishTime = source.publishTime;
        dest.cellData = source.cellData;
        dest.extra = source.extra;
        dest.adId = source.adId;
        dest.adType = source.adType;
        dest.logExtra = source.logExtra;
        dest.trackUrls = source.trackUrls;
        dest.adTrackUrls = source.adTrackUrls;
        dest.callAd = source.callAd;
        dest.labelKey = source.labelKey;
        dest.labelStyle = source.labelStyle;
        dest.sourceName = source.sourceName;
        dest.sourceAlt = source.sourceAlt;
        dest.imageInfo = source.imageInfo;
        dest.recommendIcon = source.recommendIcon;
        dest.hot = source.hot;
        dest.recommend = source.recommend;
        dest.videoType = source.videoType;
        dest.itemType = source.itemType;
        dest.titleKeywords = source.titleKeywords;
        dest.abstractKeywords = source.abstractKeywords;
        dest.filterWords = source.filterWords;
        dest.detailCount = source.detailCount;
        dest.commentInfo = source.commentInfo;
        dest.commentCount = source.commentCount;
        dest.cellFlag = source.cellFlag;
        dest.hideDivider = source.hideDivider;
        dest.expireTime = source.expireTime;
        if (source.readTimestamp > dest.readTimestamp) {
            dest.readTimestamp = source.readTimestamp;
        }
        dest.isDisliked = dest.isDisliked || source.isDisliked;
        dest.syncAliases();
    }

    /**
     * Sets name to value in the cell's raw JSON (cellData), so the store saves the change and a
     * later parse of cellData reads it back. Null or empty names are ignored; so is a cellData that
     * is not a JSON object.
     */
    public static void putExtra(FeedItem item, String name, String value) {
        if (item == null || StringUtils.isEmpty(name)) {
            return;
        }
        try {
            JSONObject json = StringUtils.isEmpty(item.cellData)
                    ? new JSONObject() : new JSONObject(item.cellData);
            json.put(name, value);
            item.cellData = json.toString();
        } catch (JSONException e) {
        }
    }

    /**
     * Builds an entry for a comment: the comment's id, author, text and group. Returns null for a
     * null comment.
     */
    public static FeedItem fromComment(CommentItem comment) {
        if (comment == null) {
            return null;
        }
        FeedItem item = new FeedItem(comment.id, CELL_TYPE_COMMENT, "", 0L);
        User user = new User(comment.userId);
        user.screenName = comment.userName;
        user.avatarUrl = comment.avatarUrl;
        item.user = user;
        item.group = new GroupRef(comment.groupId, 0L, 0);
        item.content = comment.text;
        item.createTime = comment.createTime;
        item.commentCount = comment.replyCount;
        return item;
    }

    /**
     * Cell types the feed parser keeps and the store saves, so a dislike is recorded there.
     */
    public static boolean isStatsType(int cellType) {
        switch (cellType) {
            case 0:
            case 3:
            case 10:
            case 11:
            case 16:
            case 17:
            case 25:
            case 30:
                return true;
            default:
                return false;
        }
    }

    /**
     * Cell types whose dislike is sent as an item action: the article and essay cells, which have
     * a SpipeItem to report.
     */
    public static boolean isDislikeReportType(int cellType) {
        return cellType == 0 || cellType == 3;
    }

    /**
     * The article of a type 0 cell or the essay of a type 3 cell, else null.
     */
    public SpipeItem getSpipeItem() {
        if (cellType == 0) {
            return article;
        }
        if (cellType == 3) {
            return feedArticle;
        }
        return null;
    }

    /**
     * The item an action on this cell applies to; same as getSpipeItem.
     */
    public SpipeItem getActionCategory() {
        return getSpipeItem();
    }

    /**
     * The id the server knows the cell by: the group id of an article or essay, the article id of
     * the login cell, the panel or card id, else the ad id.
     */
    public long getGroupId() {
        SpipeItem item = getSpipeItem();
        if (item != null) {
            return item.mGroupId;
        }
        if (cellType == 11 && groupItem != null) {
            return groupItem.articleId;
        }
        if (cellId > 0) {
            return cellId;
        }
        return adId;
    }

    /**
     * Type sent with item actions: 3 for an ad (a positive adId), 1 otherwise.
     */
    public int getItemType() {
        return adId > 0 ? 3 : 1;
    }

    public long getAdId() {
        return adId;
    }

    public long getCellId() {
        return cellId;
    }

    public long getCardId() {
        return cellId;
    }

    public boolean isArticle() {
        return cellType == 0 && article != null;
    }

    public boolean isCard() {
        return cellType == 17;
    }

    public boolean isPanel() {
        return cellType == 25;
    }

    public boolean isTemplate() {
        return cellType == 25;
    }

    public boolean hasPanel() {
        return isPanel() && templateCell != null;
    }

    /**
     * Only article and essay cells are shared through FeedMerger's caches.
     */
    public boolean isMergeable() {
        return (cellType == 0 && article != null) || (cellType == 3 && feedArticle != null);
    }

    public boolean isVideoCard() {
        return videoType == 3 || videoType == 4;
    }

    public boolean isVideoStyle() {
        return videoType == 2 || isVideoCard();
    }

    /** The "hot" flag. */
    public boolean isHot() {
        return hot;
    }

    public boolean isHotArticle() {
        return hot;
    }

    /** The "recommend" flag. */
    public boolean isRecommend() {
        return recommend;
    }

    public boolean isRecommendArticle() {
        return recommend;
    }

    /**
     * True when the article has a recommend reason, which is shown in place of the comment count.
     */
    public boolean isRecommended() {
        return article != null && !StringUtils.isEmpty(article.mRecommendReason);
    }

    /** True when "cell_flag" hides the source. */
    public boolean isHidden() {
        return (cellFlag & FLAG_HIDE_SOURCE) != 0;
    }

    public boolean isShowSource() {
        return !isHidden();
    }

    public boolean isSourceVisible() {
        return !isHidden();
    }

    public boolean isShowCommentCount() {
        return (cellFlag & FLAG_HIDE_COMMENT_COUNT) == 0;
    }

    /** False when "cell_flag" hides the time text. */
    public boolean isTextEnabled() {
        return (cellFlag & FLAG_HIDE_TIME) == 0;
    }

    public boolean isExtraTextEnabled() {
        return (cellFlag & FLAG_HIDE_EXTRA_TEXT) == 0;
    }

    /**
     * Sets expired once "expire_time" has passed. It is never cleared again.
     */
    public void checkExpired() {
        if (expireTime > 0 && System.currentTimeMillis() / 1000L >= expireTime) {
            expired = true;
        }
    }

    public void setReadTimestamp(long timestamp) {
        readTimestamp = timestamp;
    }

    /**
     * Marks the cell and its article or essay read now.
     */
    public void markRead() {
        long now = System.currentTimeMillis();
        setReadTimestamp(now);
        SpipeItem item = getSpipeItem();
        if (item != null) {
            item.mReadTimestamp = now;
        }
    }

    private void syncAliases() {
        type = cellType;
        sortTime = behotTime;
        secondarySortTime = publishTime;
    }

    /**
     * The ad id of an ad cell: "ad_id" of the cell, else "id" of the ad.
     */
    private static void readAdId(FeedItem item, JSONObject json, JSONObject adJson) {
        long adId = json.optLong("ad_id");
        if (adId <= 0) {
            adId = adJson.optLong("id");
        }
        item.adId = adId;
        if (adId > 0) {
            item.key = String.valueOf(adId);
        }
    }

    /**
     * The ad data of a cell: "ad_data" as an object or as JSON text, else the cell itself.
     */
    private static JSONObject adJson(JSONObject json) {
        JSONObject adJson = json.optJSONObject("ad_data");
        if (adJson != null) {
            return adJson;
        }
        String text = json.optString("ad_data");
        if (!StringUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
            }
        }
        return json;
    }

    /**
     * An image given as an object, or as a bare URL; null when absent.
     */
    private static ImageInfo optImage(JSONObject json, String name) {
        JSONObject obj = json.optJSONObject(name);
        if (obj != null) {
            return ImageInfo.fromJson(obj, false);
        }
        String url = json.optString(name);
        if (!StringUtils.isEmpty(url)) {
            return new ImageInfo(url, null);
        }
        return null;
    }

    /**
     * An array of integers; null when absent or empty.
     */
    private static int[] optIntArray(JSONObject json, String name) {
        JSONArray array = json.optJSONArray(name);
        if (array == null || array.length() == 0) {
            return null;
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }
}
