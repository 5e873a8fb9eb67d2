/*
 * Holds the app-wide settings and in-memory caches for the feed screen on top of ArticleSettings.
 * loadPreferences and savePreferences map the fields to SharedPreferences keys, and
 * applyRemoteSettings merges a server JSON object into the same fields, checks ranges and reports
 * whether anything changed. Article, group and subject caches live in CacheMaps, and updates
 * arrive as handler messages that handleMsg routes into those caches and out to registered
 * listeners. Per-category tip text is tracked in CacheEntry records: getCachedFeedTitle queues
 * stale categories in pendingFetches, dispatchPendingFetch runs one CacheSaveTask at a time, and
 * each result returns through onFetchResult. A script file is downloaded by FetchJsTask, checked
 * by MD5, and its saved version and hash are persisted so getJsFilePath can hand out its path.
 */
package com.ss.android.sdk.minusscreen.common.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.util.DisplayMetrics;

import com.ss.android.common.util.CallbackList;
import com.ss.android.common.util.FileHashUtils;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.CacheMap;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.SharedPrefsUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.model.ArticleItem;
import com.ss.android.sdk.article.base.account.model.ItemType;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.app.adapter.CommentAdapter;
import com.ss.android.sdk.article.base.app.impression.CommentController;
import com.ss.android.sdk.article.base.app.impression.CommentManager;
import com.ss.android.common.util.AppConfig;
import com.ss.android.sdk.minusscreen.app.AdsAppActivity;
import com.ss.android.sdk.minusscreen.app.CategorySwitcher;
import com.ss.android.sdk.minusscreen.common.control.LastReadDataManager;
import com.ss.android.sdk.minusscreen.common.control.article.ArticleQueryThread;
import com.ss.android.sdk.minusscreen.common.control.article.CategoryTip;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.cell.CellLabel;
import com.ss.android.sdk.minusscreen.common.model.feed.EssayImageListData;
import com.ss.android.sdk.minusscreen.common.model.feed.FeedState;
import com.ss.android.sdk.minusscreen.common.ui.ArticleOpener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppData extends ArticleSettings
{
    /**
     * Returned by getDefaultRefreshWidth; nothing in this class assigns it beyond its initializer.
     */
    private static int sDefaultRefreshWidth = 135;
    /**
     * Static, so one value is shared process-wide; it stays false until setAccountEnabled(true) is
     * called.
     */
    private static boolean sAccountEnabled;
    private long lastSyncTime = 0;
    private FeedArticle currentItemFeed;
    private String currentItemId;
    private ItemType currentItemType;
    /**
     * Persisted under local_city_name and passed into each CategoryTip that getCachedFeedTitle
     * creates, so tip queries carry the stored city.
     */
    protected String localCityName = "";
    private String currentCityName;
    /**
     * Persisted across runs; it defaults to true when the key has never been written.
     */
    protected boolean firstOffline = true;
    /**
     * Null unless it was loaded or set remotely; applyRemoteSettings accepts any differing string,
     * null included.
     */
    protected String repostInputHint;
    protected long lastUpdateTime = 0;
    /**
     * Remote values below zero are rejected, and hasLastReadRefresh treats only positive values as
     * set.
     */
    protected int lastReadRefresh = 0;
    /**
     * Together with the count below, this decides shouldShowDislikeDialog: the dialog is offered
     * only while this flag is false and the count has reached 4.
     */
    protected boolean hasShowDislikeDialog = false;
    protected int dislikeDialogShowCount = 0;
    /**
     * Image loading mode, clamped to 0..2 on load; 2 is the value that isImageLoadAllowed and
     * fillItemFlags treat as Wi-Fi only.
     */
    protected int loadImagePref = 0;
    /**
     * Font size step, clamped to 0..3 on load; when nothing is stored, its default comes from
     * screen size and density in loadPreferences.
     */
    protected int fontSizePref = 0;
    protected int listCommentPref = 0;
    /**
     * isShowListDigg is true only for values above zero; a remote value of -1 leaves it unchanged.
     */
    protected int showListDigg = 1;
    protected boolean showAbstract = false;
    /**
     * Drives isShowCommentEnabled, which is true only for positive values.
     */
    protected int sendEveryItemShow = 0;
    /**
     * The three preload counts default to 10, 5 and 3 on load, and each accepts only positive
     * remote values.
     */
    protected int preloadCountMax;
    protected int preloadCountNormal;
    protected int preloadCountMin;
    /**
     * JSON array strings of host names; each time one changes, parseHostList turns it into a list
     * handed to ArticleQueryThread.
     */
    protected String articleHostList = "";
    protected String articleContentHostList = "";
    /**
     * Seconds; getCacheTtlSeconds reads this, treats 0 or less as 43200 and caps values above
     * 86400.
     */
    protected int categoryRefreshInterval = 0;
    /**
     * Seconds between tip refreshes, read by getCacheRefreshSeconds; 0 or less means 900.
     */
    protected int categoryTipInterval = 0;
    /**
     * Seconds read by getCacheRetrySeconds; 0 or less means 15.
     */
    protected int categoryTipDuration;
    protected int categoryForceStreamInterval = 0;
    /**
     * Defaults to 2000 on load; remote values of 0 or more are accepted.
     */
    private int articleCommentMaxTextLength;
    private String articleCommentTooLongTips;
    protected boolean interactiveEnabled = false;
    /**
     * Stays -1 until a non-negative type arrives from remote settings; the text beside it changes
     * only together with a new type, and only to a non-empty string.
     */
    private int detailReportType = -1;
    private String detailReportText = "";
    /**
     * Unlike the detail pair, the essay text is replaced even when the type is unchanged, as long
     * as the remote type is non-negative.
     */
    private int essayReportType = -1;
    private String essayReportText = "";
    private int essayCommentDetailEnabled = 0;
    protected boolean disableArticleInfoLayer = false;
    /**
     * 600 when unset on load; remote values above 3600 are cut to 3600.
     */
    protected int articleExpireSeconds = 0;
    protected boolean hackWebcoreHandler = false;
    protected boolean hackWebcoreHandlerZte = false;
    protected boolean hackWebcoreHandlerAll = false;
    /**
     * Server-announced script version, hash and download URL; jsVersion must exceed 4860 before
     * fetchJsIfNeeded starts a download.
     */
    protected int jsVersion;
    protected String jsMd5;
    protected String jsUrl;
    /**
     * Set while a FetchJsTask is running, so fetchJsIfNeeded never starts a second one; it is
     * cleared in FetchJsTask.onResult.
     */
    protected boolean fetchingJs = false;
    /**
     * Wall-clock time of the last download start; fetchJsIfNeeded waits 900000 ms (15 minutes)
     * after it, and applyRemoteSettings resets it to 0 when any script field changes.
     */
    protected long lastJsFetchTime = 0;
    /**
     * Version and hash of the script file accepted on disk; written only by FetchJsTask.onResult
     * and read by getJsFilePath.
     */
    protected int savedJsVersion;
    protected String savedJsMd5;
    /**
     * Path of android.js in the files directory, built on the first getJsFilePath call and reused
     * afterwards.
     */
    protected String jsFilePathCache = null;
    protected File jsFile = null;
    protected long jsFileCheckTime = 0;
    /**
     * Replaced by any remote value of 0 or more.
     */
    private int lazyLoadPolicy = 0;
    /**
     * Committed at once by setClickShowLargeImageBtn rather than by savePreferences.
     */
    protected int clickShowLargeImageBtn = 0;
    private long lastSyncEntryGroupListTime = 0;
    private int maxCacheSecondsLimit = 86400;
    private boolean flagT = false;
    private boolean flagC = true;
    private boolean flagD = true;
    private boolean flagE = true;
    private boolean flagF = true;

    /**
     * The video settings below take any differing remote int without a range check; searchWapMode
     * additionally needs to be 0 or more.
     */
    private int videoStatisticsFlag = 0;
    private int videoPlayRetryInterval = 15;
    private int videoPlayRetryPolicy = 1;
    private int showVideoSeekbar = 1;
    private int searchWapMode = 1;

    /**
     * Parsed lists are built lazily from the JSON strings below and set back to null whenever
     * their string changes, so the next getter call parses again.
     */
    protected List<CellLabel> reportOptionList;
    protected List<CellLabel> reportUserOptionList;
    protected List<CellLabel> reportCommentOptionList;
    protected List<CellLabel> essayReportOptionList;
    protected String reportOptions;
    protected String reportUserOptions;
    protected String reportCommentOptions;
    protected String essayReportOptions;

    /**
     * A file: URI of a directory; setBaseUrlPrefix always adds a trailing slash.
     */
    protected String baseUrlPrefix;
    /**
     * Committed immediately by setBaseUrlPrefixMd5 and written again by savePreferences.
     */
    protected String baseUrlPrefixMd5;

    /**
     * Keyed by getItemKey; handleMsg syncs repin state and field updates into it, and deletions
     * evict entries.
     */
    protected CacheMap<String, Article> articleCache = new CacheMap();
    /**
     * mergeFeedItems passes groupCache and subjectCache, together with articleCache, to
     * FeedMerger; handleSubjectUpdate evicts from subjectCache.
     */
    protected CacheMap<String, FeedArticle> groupCache = new CacheMap();
    protected CacheMap<String, FeedItem> subjectCache = new CacheMap();
    protected CacheMap<String, FeedArticle> pgcGroupCache = new CacheMap();

    /**
     * Feed state per request kind, keyed by buildItemCacheKey; clearCaches empties it.
     */
    protected HashMap<String, FeedState> itemCacheMap = new HashMap();
    /**
     * Emptied by clearCaches together with essayImageCacheAlt and itemCacheMap.
     */
    protected HashMap<String, EssayImageListData> essayImageCache = new HashMap();

    protected HashMap<String, EssayImageListData> essayImageCacheAlt = new HashMap();

    /**
     * Per-category tip records keyed by category id; they are created by setIntPreferenceAlt or
     * setCacheVersion and filled by onFetchResult.
     */
    protected final HashMap<String, CacheEntry> cacheEntries;

    /**
     * Receives repin changes posted by sendItemMessage: onItemAdded for a repin, onItemRemoved
     * otherwise, always with a positive group id.
     */
    public static abstract interface ItemListener
    {
        public abstract void onItemAdded(long groupId);

        public abstract void onItemRemoved(long groupId);
    }

    /**
     * Registered through addChangeListener and removeChangeListener, both of which ignore null.
     */
    public static abstract interface ChangeListener
    {
        void onChange();
    }

    private final CallbackList<ChangeListener> changeListeners = new CallbackList();

    /**
     * Public, and iterated by notifyItemListeners, which skips null entries.
     */
    public final CallbackList<ItemListener> itemListeners = new CallbackList();

    /**
     * True while a CacheSaveTask is running; dispatchPendingFetch does nothing while it is set, so
     * at most one tip query runs at a time.
     */
    private boolean savingCache = false;

    /**
     * Queued tip queries by category. Insertion order matters: dispatchPendingFetch serves the
     * last key, and getCachedFeedTitle removes and re-puts an entry to move it to the end.
     */
    LinkedHashMap<String, CategoryTip> pendingFetches = new LinkedHashMap();

    protected ArticleOpener articleOpener;

    /**
     * Weak, so this long-lived object does not keep the activity alive; getAppActivity returns
     * null once the activity is collected.
     */
    private WeakReference<CategorySwitcher> appActivityRef;

    /**
     * Created on the first call to getSettingsHelper from the shared preferences, then reused.
     */
    private LastReadDataManager settingsHelper;

    public static int getDefaultRefreshWidth()
    {
        return sDefaultRefreshWidth;
    }

    public static void setAccountEnabled(boolean flag)
    {
        sAccountEnabled = flag;
    }

    public static boolean isAccountEnabled()
    {
        return sAccountEnabled;
    }

    /**
     * The version name and code are fixed constants returned as is.
     */
    public static String getVersionName()
    {
        return "4.8.6";
    }

    public static int getVersionCode()
    {
        return 486;
    }

    public boolean isFlagE()
    {
        return this.flagE;
    }

    public void setFlagF(boolean flagF)
    {
        this.flagF = flagF;
    }

    public boolean isFlagF()
    {
        return this.flagF;
    }

    public void setFlagC(boolean flagC)
    {
        this.flagC = flagC;
    }

    public boolean isFlagC()
    {
        return this.flagC;
    }

    public boolean isFlagD()
    {
        return this.flagD;
    }

    public long getLastSyncTime() {
        return this.lastSyncTime;
    }

    public void setLastSyncTime(long l) {
        this.lastSyncTime = l;
    }

    public FeedArticle getCurrentItemFeed() {
        return this.currentItemFeed;
    }

    public void setCurrentItemFeed(FeedArticle currentItemFeed)
    {
        this.currentItemFeed = currentItemFeed;
    }

    public void setCurrentItemId(String articleId)
    {
        this.currentItemId = articleId;
    }

    public String getCurrentItemId() {
        return this.currentItemId;
    }

    public void setCurrentItemType(ItemType type) {
        this.currentItemType = type;
    }

    public String getBaseUrlPrefix() {
        return this.baseUrlPrefix;
    }

    public void setBaseUrlPrefix(File dir)
    {
        if (dir != null) {
            String str = Uri.fromFile(dir).toString();
            if (!str.endsWith("/"))
                str = str + "/";
            this.baseUrlPrefix = str;
        }
    }

    public String getBaseUrlPrefixMd5() {
        return this.baseUrlPrefixMd5;
    }
    
    /**
     * Writes through to SharedPreferences immediately instead of waiting for savePreferences.
     */
    public void setBaseUrlPrefixMd5(String str) {
        this.baseUrlPrefixMd5 = str;
        SharedPreferences.Editor editor = getPreferences(appContext).edit();
        editor.putString("base_url_prefix_md5", this.baseUrlPrefixMd5);
        SharedPrefsUtils.commit(editor);
    }

    /**
     * IMAGE and ESSAY items become a FeedArticle built from mGroupId and the type; ARTICLE and
     * every other type become an Article built from mGroupId, mItemId and mAggrType. A null bundle
     * gives null.
     */
    @Override
    public SpipeItem createSpipeItem(ArticleItem bundle, ItemType type)
    {
        if (bundle == null) {
            return null;
        }

        SpipeItem item;
        if (type == ItemType.ARTICLE) {
            item = new Article(bundle.mGroupId, bundle.mItemId, bundle.mAggrType);
        }
        else if ((type == ItemType.IMAGE) || (type == ItemType.ESSAY))
        {
            item = new FeedArticle(bundle.mGroupId, type);
        }
        else {
            item = new Article(bundle.mGroupId, bundle.mItemId, bundle.mAggrType);
        } 
        return item;
    }

    /**
     * Throws IllegalStateException when sInstance is null or holds another kind of
     * ArticleSettings, because instanceof is false for null.
     */
    public static AppData getInstance() {
        if (!(sInstance instanceof AppData)) {
            throw new IllegalStateException("AppData not init or invalid");
        }
        return (AppData)sInstance;
    }

    public AppData(AppConfig config)
    {
        super(config);
        this.cacheEntries = new HashMap<String, AppData.CacheEntry>();
    }

    /**
     * Reads every field listed here after the base class has loaded its own; out-of-range stored
     * values for the image, font and list comment prefs fall back to 0 instead of failing.
     */
    @Override
    protected void loadPreferences(SharedPreferences sp)
    {
        super.loadPreferences(sp);

        this.localCityName = sp.getString("local_city_name", "");
        this.currentCityName = sp.getString("current_city_name", "");
        this.firstOffline = sp.getBoolean("first_offline", true);
        this.repostInputHint = sp.getString("repost_input_hint", null);
        this.lastReadRefresh = sp.getInt("last_read_refresh", 0);
        this.hasShowDislikeDialog = sp.getBoolean("has_show_dislike_reading_dlg", false);
        this.dislikeDialogShowCount = sp.getInt("try_show_dislike_reading_dlg_count", 0);
        this.loadImagePref = sp.getInt("load_image_pref", 0);
        if ((this.loadImagePref < 0) || (this.loadImagePref > 2)) {
            this.loadImagePref = 0;
        }

        // Default font step when none is stored: 0 normally, 2 when the jrtt_is_large_screen
        // boolean resource is true, and 3 when in addition densityDpi is at least 300 and
        // isLargeScreen accepts the pixel size. Example: densityDpi 320 on a large-screen
        // configuration whose pixels meet both minimum dimens gives 3.
        int fontSize = 0;
        boolean isLargeScreen = this.appContext.getResources().getBoolean(ResourcesId.inst().getId("bool", "jrtt_is_large_screen"));
        DisplayMetrics metrics = this.appContext.getResources().getDisplayMetrics();
        boolean isHighDensity = metrics.densityDpi >= 300;
        if (isLargeScreen) {
            fontSize = 2;

            if ((isHighDensity) && (isLargeScreen(this.appContext, metrics.widthPixels, metrics.heightPixels))) {
                fontSize = 3;
            }

        }

        // A stored value wins over the computed default; only the 0..3 range check can override
        // it.
        this.fontSizePref = sp.getInt("font_size_pref", fontSize);
        if ((this.fontSizePref < 0) || (this.fontSizePref > 3)) {
            this.fontSizePref = 0;
        }

        this.listCommentPref = sp.getInt("list_comment_pref", 0);
        if ((this.listCommentPref < 0) || (this.listCommentPref > 2)) {
            this.listCommentPref = 0;
        }

        this.showListDigg = sp.getInt("show_list_digg", 1);
        // showAbstract keeps its false initializer unless the key was ever stored.
        if (sp.contains("show_abstract")) {
            this.showAbstract = sp.getBoolean("show_abstract", false);
        }
        this.sendEveryItemShow = sp.getInt("send_every_item_show", 0);
        this.preloadCountMax = sp.getInt("preload_count_max", 10);
        this.preloadCountNormal = sp.getInt("preload_count_normal", 5);
        this.preloadCountMin = sp.getInt("preload_count_min", 3);
        this.articleHostList = sp.getString("article_host_list", "");
        this.articleContentHostList = sp.getString("article_content_host_list", "");

        // Pushes the stored host lists into ArticleQueryThread at load time; a missing or
        // malformed list is passed as null.
        ArticleQueryThread.setFullHosts(parseHostList(this.articleHostList));
        ArticleQueryThread.setContentHosts(parseHostList(this.articleContentHostList));

        this.categoryRefreshInterval = sp.getInt("category_refresh_interval", 0);
        this.categoryTipInterval = sp.getInt("category_tip_interval", 0);
        this.categoryTipDuration = sp.getInt("category_tip_duration", 0);
        this.categoryForceStreamInterval = sp.getInt("category_force_stream_interval", 0);

        this.articleCommentMaxTextLength = sp.getInt("article_comment_max_text_length", 2000);
        this.articleCommentTooLongTips = sp.getString("article_comment_too_long_tips", "");

        // Defaults to true when the key has never been written.
        this.interactiveEnabled = sp.getBoolean("interactive_enabled", true);
        this.detailReportType = sp.getInt("detail_report_type", -1);
        this.detailReportText = sp.getString("detail_report_text", "");
        this.essayReportType = sp.getInt("essay_report_type", -1);
        this.essayReportText = sp.getString("essay_report_text", "");
        this.essayCommentDetailEnabled = sp.getInt("essay_comment_detail_enabled", 0);
        this.disableArticleInfoLayer = sp.getBoolean("disable_article_info_layer", false);
        this.articleExpireSeconds = sp.getInt("article_expire_seconds", 600);

        this.hackWebcoreHandler = sp.getBoolean("hack_webcore_handler", false);
        this.hackWebcoreHandlerZte = sp.getBoolean("hack_webcore_handler_zte", false);
        this.hackWebcoreHandlerAll = sp.getBoolean("hack_webcore_handler_all", false);

        this.jsVersion = sp.getInt("js_version", 0);
        this.jsMd5 = sp.getString("js_md5", "");
        this.jsUrl = sp.getString("js_url", "");
        // The saved script state is read here but written only by FetchJsTask.onResult.
        this.savedJsVersion = sp.getInt("saved_js_version", 0);
        this.savedJsMd5 = sp.getString("saved_js_md5", "");

        this.lazyLoadPolicy = sp.getInt("lazy_load_policy", 0);
        this.clickShowLargeImageBtn = sp.getInt("click_show_large_image_btn", 0);

        this.lastSyncEntryGroupListTime = sp.getLong("last_sync_entry_group_list_time", 0);
        this.videoStatisticsFlag = sp.getInt("video_statistics_flag", 0);
        this.videoPlayRetryInterval = sp.getInt("video_play_retry_interval", 15);
        this.videoPlayRetryPolicy = sp.getInt("video_play_retry_policy", 1);

        this.showVideoSeekbar = sp.getInt("show_video_seekbar", 1);
        this.searchWapMode = sp.getInt("search_wap_mode", 1);

        this.reportOptions = sp.getString("report_options", null);
        this.reportUserOptions = sp.getString("report_user_options", null);
        this.essayReportOptions = sp.getString("essay_report_options", null);

        this.reportCommentOptions = sp.getString("report_comment_options", null);
        this.baseUrlPrefixMd5 = sp.getString("base_url_prefix_md5", null);
    }

    /**
     * Writes the fields loaded above after the base class's own. The dislike-dialog flag, the
     * large-image-button value and the saved script version and hash are committed directly by
     * their setters or by FetchJsTask.onResult instead.
     */
    @Override
    protected void savePreferences(SharedPreferences.Editor editor)
    {
        super.savePreferences(editor);
        editor.putString("local_city_name", this.localCityName);
        editor.putString("current_city_name", this.currentCityName);
        editor.putBoolean("first_offline", this.firstOffline);
        editor.putString("repost_input_hint", this.repostInputHint);
        editor.putInt("last_read_refresh", this.lastReadRefresh);
        editor.putInt("load_image_pref", this.loadImagePref);
        editor.putInt("font_size_pref", this.fontSizePref);

        editor.putInt("list_comment_pref", this.listCommentPref);
        editor.putInt("show_list_digg", this.showListDigg);
        editor.putBoolean("show_abstract", this.showAbstract);

        editor.putInt("send_every_item_show", this.sendEveryItemShow);
        editor.putInt("preload_count_max", this.preloadCountMax);
        editor.putInt("preload_count_normal", this.preloadCountNormal);
        editor.putInt("preload_count_min", this.preloadCountMin);
        editor.putString("article_host_list", this.articleHostList);
        editor.putString("article_content_host_list", this.articleContentHostList);
        editor.putInt("category_refresh_interval", this.categoryRefreshInterval);
        editor.putInt("category_tip_interval", this.categoryTipInterval);
        editor.putInt("category_tip_duration", this.categoryTipDuration);
        editor.putInt("category_force_stream_interval", this.categoryForceStreamInterval);

        editor.putInt("article_comment_max_text_length", this.articleCommentMaxTextLength);
        editor.putString("article_comment_too_long_tips", this.articleCommentTooLongTips);
        editor.putBoolean("interactive_enabled", this.interactiveEnabled);
        editor.putInt("detail_report_type", this.detailReportType);
        editor.putString("detail_report_text", this.detailReportText);
        editor.putInt("essay_report_type", this.essayReportType);
        editor.putString("essay_report_text", this.essayReportText);
        editor.putInt("essay_comment_detail_enabled", this.essayCommentDetailEnabled);

        editor.putBoolean("disable_article_info_layer", this.disableArticleInfoLayer);
        editor.putInt("article_expire_seconds", this.articleExpireSeconds);

        editor.putBoolean("hack_webcore_handler", this.hackWebcoreHandler);
        editor.putBoolean("hack_webcore_handler_zte", this.hackWebcoreHandlerZte);
        editor.putBoolean("hack_webcore_handler_all", this.hackWebcoreHandlerAll);

        editor.putInt("lazy_load_policy", this.lazyLoadPolicy);

        // A sync time in the future is pulled down to now before saving, so the stored value never
        // exceeds the clock at save time.
        long curtime = System.currentTimeMillis();
        if (this.lastSyncEntryGroupListTime > curtime)
            this.lastSyncEntryGroupListTime = curtime;
        editor.putLong("last_sync_entry_group_list_time", this.lastSyncEntryGroupListTime);

        editor.putInt("video_statistics_flag", this.videoStatisticsFlag);
        editor.putInt("video_play_retry_interval", this.videoPlayRetryInterval);
        editor.putInt("video_play_retry_policy", this.videoPlayRetryPolicy);
        editor.putInt("show_video_seekbar", this.showVideoSeekbar);
        editor.putInt("search_wap_mode", this.searchWapMode);

        editor.putString("report_options", this.reportOptions);
        editor.putString("report_user_options", this.reportUserOptions);
        editor.putString("report_comment_options", this.reportCommentOptions);
        editor.putString("essay_report_options", this.essayReportOptions);
        editor.putString("base_url_prefix_md5", this.baseUrlPrefixMd5);
    }

    /**
     * Merges a server settings object into the fields one key at a time. Each block sets
     * tempChanged only when the new value differs and passes that block's own range check, and the
     * OR of all blocks plus the base result is returned. When anything changed, fetchJsIfNeeded is
     * tried at the end.
     */
    @Override
    protected boolean applyRemoteSettings(JSONObject settings)
    {
        boolean changed = super.applyRemoteSettings(settings);

        boolean tempChanged = false;

        tempChanged = false;
        // No range check: any differing string replaces the hint.
        String repostInputHintTemp = getSettingString(settings, "repost_input_hint");
        if (!StringUtils.equal(repostInputHintTemp, this.repostInputHint)) {
            tempChanged = true;
            this.repostInputHint = repostInputHintTemp;
        }
        changed |= tempChanged;

        tempChanged = false;
        int readRefreshTime = getSettingInt(settings, "last_read_refresh");
        if ((readRefreshTime != this.lastReadRefresh) && (readRefreshTime >= 0)) {
            tempChanged = true;
            this.lastReadRefresh = readRefreshTime;
        }
        changed |= tempChanged;

        tempChanged = false;
        // -1 is skipped as not provided; any other differing value, even a negative one, is taken.
        int showListDiggPref = getSettingInt(settings, "show_list_digg");
        if ((showListDiggPref != -1) && (showListDiggPref != this.showListDigg)) {
            tempChanged = true;
            this.showListDigg = showListDiggPref;
        }
        changed |= tempChanged;

        tempChanged = false;
        int everyItemShowPref = getSettingInt(settings, "send_every_item_show");
        if ((everyItemShowPref != this.sendEveryItemShow) && (everyItemShowPref >= 0)) {
            tempChanged = true;
            this.sendEveryItemShow = everyItemShowPref;
        }
        changed |= tempChanged;

        tempChanged = false;
        // The preload counts and category intervals below accept only positive values, so zero or
        // a negative value from the server keeps the current one.
        int preloadCountMaxPref = getSettingInt(settings, "preload_count_max");
        if ((preloadCountMaxPref != this.preloadCountMax) && (preloadCountMaxPref > 0)) {
            tempChanged = true;
            this.preloadCountMax = preloadCountMaxPref;
        }
        changed |= tempChanged;

        tempChanged = false;
        int preloadCountNormalPref = getSettingInt(settings, "preload_count_normal");
        if ((preloadCountNormalPref != this.preloadCountNormal) && (preloadCountNormalPref > 0)) {
            tempChanged = true;
            this.preloadCountNormal = preloadCountNormalPref;
        }
        changed |= tempChanged;

        tempChanged = false;
        int preloadCountMinPref = getSettingInt(settings, "preload_count_min");
        if ((preloadCountMinPref != this.preloadCountMin) && (preloadCountMinPref > 0)) {
            tempChanged = true;
            this.preloadCountMin = preloadCountMinPref;
        }
        changed |= tempChanged;

        tempChanged = false;
        // A changed host list is pushed to ArticleQueryThread at once, not only on the next load.
        String articleHostListPref = getSettingString(settings, "article_host_list");
        if (!StringUtils.equal(articleHostListPref, this.articleHostList)) {
            tempChanged = true;
            this.articleHostList = articleHostListPref;
            ArticleQueryThread.setFullHosts(parseHostList(this.articleHostList));
        }
        changed |= tempChanged;

        tempChanged = false;
        String articleContentHostListPref = getSettingString(settings, "article_content_host_list");
        if (!StringUtils.equal(articleContentHostListPref, this.articleContentHostList)) {
            tempChanged = true;
            this.articleContentHostList = articleContentHostListPref;
            ArticleQueryThread.setContentHosts(parseHostList(this.articleContentHostList));
        }
        changed |= tempChanged;

        tempChanged = false;
        int categoryRefreshIntervalSettings = getSettingInt(settings, "category_refresh_interval");
        if ((categoryRefreshIntervalSettings != this.categoryRefreshInterval) && (categoryRefreshIntervalSettings > 0)) {
            tempChanged = true;
            this.categoryRefreshInterval = categoryRefreshIntervalSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        int categoryTipIntervalSettings = getSettingInt(settings, "category_tip_interval");
        if ((categoryTipIntervalSettings != this.categoryTipInterval) && (categoryTipIntervalSettings > 0)) {
            tempChanged = true;
            this.categoryTipInterval = categoryTipIntervalSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        int categoryTipDurationSettings = getSettingInt(settings, "category_tip_duration");
        if ((categoryTipDurationSettings != this.categoryTipDuration) && (categoryTipDurationSettings > 0)) {
            tempChanged = true;
            this.categoryTipDuration = categoryTipDurationSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        int categoryForceIntervalSettings = getSettingInt(settings, "category_force_stream_interval");
        if ((categoryForceIntervalSettings != this.categoryForceStreamInterval) && (categoryForceIntervalSettings > 0)) {
            tempChanged = true;
            this.categoryForceStreamInterval = categoryForceIntervalSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        // Unlike the intervals above, 0 is accepted here; only negative values are ignored.
        int articleCommentMaxTextLengthSettings = getSettingInt(settings, "article_comment_max_text_length");
        if ((articleCommentMaxTextLengthSettings > -1) && (articleCommentMaxTextLengthSettings != this.articleCommentMaxTextLength)) {
            tempChanged = true;
            this.articleCommentMaxTextLength = articleCommentMaxTextLengthSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        String articleCommentTooLongTipsSettings = getSettingString(settings, "article_comment_too_long_tips");
        if (!StringUtils.equal(articleCommentTooLongTipsSettings, this.articleCommentTooLongTips)) {
            tempChanged = true;
            this.articleCommentTooLongTips = articleCommentTooLongTipsSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        // The text is read only when the type changes, and an empty text keeps the old one, so a
        // server change to the text alone has no effect.
        int detailReportTypeSettings = getSettingInt(settings, "detail_report_type");
        if ((detailReportTypeSettings >= 0) && (detailReportTypeSettings != this.detailReportType)) {
            tempChanged = true;
            this.detailReportType = detailReportTypeSettings;

            String detailReportTextSettings = getSettingString(settings, "detail_report_text");
            if (!StringUtils.isEmpty(detailReportTextSettings)) {
                this.detailReportText = detailReportTextSettings;
            }
        }
        changed |= tempChanged;

        tempChanged = false;
        // Type and text are replaced together when the type differs; with the same type, a
        // differing text alone is enough. A negative type skips both.
        int essayReportTypeSettings = getSettingInt(settings, "essay_report_type");

        if (essayReportTypeSettings >= 0) {
            String essayReportTextSettings = getSettingString(settings, "essay_report_text");
            if (essayReportTypeSettings != this.essayReportType) {
                tempChanged = true;
                this.essayReportType = essayReportTypeSettings;
                this.essayReportText = essayReportTextSettings;
            } else if (!StringUtils.equal(essayReportTextSettings, this.essayReportText)) {
                tempChanged = true;
                this.essayReportText = essayReportTextSettings;
            }
        }
        changed |= tempChanged;

        tempChanged = false;
        int essayCommentDetailEnabledSettings = getSettingInt(settings, "essay_comment_detail_enabled");
        if ((essayCommentDetailEnabledSettings != this.essayCommentDetailEnabled) && (essayCommentDetailEnabledSettings >= 0)) {
            tempChanged = true;
            this.essayCommentDetailEnabled = essayCommentDetailEnabledSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        // Booleans arrive as ints: any positive value means true, and 0 or a negative value means
        // false and can switch a flag off.
        boolean disableArticleInfoLayerSettings = getSettingInt(settings, "disable_article_info_layer") > 0;
        if (disableArticleInfoLayerSettings != this.disableArticleInfoLayer) {
            tempChanged = true;
            this.disableArticleInfoLayer = disableArticleInfoLayerSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        // A positive differing value is capped at 3600 before it is stored. Example: 7200 is
        // stored as 3600, and 0 keeps the current value.
        int articleExpireSeconds = getSettingInt(settings, "article_expire_seconds");
        if ((articleExpireSeconds != this.articleExpireSeconds) && (articleExpireSeconds > 0)) {
            tempChanged = true;
            if (articleExpireSeconds > 3600) {
                articleExpireSeconds = 3600;
            }
            this.articleExpireSeconds = articleExpireSeconds;
        }
        changed |= tempChanged;

        tempChanged = false;
        boolean hackWebcoreHandlerSettings = getSettingInt(settings, "hack_webcore_handler") > 0;
        if (hackWebcoreHandlerSettings != this.hackWebcoreHandler) {
            tempChanged = true;
            this.hackWebcoreHandler = hackWebcoreHandlerSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        boolean hackWebcoreHandlerZteSettings = getSettingInt(settings, "hack_webcore_handler_zte") > 0;
        if (hackWebcoreHandlerZteSettings != this.hackWebcoreHandlerZte) {
            tempChanged = true;
            this.hackWebcoreHandlerZte = hackWebcoreHandlerZteSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        boolean hackWebcoreHandlerAllSettings = getSettingInt(settings, "hack_webcore_handler_all") > 0;
        if (hackWebcoreHandlerAllSettings != this.hackWebcoreHandlerAll) {
            tempChanged = true;
            this.hackWebcoreHandlerAll = hackWebcoreHandlerAllSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        int lazyLoadPolicySettings = getSettingInt(settings, "lazy_load_policy");
        if ((lazyLoadPolicySettings >= 0) && (lazyLoadPolicySettings != this.lazyLoadPolicy)) {
            tempChanged = true;
            this.lazyLoadPolicy = lazyLoadPolicySettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        // The video settings take any differing int without a range check.
        int videoStatisticsFlagSettings = getSettingInt(settings, "video_statistics_flag");
        if (videoStatisticsFlagSettings != this.videoStatisticsFlag) {
            tempChanged = true;
            this.videoStatisticsFlag = videoStatisticsFlagSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        int videoPlayRetryIntervalSettings = getSettingInt(settings, "video_play_retry_interval");
        if (videoPlayRetryIntervalSettings != this.videoPlayRetryInterval) {
            tempChanged = true;
            this.videoPlayRetryInterval = videoPlayRetryIntervalSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        int videoPlayRetryPolicySettings = getSettingInt(settings, "video_play_retry_policy");
        if (videoPlayRetryPolicySettings != this.videoPlayRetryPolicy) {
            tempChanged = true;
            this.videoPlayRetryPolicy = videoPlayRetryPolicySettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        int showVideoSeekbarSettings = getSettingInt(settings, "show_video_seekbar");
        if (showVideoSeekbarSettings != this.showVideoSeekbar) {
            tempChanged = true;
            this.showVideoSeekbar = showVideoSeekbarSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        // search_wap_mode has to be 0 or more.
        int searchWapModeSettings = getSettingInt(settings, "search_wap_mode");
        if ((searchWapModeSettings != this.searchWapMode) && (searchWapModeSettings >= 0)) {
            tempChanged = true;
            this.searchWapMode = searchWapModeSettings;
        }
        changed |= tempChanged;

        tempChanged = false;
        // One-slot array used as an out parameter; parseOptionsJson resets it to false on every
        // call, so each of the three blocks sees only its own result.
        boolean[] optionsChanged = new boolean[1];
        // When the key is missing or is not an array, parseOptionsJson returns null, so the stored
        // options are cleared and marked changed if they had been set.
        this.reportOptions = parseOptionsJson(optionsChanged, settings, "report_options", this.reportOptions);
        if (optionsChanged[0]) {
            tempChanged = true;
            this.reportOptionList = null;
        }
        changed |= tempChanged;

        tempChanged = false;
        this.reportUserOptions = parseOptionsJson(optionsChanged, settings, "report_user_options", this.reportUserOptions);
        if (optionsChanged[0]) {
            tempChanged = true;
            this.reportUserOptionList = null;
        }
        changed |= tempChanged;

        tempChanged = false;
        this.reportCommentOptions = parseOptionsJson(optionsChanged, settings, "report_comment_options", this.reportCommentOptions);
        if (optionsChanged[0]) {
            tempChanged = true;
            this.reportCommentOptionList = null;
        }
        changed |= tempChanged;

        tempChanged = false;
        // Essay options are handled inline: a differing array replaces the string and counts as a
        // change, while a missing array clears both the string and the list without setting
        // tempChanged.
        boolean essayReportOptionsChanged = false;
        try {
            JSONArray essayReportOptionsSettings = settings.optJSONArray("essay_report_options");
            if (essayReportOptionsSettings != null) {
                String essayReportOptionsSettingsString = essayReportOptionsSettings.toString();
                if (!StringUtils.equal(this.essayReportOptions, essayReportOptionsSettingsString)) {
                    this.essayReportOptions = essayReportOptionsSettingsString;
                    this.essayReportOptionList = null;
                    tempChanged = true;
                }
                essayReportOptionsChanged = true;
            }
        } catch (Exception e) {
        }
        if (!essayReportOptionsChanged) {
            this.essayReportOptions = null;
            this.essayReportOptionList = null;
        }
        changed |= tempChanged;

        tempChanged = false;
        // Script settings: a positive differing version, a differing lower-cased hash or a
        // differing URL each set jsChanged.
        boolean jsChanged = false;
        int jsVersionSettings = getSettingInt(settings, "js_version");
        if ((jsVersionSettings > 0) && (jsVersionSettings != this.jsVersion)) {
            jsChanged = true;
            tempChanged = true;
            this.jsVersion = jsVersionSettings;
        }
        String jsMdSettings = getSettingString(settings, "js_md5");
        if (jsMdSettings != null) {
            // Lower-cased with the default locale before it is compared with and stored as jsMd5.
            jsMdSettings = jsMdSettings.toLowerCase(Locale.getDefault());
        }
        if (!StringUtils.equal(this.jsMd5, jsMdSettings)) {
            jsChanged = true;
            tempChanged = true;
            this.jsMd5 = jsMdSettings;
        }
        String jsUrlSettings = getSettingString(settings, "js_url");
        if (!StringUtils.equal(this.jsUrl, jsUrlSettings)) {
            jsChanged = true;
            tempChanged = true;
            this.jsUrl = jsUrlSettings;
        }
        changed |= tempChanged;

        // Any script change clears the throttle timestamp, so fetchJsIfNeeded can start a download
        // right away instead of waiting out 15 minutes.
        if (jsChanged) {
            this.lastJsFetchTime = 0;
        }

        // Tried only when something changed; fetchJsIfNeeded still applies its own version, hash,
        // URL, throttle and network checks.
        if (changed) {
            fetchJsIfNeeded();
        }

        return changed;
    }

    /**
     * Turns a JSON array string into a list of its non-empty entries. Empty input, an empty array
     * or unparsable JSON give null, while an array of only empty strings gives an empty list.
     * Example: ["x","","y"] gives [x, y].
     */
    private List<String> parseHostList(String listContent) {
        if (StringUtils.isEmpty(listContent))
            return null;
        try {
            JSONArray arr = new JSONArray(listContent);
            int len = arr.length();
            if (len <= 0) {
                return null;
            }

            List list = new ArrayList();
            for (int i = 0; i < len; ++i) {
                listContent = arr.getString(i);
                if (!StringUtils.isEmpty(listContent)) {
                    list.add(listContent);
                }
            }
            return list;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Parses reportOptions on the first call and caches the list until applyRemoteSettings sets it
     * back to null. An empty or malformed string yields an empty or partial list, which is cached
     * as well.
     */
    public List<CellLabel> getReportOptions() {
        if (this.reportOptionList != null) {
            return this.reportOptionList;
        }
        this.reportOptionList = new ArrayList();
        parseOptionList(this.reportOptions, this.reportOptionList);
        return this.reportOptionList;
    }

    /**
     * Same lazy parse-and-cache pattern as getReportOptions, over reportUserOptions.
     */
    public List<CellLabel> getReportUserOptions() {
        if (this.reportUserOptionList != null) {
            return this.reportUserOptionList;
        }
        this.reportUserOptionList = new ArrayList();
        parseOptionList(this.reportUserOptions, this.reportUserOptionList);
        return this.reportUserOptionList;
    }

    /**
     * Same lazy pattern over essayReportOptions, whose list applyRemoteSettings also clears when
     * the array is missing.
     */
    public List<CellLabel> getEssayReportOptions() {
        if (this.essayReportOptionList != null) {
            return this.essayReportOptionList;
        }
        this.essayReportOptionList = new ArrayList();
        parseOptionList(this.essayReportOptions, this.essayReportOptionList);
        return this.essayReportOptionList;
    }

    /**
     * Returns the serialized options array for the key; result[0] tells whether it differs from oldValue.
     */
    private String parseOptionsJson(boolean[] result, JSONObject settings, String key, String oldValue)
    {
        result[0] = false;
        String optionsSettings = null;
        try {
            JSONArray optionsSettingsArray = settings.optJSONArray(key);
            if (optionsSettingsArray != null)
                optionsSettings = optionsSettingsArray.toString();
        }
        catch (Exception ignored)
        {
        }
        // A missing key, a non-array value or an optJSONArray failure all leave optionsSettings
        // null, and that counts as a change whenever oldValue was non-null.
        if (!StringUtils.equal(optionsSettings, oldValue)) {
            oldValue = optionsSettings;
            result[0] = true;
        }

        return oldValue;
    }

    /**
     * Appends a CellLabel for each array object whose type and text parse and whose isValid
     * returns true. A parse error ends the loop, but labels added before it stay in the list
     * because the exception is swallowed.
     */
    protected void parseOptionList(String json, List<CellLabel> list) {
        if (StringUtils.isEmpty(json)) {
            return;
        }
        try
        {
            JSONArray array = new JSONArray(json);
            int len = array.length();
            for (int i = 0; i < len; ++i) {
                JSONObject obj = array.getJSONObject(i);
                CellLabel label = new CellLabel();
                label.level = obj.getInt("type");
                label.text = obj.getString("text");
                if (label.isValid())
                    list.add(label);
            }
        } catch (Exception ignored) {
        }
    }

    public int getSearchWapMode() {
        return this.searchWapMode;
    }

    public int getVideoStatisticsFlag() {
        return this.videoStatisticsFlag;
    }

    public int getVideoPlayRetryInterval() {
        return this.videoPlayRetryInterval;
    }

    public int getVideoPlayRetryPolicy() {
        return this.videoPlayRetryPolicy;
    }

    public boolean isFlagT()
    {
        return this.flagT;
    }

    public void setFlagT(boolean flag) {
        this.flagT = flag;
    }

    public boolean hasLastReadRefresh() {
        return this.lastReadRefresh > 0;
    }

    /**
     * Writes an int straight to the shared preferences; a null context, an empty key or a negative
     * value make it a no-op. Example: setIntPreference("k", -1) writes nothing.
     */
    public void setIntPreference(String key, int value)
    {
        if ((this.appContext == null) || (StringUtils.isEmpty(key)) || (value < 0)) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences(this.appContext).edit();
        editor.putInt(key, value);
        SharedPrefsUtils.commit(editor);
    }

    /**
     * Returns 0 for a missing key, an empty key or no context, so callers cannot tell a stored 0
     * from an absent value.
     */
    public int getIntPreference(String key) {
        if ((this.appContext == null) || (StringUtils.isEmpty(key))) {
            return 0;
        }

        SharedPreferences sp = getPreferences(this.appContext);
        return sp.getInt(key, 0);
    }

    public void addItemListener(ItemListener listener) {
        this.itemListeners.add(listener);
    }

    /**
     * Needs a positive group id and a non-empty category. For a repin it records action 25 in
     * ArticleStatsStore under the key groupId-categoryId, for example 42-news for group 42 in
     * category news. It then posts message 23 with arg1 0 for a repin and 1 otherwise, which
     * handleMsg turns into onItemAdded or onItemRemoved on mainHandler's thread.
     */
    public void sendItemMessage(long groupId, String categoryId, boolean isRepin)
    {
        if ((groupId <= 0L) || (StringUtils.isEmpty(categoryId)))
            return;
        ArticleStatsStore store = ArticleStatsStore.getInstance(this.appContext);
        if ((isRepin) && (store != null)) {
            store.addAction(25, groupId + "-" + categoryId, categoryId);
        }

        Message msg = this.mainHandler.obtainMessage(23);
        msg.obj = Long.valueOf(groupId);
        msg.arg1 = (isRepin ? 0 : 1);
        this.mainHandler.sendMessage(msg);
    }

    /**
     * Calls onItemAdded or onItemRemoved on every non-null listener; ids of 0 or less are dropped.
     */
    private void notifyItemListeners(long groupId, boolean add) {
        if (groupId <= 0L)
            return;
        for (ItemListener listener : this.itemListeners) {
            if (listener == null) continue;
            if (add) {
                listener.onItemAdded(groupId);
                continue;
            }
            listener.onItemRemoved(groupId);
        }
    }

    /**
     * Reached from message 22. For a deletion it evicts the article from articleCache first, then
     * tells each non-null ArticleListener through onArticleDeleted.
     */
    private void handleArticleUpdate(Article article, boolean deleted, boolean update)
    {
        if (article == null) {
            return;
        }
        if (deleted) {
            this.articleCache.remove(article.getItemKey());
            for (ArticleSettings.ArticleListener listener : this.articleListeners) {
                if (listener != null) {
                    listener.onArticleDeleted(article);
                }
            }
            return;
        }

        if (!update) {
            boolean cached = this.articleCache.get(article.getItemKey()) != null;
        }
    }

    /**
     * Tells each non-null ArticleListener that the group changed; reached from message 24.
     */
    private void notifyArticleListeners(long groupId) {
        for (ArticleSettings.ArticleListener listener : this.articleListeners) {
            if (listener == null) continue;
            listener.onGroupUpdated(groupId);
        }
    }

    public void setLastUpdateTime(long time)
    {
        this.lastUpdateTime = time;
    }

    /**
     * Example: never shown and a count of 4 gives true; a count of 3 gives false.
     */
    public boolean shouldShowDislikeDialog() {
        return (!this.hasShowDislikeDialog) && (this.dislikeDialogShowCount >= 4);
    }

    /**
     * Commits at once, so the flag is stored even if savePreferences is never reached.
     */
    public void setHasShowDislikeDialog(boolean flag)
    {
        this.hasShowDislikeDialog = flag;

        SharedPreferences.Editor editor = getPreferences(this.appContext).edit();
        editor.putBoolean("has_show_dislike_reading_dlg", this.hasShowDislikeDialog);
        SharedPrefsUtils.commit(editor);
    }

    /**
     * Evicts the subject's cached entry by key, then hands its SpipeItem to
     * ArticleStatsStore.update; null items or empty keys do nothing.
     */
    public void handleSubjectUpdate(FeedItem item)
    {
        if ((item == null) || (StringUtils.isEmpty(item.key)))
            return;
        if ((this.subjectCache != null) && (!this.subjectCache.isEmpty())) {
            this.subjectCache.remove(item.key);
        }
        ArticleStatsStore store = ArticleStatsStore.getInstance(this.appContext);
        store.update(item.getSpipeItem());
    }

    /**
     * False only when the pref is 2 and the network is not Wi-Fi; values 0 and 1 always allow
     * images.
     */
    public boolean isImageLoadAllowed(Context context)
    {
        return (this.loadImagePref != 2) || (NetworkUtils.isWifi(context));
    }

    public int getLoadImagePref() {
        return this.loadImagePref;
    }

    /**
     * Stores the value without a range check and commits it; loadPreferences resets an
     * out-of-range value to 0 on the next load.
     */
    public void setLoadImagePref(int pref)
    {
        this.loadImagePref = pref;

        SharedPreferences.Editor editor = getPreferences(this.appContext).edit();
        editor.putInt("load_image_pref", this.loadImagePref);
        SharedPrefsUtils.commit(editor);
    }

    public int getFontSizePref() {
        return this.fontSizePref;
    }

    /**
     * Unlike setLoadImagePref, this only marks settingsDirty and leaves the write to the base
     * class's save path.
     */
    public void setFontSizePref(int pref) {
        this.fontSizePref = pref;
        this.settingsDirty = true;
    }

    public void setAppActivity(CategorySwitcher activity)
    {
        this.appActivityRef = new WeakReference(activity);
    }

    public CategorySwitcher getAppActivity() {
        if (this.appActivityRef == null) {
            return null;
        }
        return this.appActivityRef.get();
    }

    public boolean isShowListDigg()
    {
        return this.showListDigg > 0;
    }

    public boolean isShowAbstract() {
        return this.showAbstract;
    }

    public int getPreloadCountMax() {
        return this.preloadCountMax;
    }

    public int getPreloadCountNormal() {
        return this.preloadCountNormal;
    }

    public int getPreloadCountMin() {
        return this.preloadCountMin;
    }

    public int getArticleCommentMaxTextLength() {
        return this.articleCommentMaxTextLength;
    }

    public String getArticleCommentTooLongTips() {
        return this.articleCommentTooLongTips;
    }

    /**
     * Commits the flag immediately and logs an interactive_on or interactive_off event under
     * more_tab with the given context.
     */
    public void setInteractiveEnabled(Context context, Boolean enabled)
    {
        this.interactiveEnabled = enabled.booleanValue();

        SharedPreferences.Editor editor = getPreferences(this.appContext).edit();
        editor.putBoolean("interactive_enabled", this.interactiveEnabled);
        SharedPrefsUtils.commit(editor);

        EventLogger.onEventSimple(context, "more_tab", enabled.booleanValue() ? "interactive_on" : "interactive_off"); 
    }

    public boolean isInteractiveEnabled()
    {
        return this.interactiveEnabled;
    }

    public int getDetailReportType() {
        return this.detailReportType;
    }

    public String getDetailReportText() {
        return this.detailReportText;
    }

    public int getEssayReportType() {
        return this.essayReportType;
    }

    public String getEssayReportText() {
        return this.essayReportText;
    }

    public boolean isEssayCommentDetailEnabled() {
        return this.essayCommentDetailEnabled > 0;
    }

    public int getArticleExpireSeconds() {
        return this.articleExpireSeconds;
    }

    public boolean isHackWebcoreHandler() {
        return this.hackWebcoreHandler;
    }

    public boolean isHackWebcoreHandlerZte() {
        return this.hackWebcoreHandlerZte;
    }

    public boolean isHackWebcoreHandlerAll() {
        return this.hackWebcoreHandlerAll;
    }

    public boolean isArticleInfoLayerDisabled() {
        return this.disableArticleInfoLayer;
    }

    public int getLazyLoadPolicy() {
        return this.lazyLoadPolicy;
    }

    public int getClickShowLargeImageBtn() {
        return this.clickShowLargeImageBtn;
    }

    public void setClickShowLargeImageBtn(int value) {
        this.clickShowLargeImageBtn = value;

        SharedPreferences.Editor editor = getPreferences(this.appContext).edit();
        editor.putInt("click_show_large_image_btn", this.clickShowLargeImageBtn);
        SharedPrefsUtils.commit(editor);
    }

    /**
     * Starts at most one background download. It skips when jsVersion is 4860 or less, a task is
     * already running, the hash or URL is empty, less than 900000 ms have passed since the last
     * start, or there is no network. Example: a start 10 minutes ago returns without fetching.
     * fetchingJs and lastJsFetchTime are set before the task starts, so a call in the meantime
     * returns early.
     */
    private void fetchJsIfNeeded() {
        if ((4860 >= this.jsVersion) || (this.fetchingJs))
            return;
        if ((StringUtils.isEmpty(this.jsMd5)) || (StringUtils.isEmpty(this.jsUrl)))
            return;
        long nowTime = System.currentTimeMillis();
        if (nowTime - this.lastJsFetchTime < 900000L)
            return;
        if (!NetworkUtils.isNetworkAvailable(this.appContext)) {
            return;
        }
        this.fetchingJs = true;
        this.lastJsFetchTime = nowTime;

        new FetchJsTask().execute(new Void[0]);
    }

    /**
     * Returns the android.js path only when the saved version is above 4860. The path is computed
     * once and cached; once jsFileCheckTime is more than 20000 ms in the past, a missing file
     * gives null. Exceptions, such as a null files directory, also give null.
     */
    public String getJsFilePath() {
        if (4860 >= this.savedJsVersion) {
            return null;
        }
        long times = System.currentTimeMillis();
        try
        {
            if (this.jsFilePathCache == null) {
                File dir = this.appContext.getFilesDir();
                this.jsFile = new File(dir, "android.js");
                this.jsFilePathCache = this.jsFile.getPath();
            }
            if ((times - this.jsFileCheckTime > 20000L) && 
                (!this.jsFile.exists()))
                return null;
            return this.jsFilePathCache;
        } catch (Exception ignored) {
            return null;
        }
    }
    
    public void addChangeListener(ChangeListener listener) {
        if (listener != null)
            this.changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        if (listener != null)
            this.changeListeners.remove(listener);
    }

    /**
     * request feedstate cache
     */
    private static String buildItemCacheKey(int reqType, String key) {
        // Only recent lists (type 1) include the key, so each key gets its own slot; types 2, 3
        // and 4 have one slot each whatever key is passed. Example: type 1 with key news gives
        // _recent_news, and type 2 with any key gives _favor_. Other types give null.
        switch (reqType) {
        case 1:
            return "_recent_" + key;
        case 2:
            return "_favor_";
        case 3:
            return "_search_";
        case 4:
            return "_pgc_";
        }
        return null;
    }

    /**
     * Unknown request types are ignored. A new FeedState built from the given one is stored rather
     * than the caller's instance, and null is stored as null.
     */
    public void putItemCache(FeedState state, int reqType, String key)
    {
        String cacheKey = buildItemCacheKey(reqType, key);
        if (cacheKey == null) {
            return;
        }
        FeedState copy = (state == null) ? null : new FeedState(state);
        this.itemCacheMap.put(cacheKey, copy);
    }

    /**
     * Returns a separate FeedState, either built from the cached one or new and empty, so it is
     * never null for known types; unknown types give null. canRefresh is forced false for every
     * type except recent, so only recent lists allow refresh.
     */
    public FeedState getItemCache(int reqType, String key)
    {
        String cacheKey = buildItemCacheKey(reqType, key);
        if (cacheKey == null) {
            return null;
        }

        FeedState state = this.itemCacheMap.get(cacheKey);
        if (state != null) {
            state = new FeedState(state);
        }
        else {
            state = new FeedState();
        }

        if (reqType != 1) {
            state.canRefresh = false;
        }

        return state;
    }

    /**
     * articleCache and the other CacheMaps are not touched here.
     */
    public void clearCaches()
    {
        this.essayImageCache.clear();
        this.essayImageCacheAlt.clear();
        this.itemCacheMap.clear();
    }

    /**
     * Each resume retries the script download, still subject to the checks in fetchJsIfNeeded.
     */
    @Override
    public void onActivityResumed(Activity activity)
    {
        super.onActivityResumed(activity);
        fetchJsIfNeeded();
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        super.onActivityPaused(activity);
    }

    /**
     * Dispatches messages 20 to 24 on the handler's thread; any other code goes to the base class.
     */
    @Override
    public void handleMsg(Message msg)
    {
        // Message 20 carries a list of articles. For each one the user repinned, the cached copy
        // is marked repinned and takes the newer repin time, while cached copies already repinned
        // are left as they are. Example: cached time 100 and incoming 150 give 150; incoming 80
        // keeps 100.
        if (msg.what == 20) {
            if (msg.obj == null) { return; } //return without exception
            // An element of the wrong type throws ClassCastException, which is swallowed and ends
            // processing of the remaining items.
            try
            {
                List list = (List)msg.obj;
                if (list.isEmpty()) { return; } //return without exception
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Article a = (Article)it.next();
                    if (!a.mUserRepin)
                        continue;
                    String key = a.getItemKey();
                    Article aCache = this.articleCache.get(key);
                    if ((aCache == null) || (aCache.mUserRepin)) {
                        continue;
                    }
                    aCache.mUserRepin = true;
                    if (aCache.mUserRepinTime >= a.mUserRepinTime) {
                        continue;
                    }
                    aCache.mUserRepinTime = a.mUserRepinTime;
                }
            }
            catch (Exception ignored)
            {
            } } else {
            Article res;
            // Message 21: merges the incoming article into the cached one when there is one,
            // otherwise passes the incoming one on without caching it, and calls onArticleUpdated
            // either way.
            if (msg.what == 21) {
                res = msg.obj instanceof Article ? (Article)msg.obj : null;
                if ((res == null) || (res.mGroupId <= 0L)) {
                    return;
                }
                String key = res.getItemKey();
                Article a = this.articleCache.get(key);
                if (a != null) {
                    a.updateItemFields(res);
                }
                else {
                    a = res;
                }
                for (ArticleSettings.ArticleListener listener : this.articleListeners) {
                    if (listener != null) {
                        listener.onArticleUpdated(a);
                    }
                }
            }
            else if (msg.what == 22) {
                // Message 22: arg1 0 means deleted and arg2 1 means update; an SpipeItem that is
                // not an Article fails the cast, and the exception is only logged.
                if (msg.obj instanceof SpipeItem) {
                    try {
                        this.handleArticleUpdate((Article)msg.obj, msg.arg1 == 0, msg.arg2 == 1);
                    } catch (Exception e) {
                        Logger.error("AppData", "exception in handlemsg : " + e.toString());
                    }
                }
            }
            else if (msg.what == 24) {
                if (msg.obj instanceof Long) {
                    try {
                        this.notifyArticleListeners(((Long)msg.obj).longValue());
                    } catch (Exception e) {
                        Logger.error("AppData", "exception in handlemsg : " + e.toString());
                    }
                }
            }
            else if (msg.what == 23)
                try {
                    // Message 23 comes from sendItemMessage, and arg1 0 means added; a non-Long
                    // obj fails the cast and is logged.
                    this.notifyItemListeners(((Long)msg.obj).longValue(), msg.arg1 == 0);
                } catch (Exception e) {
                    Logger.error("AppData", "exception in handlemsg : " + e.toString());
                }
            else
                super.handleMsg(msg);
        }
    }

    /**
     * Every item type maps to the same ArticleStatsStore instance.
     */
    @Override
    public CommentAdapter getCommentAdapter(ItemType item)
    {
        return ArticleStatsStore.getInstance(this.appContext);
    }

    @Override
    public String getRepostInputHint()
    {
        return this.repostInputHint;
    }

    /**
     * For Article items only, writes user_like and like_count into the article's extension JSON,
     * starting from an empty object when mExtJson is empty, then updates the store. If the
     * existing JSON fails to parse, the exception is swallowed and neither the JSON nor the store
     * changes.
     */
    @Override
    protected void onItemAction(int flag, SpipeItem item)
    {
        if (item == null) {
            return;
        }

        CommentAdapter handler = getCommentAdapter(item.mItemType);
        if ((handler != null) && (handler instanceof ArticleStatsStore) && ((item instanceof Article))) {
            Article article = (Article)item;
            try {
                JSONObject object;
                if (StringUtils.isEmpty(article.mExtJson)) {
                    object = new JSONObject();
                } 
                else {
                    object = new JSONObject(article.mExtJson);
                }

                object.put("user_like", article.mUserLike);
                object.put("like_count", article.mLikeCount);
                article.mExtJson = object.toString(); 

                ((ArticleStatsStore)handler).update(article);
            } catch (Exception ignored) {
            } 
        }
    }

    /*
     * A negative mask enables everything, zero disables everything;
     * otherwise each list type is checked against its own bit.
     */
    @Override
    public boolean isToggleEnabled(int type, String category)
    {
        int toggleMasks = super.toggleMask;
        if (toggleMasks < 0)
            return true;
        if (toggleMasks == 0) {
            return false;
        }
        // Example: mask 0x5 enables type 1 outside subject_ categories (bit 0x1) and type 2 (bit
        // 0x4), but not type 1 in a subject_ category (bit 0x2). For a positive mask, types not
        // listed are always enabled.
        switch (type)
        {
        case 1:
            if ((category != null) && (category.startsWith("subject_"))) {
                return (toggleMasks & 0x2) > 0;
            }
            return (toggleMasks & 0x1) > 0;

        case 2:
            return (toggleMasks & 0x4) > 0;
        case 3:
            if ("dongtai".equals(category)) {
                return (toggleMasks & 0x8) > 0;
            }
            return (toggleMasks & 0x10) > 0;

        case 4:
            return (toggleMasks & 0x20) > 0;

        case 5:
            return (toggleMasks & 0x40) > 0;
        }
        return true;
    }

    @Override
    public boolean isFeatureEnabled()
    {
        return true;
    }

    /**
     * Delegates to urlFilter with the mode returned by getFilterMode.
     */
    @Override
    public String filterUrl(String url)
    {
        return this.urlFilter.filter(url, getFilterMode());
    }

    @Override
    public Class<? extends ActivityHelper> getMainActivityClass()
    {
        return AdsAppActivity.class;
    }

    /**
     * Delegates to FeedMerger with the subject, article and group caches, in that order.
     */
    public List<FeedItem> mergeFeedItems(List<FeedItem> originItems) {
        return FeedMerger.mergeFeedItems(this.subjectCache, this.articleCache, this.groupCache, originItems);
    }

    public Article getArticleByKey(String key) {
        if (this.articleCache != null) {
            return this.articleCache.get(key);
        }
        return null;
    }

    public LastReadDataManager getSettingsHelper() {
        if (this.settingsHelper == null)
        this.settingsHelper = LastReadDataManager.getInstance(getPreferences(appContext));
        return this.settingsHelper;
    }

    public int getListCommentPref()
    {
        return this.listCommentPref;
    }

    /**
     * True only when both pixel dimensions reach the large pad minimum dimens. Example: with
     * minimums of 1200 by 800, a 1280 by 800 screen passes and a 1280 by 720 screen fails.
     */
    public static boolean isLargeScreen(Context context, int screenWidthPixels, int screenHeightPixels)
    {
        Resources res = context.getResources();
        int minLargeWidth = res.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_large_pad_min_width"));
        int minLargeHeight = res.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_large_pad_min_height"));
        return (screenWidthPixels >= minLargeWidth) && (screenHeightPixels >= minLargeHeight);
    }

    /**
     * Needs an array of at least two slots; otherwise nothing is written. Both slots become true
     * on Wi-Fi, or on mobile when the image pref is not 2; with neither connection, both are
     * false.
     */
    public void fillItemFlags(ItemContext context, boolean[] flags) {
        if ((context == null) || (flags == null) || (flags.length < 2)) {
            return;
        }

        boolean wifi = context.isWifi();
        boolean mobile = context.isMobile();
        int loadImagePref = getLoadImagePref();

        flags[0] = (wifi) || ((mobile) && (loadImagePref != 2));
        flags[1] = (wifi) || ((mobile) && (loadImagePref != 2));
    }

    /**
     * Needs positive article and group ids and a controller registered under subject_ plus the
     * article id. The reported id is itemId when positive, else groupId. Example: itemId 0 and
     * groupId 7 report "7".
     */
    public void reportSubjectStat(long articleId, long groupId, long itemId, int aggrType)
    {
        if ((articleId <= 0L) || (groupId <=0L)) {
            return;
        }
        String params = "subject_" + articleId;
        CommentController controller = CommentManager.getInstance().getController(1, params);
        if (controller == null) {
            return;
        }
        controller.onItemEvent(1, String.valueOf(itemId > 0L ? itemId : groupId), String.valueOf(groupId), "item_id", itemId, "aggr_type", aggrType);
    }

    public boolean isShowCommentEnabled() {
        return this.sendEveryItemShow > 0;
    }

    /**
     * Creates the entry for the key on demand and records num as its fetchTime, which isCacheFresh
     * and getCachedFeedTitle measure from.
     */
    public void setIntPreferenceAlt(String key, long num)
    {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        CacheEntry ce = this.cacheEntries.get(key);
        if (ce == null)
        {
            ce = new CacheEntry(key);
            this.cacheEntries.put(key, ce);
        }

        ce.fetchTime = num;
    }

    /**
     * Clears the cached tip and count of an existing entry and stamps flagTime; unknown keys are
     * ignored. getCachedFeedTitle counts flagTime as a receive time, so this call delays the next
     * refresh.
     */
    public void setCacheFlag(String key, long now)
    {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        CacheEntry ce = this.cacheEntries.get(key);

        if (ce != null) {
            ce.value = null;
            ce.valueAlt = null;
            ce.flagTime = now;
        }
    }

    /**
     * A new key gets an entry holding just the version. A different version on an existing entry
     * drops value, valueAlt, valueTime and errorTime, so text from the old version is no longer
     * returned; fetchTime and flagTime are kept.
     */
    public void setCacheVersion(String key, long version)
    {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        CacheEntry ce = this.cacheEntries.get(key);

        if (ce == null) {
            ce = new CacheEntry(key);
            ce.version = version;
            this.cacheEntries.put(key, ce);
        }
        else if (ce.version != version){
            ce.version = version;
            ce.value = null;
            ce.valueAlt = null;
            ce.valueTime = 0L;
            ce.errorTime = 0L;
        }
    }

    /**
     * Fresh means the entry's fetchTime lies within getCacheTtlSeconds of now. Example: a TTL of
     * 43200 s and a fetchTime one hour ago give true. Missing entries and empty keys are never
     * fresh.
     */
    public boolean isCacheFresh(String key)
    {
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        CacheEntry ce = this.cacheEntries.get(key);
        long maxTime = getCacheTtlSeconds();
        long now = System.currentTimeMillis();
        if (ce != null) {
            if ((now - ce.fetchTime) < (maxTime * 1000L)){
                return true;
            } 
            return false;
        } 
        return false;
    }

    /**
     * Example: categoryRefreshInterval 0 gives 43200, 100000 gives 86400, and 600 stays 600.
     */
    public long getCacheTtlSeconds()
    {
        int ttl = this.categoryRefreshInterval;
        if (ttl <= 0)
            ttl = 43200;
        else if (ttl > 86400)
            ttl = 86400;
        return ttl;
    }

    /**
     * Example: categoryTipDuration 0 gives 15, and 90000 gives 86400.
     */
    public long getCacheRetrySeconds() {
        int retry = this.categoryTipDuration;
        if (retry <= 0) {
            retry = 15;
        } else if (retry > 86400) {
            retry = 86400;
        }
        return retry;
    }
    
    /**
     * Example: categoryTipInterval 0 gives 900 s; getCachedFeedTitle uses this as the minimum age
     * before it queries again.
     */
    public long getCacheRefreshSeconds()
    {
        int refresh = this.categoryTipInterval;
        if (refresh <= 0) {
            refresh = 900;
        } else if (refresh > 86400) {
            refresh = 86400;
        }
        return refresh;
    }

    /**
     * Returns the cached tip for a category without blocking. When refreshFlag is set and the
     * entry has a positive version, it may also queue a background query, whose result arrives
     * later through onFetchResult.
     */
    public String getCachedFeedTitle(String cacheId, boolean refreshFlag) {
        if (StringUtils.isEmpty(cacheId)) {
            return null;
        }

        CacheEntry ce = this.cacheEntries.get(cacheId);
        String v = null;

        if (ce != null) {
            v = ce.value;
        }

        if (!refreshFlag) {
            return v;
        }

        if ((ce != null) && (ce.version > 0L)) {
            long nowTime = System.currentTimeMillis();
            // Age is measured from the newest of fetchTime, valueTime and flagTime.
            long recvTime = (ce.fetchTime > ce.valueTime) ? ce.fetchTime : ce.valueTime;
            if (ce.flagTime > recvTime) {
                recvTime = ce.flagTime;
            }
            // Both conditions must hold: the data is older than getCacheRefreshSeconds, and the
            // last failure was more than 20000 ms ago. Example: with the 900 s default, data 1000
            // s old and no recent error queue a query, but an error 5 s ago blocks it.
            if (((nowTime - recvTime > getCacheRefreshSeconds() * 1000L ? 1 : 0) & (nowTime - ce.errorTime > 20000L ? 1 : 0)) != 0) {
                boolean canRun = NetworkUtils.isNetworkAvailable(this.appContext);
                if (canRun) {
                    // An existing request is removed and put back so it moves to the end of the
                    // LinkedHashMap, which dispatchPendingFetch serves first. A queued request for
                    // another version is replaced by one for the current version and city.
                    CategoryTip si = this.pendingFetches.get(cacheId);
                    if (si != null) {
                        this.pendingFetches.remove(cacheId);
                    }
                    if ((si == null) || (si.version != ce.version)) {
                        si = new CategoryTip(cacheId, ce.version, this.localCityName);
                    }

                    this.pendingFetches.put(cacheId, si);

                    dispatchPendingFetch();
                }
            }
        }

        return v;
    }

    /**
     * Called after a CacheSaveTask finishes. It removes the request from pendingFetches only if it
     * is still the queued object, so a newer request for the same category stays queued. Results
     * apply only when the entry's version still matches: success stores the tip, the count text
     * and valueTime, and failure stamps errorTime. The next queued request is then started if the
     * network is up.
     */
    void onFetchResult(CategoryTip si)
    {
        if (si == null) {
            return;
        }
        CategoryTip getSi = this.pendingFetches.get(si.category);
        if (si == getSi) {
            this.pendingFetches.remove(si.category);
        }
        if (si.version <= 0L) {
            return;
        }
        CacheEntry ce = this.cacheEntries.get(si.category);
        if ((ce != null) && (ce.version == si.version)) {
            if (si.success) {
                ce.value = si.tip;
                ce.valueAlt = si.countText;
                ce.valueTime = System.currentTimeMillis();
            } else {
                ce.errorTime = System.currentTimeMillis();
            } 
        } 

        if (NetworkUtils.isNetworkAvailable(this.appContext))
            dispatchPendingFetch();
    }

    /**
     * Starts a CacheSaveTask for the most recently queued request unless one is already running.
     * The loop walks every key to reach the last one, since LinkedHashMap keeps insertion order.
     */
    private void dispatchPendingFetch() {
        if (this.savingCache) {
            return;
        }
        String lastKey = null;
        for (String key : this.pendingFetches.keySet()) {
            lastKey = key;
        }
        CategoryTip pi = null;
        if (lastKey != null) {
            pi = this.pendingFetches.get(lastKey);
        }

        if (pi != null) {
            // Set before execute so a reentrant call cannot start a second task; onSaved clears
            // it.
            this.savingCache = true;
            new CacheSaveTask().execute(new CategoryTip[] { pi });
        } 
    }

    /**
     * Per-category tip state: version decides whether a result applies, value and valueAlt hold
     * the tip and count text, and the four times are wall-clock milliseconds used for freshness,
     * refresh and error backoff.
     */
    private static class CacheEntry
    {
        public final String key;
        public long flagTime;
        public long fetchTime;
        public long valueTime;
        public long errorTime;
        public long version;
        public String value;
        public String valueAlt;

        public CacheEntry(String key) {
            this.key = key;
        }
    }

    /**
     * Downloads the script on a worker thread and records the outcome on the main thread.
     */
    private class FetchJsTask extends AsyncTask<Void, Void, Boolean> {
        final int jsVersion;
        final String jsMd5;
        final String jsUrl;
        final int savedVersion;
        final String savedMd5;
        boolean fetched = false;

        /**
         * Copies the script fields on the creating thread, so the worker uses one consistent set
         * even if applyRemoteSettings changes them during the download.
         */
        public FetchJsTask() {
            this.jsVersion = AppData.this.jsVersion;
            this.jsMd5 = AppData.this.jsMd5;
            this.jsUrl = AppData.this.jsUrl;
            this.savedVersion = AppData.this.savedJsVersion;
            this.savedMd5 = AppData.this.savedJsMd5;
        }

        /**
         * Returns true when a matching android.js is in place. If the saved version already equals
         * the target and the file's MD5 matches the saved hash, it returns true without
         * downloading. Otherwise it downloads to android.js.tmp, requires its MD5 to equal jsMd5,
         * renames it over android.js and checks that the size is unchanged.
         */
        protected Boolean fetchJs(Void[] args) {
            if ((this.jsVersion <= 0) || (StringUtils.isEmpty(this.jsMd5)) || (StringUtils.isEmpty(this.jsUrl))) {
                return Boolean.valueOf(false);
            }

            boolean canRun = NetworkUtils.isNetworkAvailable(AppData.this.appContext);
            if (!canRun) {
                return Boolean.valueOf(false);
            }

            try
            {
                Logger.debug("AppData", "try fetch js:" + this.jsVersion + " " + this.savedVersion);
                File dir = AppData.this.appContext.getFilesDir();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (!dir.isDirectory()) {
                    Logger.warn("AppData", "files dir not exists");
                    return Boolean.valueOf(false);
                }

                String filename = "android.js.tmp";
                String cachePath = dir.getPath();
                File jsFile = new File(dir, "android.js");

                if (this.savedVersion == this.jsVersion) {
                    try
                    {
                        String md5 = FileHashUtils.md5Hex(jsFile);
                        if ((md5 != null) && (md5.equals(this.savedMd5)))
                            return Boolean.valueOf(true);
                    } catch (Exception ignored) {
                    }
                    // Reached when the file on disk does not match its saved hash; setting fetched
                    // means a later failure clears the saved version in onResult.
                    this.fetched = true;
                }

                Map fieldsMap = new HashMap();
                fieldsMap.put("Accept-Encoding", "gzip");

                // Sends Accept-Encoding gzip and writes under the tmp name inside the files
                // directory.
                boolean downloaded = NetworkUtils.downloadFile(102400, this.jsUrl, cachePath, null, filename, null, null, null, fieldsMap, null, null);
                if (!downloaded) {
                    return Boolean.valueOf(false);
                }

                File tmpFile = new File(dir, filename);
                if (!tmpFile.isFile()) {
                    return Boolean.valueOf(false);
                }

                long fileSize = tmpFile.length();
                String md5 = FileHashUtils.md5Hex(tmpFile);
                // A hash mismatch returns false without touching android.js.
                if (!this.jsMd5.equals(md5)) {
                    return Boolean.valueOf(false);
                }
                this.fetched = true;

                // If the rename fails or the size differs, android.js is deleted rather than left
                // under the final name.
                boolean renamed = tmpFile.renameTo(jsFile);

                if ((renamed) && (fileSize == jsFile.length())) {
                    return Boolean.valueOf(true);
                }
                if (jsFile.exists()) {
                    jsFile.delete();
                }
                return Boolean.valueOf(false);
            } catch (Exception e) {
                Logger.warn("AppData", "fetch js exception: " + e);
            }
            return Boolean.valueOf(false);
        }

        /**
         * Clears fetchingJs first so a later fetchJsIfNeeded can retry. On success, the copied
         * version and hash become the saved ones, and it returns early without a write when they
         * already match. When fetched is set but the result is false, the saved version and hash
         * are reset, which makes getJsFilePath return null. In the remaining cases the values are
         * committed.
         */
        protected void onResult(Boolean ok) {
            AppData.this.fetchingJs = false;

            boolean resultOk = false;
            if (ok != null) {
                resultOk = ok.booleanValue();
            }

            boolean fetchFail = false;
            if ((!resultOk) && (this.fetched)) {
                fetchFail = true;
            }

            Logger.info("AppData", "fetch js result: " + resultOk + " " + fetchFail + " " + AppData.this.jsVersion + " " + AppData.this.savedJsVersion);

            if (resultOk) {
                if ((this.jsVersion == AppData.this.savedJsVersion) && (this.jsMd5.equals(AppData.this.savedJsMd5)))
                {
                    return;
                }
                AppData.this.savedJsVersion = this.jsVersion;
                AppData.this.savedJsMd5 = this.jsMd5;
            }

            if (fetchFail) {
                AppData.this.savedJsVersion = 0;
                AppData.this.savedJsMd5 = null;
            }
            try {
                SharedPreferences.Editor editor = AppData.this.getPreferences(AppData.this.appContext).edit();
                editor.putInt("saved_js_version", AppData.this.savedJsVersion);
                editor.putString("saved_js_md5", AppData.this.savedJsMd5);
                SharedPrefsUtils.commit(editor);
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Boolean doInBackground(Void[] args)
        {
            return fetchJs(args);
        }

        @Override
        protected void onPostExecute(Boolean ok)
        {
            onResult(ok);
        }
    }

    /**
     * Runs one category tip query off the main thread and hands the request back to onFetchResult.
     */
    class CacheSaveTask extends AsyncTask<CategoryTip, Void, CategoryTip>
    {
        CacheSaveTask()
        {
        }

        /**
         * Takes only the first request; any Throwable from the query is swallowed and the request
         * is still returned, so onFetchResult can apply whatever success state it holds.
         */
        protected CategoryTip saveTip(CategoryTip[] tips)
        {
            CategoryTip tip = null;
            if ((tips != null) && (tips.length > 0)) {
                tip = tips[0];
            }
            if (tip == null) {
                return null;
            }
            try {
                ArticleQueryThread.queryCategoryTip(AppData.this.appContext, tip);
            }
            catch (Throwable ignored)
            {
            }

            return tip;
        }

        /**
         * savingCache has to be cleared before onFetchResult; otherwise its call to
         * dispatchPendingFetch would see the flag set and leave the queue idle.
         */
        protected void onSaved(CategoryTip si)
        {
            AppData.this.savingCache = false;
            AppData.this.onFetchResult(si);
        }

        @Override
        protected void onPostExecute(CategoryTip si) {
            onSaved(si);
        }

        @Override
        protected CategoryTip doInBackground(CategoryTip[] tips) {
            return saveTip(tips);
        }
    }

    /**
     * Holds the listener weakly, so the caller must keep it reachable elsewhere.
     */
    public void setCallback(ArticleHostListener listener) {
        this.callbackRef = new WeakReference(listener);
    }

    public void setArticleOpener(ArticleOpener opener) {
        this.articleOpener = opener;
    }

    public ArticleOpener getArticleOpener() {
        return this.articleOpener;
    }

    private WeakReference<ArticleHostListener> callbackRef;
}
