package com.ss.android.sdk.minusscreen.detail.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.util.BrightnessUtils;
import com.ss.android.common.util.ClipboardHelper;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.BaseImageManager;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.ItemType;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.activity.BrowserActivity;
import com.ss.android.sdk.article.base.activity.CommentActivity;
import com.ss.android.sdk.article.base.app.AvatarImageProvider;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.article.base.app.ImageViewer;
import com.ss.android.sdk.article.base.app.LargeImageLoader;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.task.PostCommentThread;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.common.control.ArticleShareHelper;
import com.ss.android.sdk.minusscreen.common.control.article.ArticleQueryThread;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.cell.ArticleCell;
import com.ss.android.sdk.minusscreen.common.model.cell.FeedState;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.detail.article.ArticleCommentAdapter;
import com.ss.android.sdk.minusscreen.detail.article.ArticleInfoHolder;
import com.ss.android.sdk.minusscreen.detail.article.MoreTitleDialog;
import com.ss.android.sdk.minusscreen.detail.helper.ArticleDetailBridge;
import com.ss.android.sdk.minusscreen.detail.helper.CommentManager;
import com.ss.android.sdk.minusscreen.detail.helper.DetailActionHelper;
import com.ss.android.sdk.minusscreen.detail.helper.DetailPage;
import com.ss.android.sdk.minusscreen.detail.helper.ImageViewerDialog;
import com.ss.android.sdk.minusscreen.detail.video.controller.VideoController;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Detail screen of one article: the article body in a web view, then its info block (like row,
 * tags, ads, related articles and video), then the comments of CommentActivity with the comment
 * bar. The body is taken from the local store or fetched by ArticleQueryThread.fetchArticleDetail
 * and shown in the bundled article page template; the info block comes from fetchArticleInfo.
 * When no body can be had, the article's own URL is loaded instead and the title menu offers only
 * copy link and open in browser.
 * <p>
 * Intent extras: group_id, item_id, aggr_type (the article; when absent the item a list left at
 * list_type and category, else the current item of SpipeData, is shown), ad_id, detail_source,
 * from_category, is_jump_comment (scroll to the comments once loaded).
 */
public class DetailActivity extends CommentActivity
        implements DetailActionHelper.ItemProvider, DetailPage, VideoController.PlaybackListener, ImageViewer,
        ArticleCommentAdapter.CommentActionListener {

    /** Message codes of PostCommentThread: comment saved, comment failed. */
    private static final int MSG_COMMENT_POSTED = 1009;
    private static final int MSG_COMMENT_FAILED = 1010;
    /** SpipeData action codes. */
    private static final int ACTION_REPIN = 4;
    private static final int ACTION_UNREPIN = 5;

    private static WeakReference<Article> currentArticleRef;

    /** The menu of the title bar's settings button, rebuilt on every click. */
    PopupMenu popupMenu;
    Context appContext;
    /** Anchor of the title menu. */
    View mSettingsButton;
    /** Comment popup, dislike, report and favorite actions of the page. */
    DetailActionHelper commentListener;

    private AppData settings;
    private Article article;
    private long adId;
    private String category;
    private boolean jumpToComment;

    private View webHeader;
    private WebView webView;
    private ArticleDetailBridge jsBridge;
    private View infoView;
    private View infoHeaderView;
    private ArticleInfoHolder infoHolder;
    private ItemContext itemContext;
    private DownloadSettings downloadSettings;
    private CellStyle imageLoader;
    private CellStyle relatedImageLoader;
    private CellStyle largeImageLoader;
    private DiggBuryController diggBuryController;
    private ViewGroup videoContainer;
    private VideoController videoController;
    private ImageViewerDialog imageDialog;
    private float density;
    private int screenWidth;

    private AsyncLoader<Long, Article, Void, Void, DetailContent> contentLoader;
    private ArticleCell detail;
    private FeedState articleInfo;
    /** True while the page shows the article's own URL instead of the fetched body. */
    private boolean showingWebPage;

    /**
     * Opens the detail page of one article; used where only its ids are known (e.g. the video
     * player's "go to detail").
     */
    public static void start(Context context, long groupId, long itemId, int aggrType) {
        if (context == null || groupId <= 0) {
            return;
        }
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("view_single_id", true);
        intent.putExtra("group_id", groupId);
        intent.putExtra("item_id", itemId);
        intent.putExtra("aggr_type", aggrType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityHelper.startIntentSafely(context, intent);
    }

    /**
     * The article of the detail page now open, or null when none is.
     */
    public static Article getCurrentArticle() {
        return currentArticleRef != null ? currentArticleRef.get() : null;
    }

    @Override
    protected int getLayout() {
        return ResourcesId.inst().getId("layout", "jrtt_detail_activity");
    }

    @Override
    protected String getEventTag() {
        return "detail";
    }

    @Override
    protected CommentActivity.CommentComponentFactory createCommentFactory() {
        // The sofa of the info header stands for the empty comment list.
        return new CommentBar(true, this.emptyView);
    }

    /**
     * Resolves the article before the comment list is set up, because CommentActivity.init takes
     * its item from SpipeData. Without an article the page closes at once.
     */
    @Override
    protected void init() {
        this.appContext = getApplicationContext();
        this.settings = AppData.getInstance();
        this.article = resolveArticle(getIntent());
        if (this.article == null) {
            finish();
            return;
        }
        SpipeData.getInstance().setCurrentItem(this.article);
        currentArticleRef = new WeakReference<>(this.article);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.density = dm.density;
        this.screenWidth = dm.widthPixels;

        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup list = (ViewGroup) findViewById(ResourcesId.inst().getId("id", "jrtt_ss_list"));
        this.webHeader = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_detail_web_header"), list, false);
        this.infoView = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_detail_info_layout"), list, false);
        this.infoHeaderView = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_detail_info_second_header"), list, false);
        this.emptyView = this.infoHeaderView.findViewById(ResourcesId.inst().getId("id", "jrtt_sofa_layout"));
        this.sofaView = this.emptyView;
        this.videoContainer = (ViewGroup) findViewById(ResourcesId.inst().getId("id", "jrtt_video_container"));

        this.diggBuryController = new DiggBuryController(this, this.settings, null, null);
        this.commentListener = new DetailActionHelper(this, ItemType.ARTICLE, this.handler, this.diggBuryController, "detail");
        this.commentListener.onCreate();
        this.commentListener.initViews();
        if (this.commentListener.isFavoriteEnabled()) {
            this.article.mUserRepin = this.commentListener.hasFavorite(this.article);
        }

        super.init();
        if (this.spipeItem == null) {
            return;
        }

        initInfoHolder(inflater);
        initWebView();
        initTitleBar();

        this.contentLoader = new AsyncLoader<>(2, 1, new ContentLoaderCallback());
        loadContent();
        EventLogger.onEventWithExtras(this, "detail", "enter", this.article.mGroupId, this.adId, null);
    }

    /**
     * The article named by the intent's ids. The current item of SpipeData is reused when it is
     * the same group (it carries title and counts from the feed), and taken as is when the intent
     * names none.
     */
    private Article resolveArticle(Intent intent) {
        SpipeItem current = SpipeData.getInstance().getCurrentItem();
        Article currentArticle = current instanceof Article ? (Article) current : null;
        if (intent == null) {
            return currentArticle;
        }
        this.adId = intent.getLongExtra("ad_id", 0L);
        this.jumpToComment = intent.getBooleanExtra("is_jump_comment", false);
        this.category = intent.getStringExtra("from_category");
        if (StringUtils.isEmpty(this.category)) {
            this.category = intent.getStringExtra("detail_source");
        }
        long groupId = intent.getLongExtra("group_id", 0L);
        if (groupId <= 0) {
            Article listed = listedArticle(intent);
            return listed != null ? listed : currentArticle;
        }
        if (currentArticle != null && currentArticle.mGroupId == groupId) {
            return currentArticle;
        }
        long itemId = intent.getLongExtra("item_id", 0L);
        int aggrType = intent.getIntExtra("aggr_type", 0);
        return new Article(groupId, itemId, aggrType);
    }

    /**
     * The article a list left for the page (list_type and category name it): its items at its
     * position, as the feed keeps them when an item is tapped.
     */
    private Article listedArticle(Intent intent) {
        com.ss.android.sdk.minusscreen.common.model.feed.FeedState listed =
                this.settings.getItemCache(intent.getIntExtra("list_type", 0), intent.getStringExtra("category"));
        if (listed == null || listed.position < 0 || listed.position >= listed.items.size()) {
            return null;
        }
        FeedItem item = listed.items.get(listed.position);
        if (this.adId <= 0) {
            this.adId = item.adId;
        }
        if (StringUtils.isEmpty(this.category)) {
            this.category = intent.getStringExtra("category");
        }
        return item.article;
    }

    private void initInfoHolder(LayoutInflater inflater) {
        this.itemContext = new ItemContext(this);
        this.downloadSettings = new DownloadSettings();
        AvatarImageProvider imageProvider = new AvatarImageProvider(this);
        Resources res = getResources();
        int padding = (int) ViewUtils.dip2Px(this, 15f);
        int contentWidth = this.screenWidth - 2 * padding;
        // Three small images side by side with two 3dp gaps, in a 3:2 frame.
        int imageWidth = (contentWidth - (int) ViewUtils.dip2Px(this, 6f)) / 3;
        int imageHeight = imageWidth * 2 / 3;
        int maxImageHeight = res.getDisplayMetrics().heightPixels / 2;
        this.imageLoader = new CellStyle(this, this.downloadSettings, 16, 20, 2, imageProvider, contentWidth, maxImageHeight);
        this.relatedImageLoader = new CellStyle(this, this.downloadSettings, 16, 20, 2, imageProvider, imageWidth, imageHeight);
        this.largeImageLoader = new CellStyle(this, this.downloadSettings, 8, 20, 2, imageProvider, contentWidth, maxImageHeight);
        AvatarLoader avatarLoader = new AvatarLoader(ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage"),
                this.downloadSettings, imageProvider, (int) ViewUtils.dip2Px(this, 60f), false, 0, false);
        this.infoHolder = new ArticleInfoHolder(this, this.itemContext, inflater, this.infoView, this.infoHeaderView,
                avatarLoader, this.imageLoader, this.relatedImageLoader, this.largeImageLoader,
                imageWidth, imageHeight, contentWidth, maxImageHeight, contentWidth);
        this.infoHolder.setArticle(this.article);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        this.webView = (WebView) this.webHeader.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_web_view"));
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setWebViewClient(new DetailWebViewClient());
        this.settings.setupWebView(this.webView);
        this.jsBridge = new ArticleDetailBridge(this.settings, this);
        this.jsBridge.setWebView(this.webView);
    }

    private void initTitleBar() {
        if (this.mTitleView != null && !StringUtils.isEmpty(this.article.mSource)) {
            this.mTitleView.setText(this.article.mSource);
        }
        this.mSettingsButton = this.mRightBtn;
        if (this.mSettingsButton != null) {
            this.mSettingsButton.setVisibility(View.VISIBLE);
            this.mRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    ResourcesId.inst().getId("drawable", "jrtt_btn_detail_title_settings"), 0);
            updateMenuButton();
        }
    }

    /** The full menu for the fetched body, the link menu for a plain web page. */
    private void updateMenuButton() {
        if (this.mSettingsButton == null) {
            return;
        }
        if (this.showingWebPage) {
            this.mSettingsButton.setOnClickListener(new LinkMenuClickListener(this));
        } else {
            this.mSettingsButton.setOnClickListener(new FullMenuClickListener(this, this.article));
        }
    }

    @Override
    public void onSectionsReady() {
        // Rows before the comments: body, info block, sofa header.
        this.listView.addHeaderView(this.webHeader, null, false);
        this.listView.addHeaderView(this.infoView, null, false);
        this.listView.addHeaderView(this.infoHeaderView, null, false);
    }

    private void loadContent() {
        if (this.mRightProgress != null) {
            this.mRightProgress.setVisibility(View.VISIBLE);
        }
        this.contentLoader.loadData(this.article.mGroupId, this.article, null, null);
    }

    /**
     * Body and info block of one article, read together off the main thread. ArticleCell keeps the
     * body HTML in its title field (as the store and fetchArticleDetail fill it).
     */
    private static class DetailContent {
        ArticleCell detail;
        FeedState info;
    }

    private class ContentLoaderCallback implements AsyncLoader.LoaderCallback<Long, Article, Void, Void, DetailContent> {
        @Override
        public DetailContent doInBackground(Long groupId, Article item, Void extra) {
            DetailContent content = new DetailContent();
            ArticleStatsStore store = ArticleStatsStore.getInstance(DetailActivity.this.appContext);
            try {
                if (store != null) {
                    content.detail = store.getArticleDetail(item, false);
                }
                if (content.detail == null || StringUtils.isEmpty(content.detail.title)) {
                    // An article known by its ids alone (opened by URL) fetches the full article,
                    // which brings its title, source and share URL with the body.
                    content.detail = ArticleQueryThread.fetchArticleDetail(store, item.mGroupId, item.mItemId,
                            item.mAggrType, StringUtils.isEmpty(item.mTitle), null);
                }
            } catch (Throwable t) {
                Logger.w("DetailActivity", "load article detail failed: " + t);
            }
            try {
                content.info = ArticleQueryThread.fetchArticleInfo(store, item, DetailActivity.this.adId,
                        DetailActivity.this.category, 0, "detail");
            } catch (Throwable t) {
                Logger.w("DetailActivity", "load article info failed: " + t);
            }
            return content;
        }

        @Override
        public void onLoaded(Long groupId, Article item, Void extra, Void data, DetailContent result) {
            onContentLoaded(result);
        }
    }

    private void onContentLoaded(DetailContent result) {
        if (isDestroyed2()) {
            return;
        }
        if (this.mRightProgress != null) {
            this.mRightProgress.setVisibility(View.GONE);
        }
        this.detail = result != null ? result.detail : null;
        this.articleInfo = result != null ? result.info : null;
        if (this.detail != null && this.detail.article != null) {
            this.article.updateItemFields(this.detail.article);
        }
        if (this.detail != null && this.detail.pinned) {
            // Deleted on the server: nothing to show.
            this.article.mDeleted = true;
        }
        if (this.detail != null && !StringUtils.isEmpty(this.detail.title) && !this.detail.pinned) {
            this.showingWebPage = false;
            renderContent();
        } else if (AppUtil.isHttpUrl(this.article.mArticleUrl)) {
            this.showingWebPage = true;
            this.webView.loadUrl(this.article.mArticleUrl);
        } else {
            this.showingWebPage = false;
            showToast(0, ResourcesId.inst().getId("string", "jrtt_ss_error_network_error"));
        }
        updateMenuButton();
        if (this.articleInfo != null) {
            // setArticle after bindData, so the sections bound for this article stay visible.
            this.infoHolder.bindData(this.articleInfo);
            this.infoHolder.setArticle(this.article);
        }
        this.infoHolder.applyTheme();
        if (this.jumpToComment) {
            this.jumpToComment = false;
            onCommentsClick();
        }
    }

    /**
     * Loads the body into the bundled article page: title, source and content, with the night and
     * font size classes the page's stylesheet reads.
     */
    private void renderContent() {
        if (this.detail == null || StringUtils.isEmpty(this.detail.title)) {
            return;
        }
        boolean night = this.settings.isNightMode();
        int fontLevel = this.settings.getFontSizePref();
        if (fontLevel < 0 || fontLevel > 3) {
            fontLevel = 0;
        }
        String[] fontClasses = {"font_m", "font_s", "font_l", "font_xl"};
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">")
                .append("<link rel=\"stylesheet\" href=\"android.css\">")
                .append("<script src=\"android.js\"></script></head>")
                .append("<body class=\"").append(fontClasses[fontLevel]).append(night ? " night" : "").append("\">")
                .append("<header><h1>").append(TextUtils.htmlEncode(nonNull(this.article.mTitle))).append("</h1>")
                .append("<div class=\"subtitle\">").append(TextUtils.htmlEncode(nonNull(this.article.mSource)))
                .append("</div></header><article>")
                .append(this.detail.title)
                .append("</article></body></html>");
        this.webView.loadDataWithBaseURL(getPageBaseUrl(), html.toString(), "text/html", "utf-8", null);
    }

    /** The copied article assets when present, else the ones bundled in the app. */
    private String getPageBaseUrl() {
        String prefix = this.settings.getBaseUrlPrefix();
        return StringUtils.isEmpty(prefix) ? "file:///android_asset/article/" : prefix;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private class DetailWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            if (DetailActivity.this.jsBridge != null) {
                try {
                    DetailActivity.this.jsBridge.handleDispatchUrl(url);
                } catch (Exception e) {
                    Logger.w("DetailActivity", "dispatch " + url + " failed: " + e);
                }
            }
        }

        /**
         * Bridge calls go to the JS bridge. While the fetched body is shown its links open in the
         * in-app browser; a web page keeps its own navigation.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                return false;
            }
            String scheme = uri.getScheme();
            if ("bytedance".equals(scheme)) {
                if (DetailActivity.this.jsBridge != null && DetailActivity.this.jsBridge.isBridgeUri(uri)) {
                    DetailActivity.this.jsBridge.handleUri(uri);
                }
                return true;
            }
            if (AppUtil.isHttpUrl(url)) {
                if (DetailActivity.this.showingWebPage) {
                    return false;
                }
                openInAppBrowser(url);
                return true;
            }
            if ("sslocal".equals(scheme) || "localsdk".equals(scheme)) {
                AppUtil.startActivityForUrl(DetailActivity.this, ActivityHelper.replaceScheme(url));
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (DetailActivity.this.mRightProgress != null && DetailActivity.this.showingWebPage) {
                DetailActivity.this.mRightProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (DetailActivity.this.mRightProgress != null) {
                DetailActivity.this.mRightProgress.setVisibility(View.GONE);
            }
        }
    }

    private void openInAppBrowser(String url) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("use_swipe", true);
        intent.putExtra("show_toolbar", true);
        ActivityHelper.startIntentSafely(this, intent);
    }

    /** The current article; what the title menu acts on. */
    public Article getCurrentItem() {
        return this.article;
    }

    /** The address shown for an article: its page URL, else its share URL. */
    public String getDisplayUrl(SpipeItem item) {
        if (!(item instanceof Article)) {
            return null;
        }
        Article target = (Article) item;
        return !StringUtils.isEmpty(target.mArticleUrl) ? target.mArticleUrl : target.mShareUrl;
    }

    /** Copy link menu item. */
    void copyLink(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        ClipboardHelper.copyText(this, "url", url);
        showToast(0, ResourcesId.inst().getId("string", "jrtt_toast_link_copied"));
        logEvent("copy_link");
    }

    /** Open in browser menu item: hands the link to the system browser. */
    void openInBrowser(String url) {
        if (!AppUtil.isHttpUrl(url)) {
            return;
        }
        logEvent("open_with_browser");
        ActivityHelper.startIntentSafely(this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Favorite menu item: toggles the article's favorite (repin) state, tells the host's
     * FavoriteCallBack and the server.
     */
    void handleFavorClick(View view) {
        Article item = this.article;
        if (item == null) {
            return;
        }
        item.mUserRepin = !item.mUserRepin;
        if (item.mUserRepin) {
            item.mRepinCount++;
            this.commentListener.favorite(item);
        } else {
            if (item.mRepinCount > 0) {
                item.mRepinCount--;
            }
            this.commentListener.unFavorite(item);
        }
        logEvent(item.mUserRepin ? "favorite_button" : "unfavorite_button");
        this.diggBuryController.sendAction(item.mUserRepin ? ACTION_REPIN : ACTION_UNREPIN, item, this.adId);
    }

    /** Share menu item: shares the article through the share helper (host callback or system). */
    void shareArticle() {
        if (this.article == null) {
            return;
        }
        ArticleShareHelper shareHelper = new ArticleShareHelper(this, 200);
        shareHelper.setSource("detail");
        shareHelper.shareArticle(this.article, 0L, true);
    }

    /** Settings menu item: night mode, font size and brightness. */
    void showPreferences() {
        logEvent("preferences");
        MoreTitleDialog dialog = new MoreTitleDialog(this, this.settings, new PreferencesListener());
        dialog.show();
    }

    private class PreferencesListener implements MoreTitleDialog.MoreTitleListener {
        @Override
        public void onNightModeChanged(boolean isNight) {
            DetailActivity.this.settings.setNightMode(isNight);
            DetailActivity.this.tryRefreshTheme();
            logEvent(isNight ? "click_to_night" : "click_to_day");
        }

        @Override
        public void onBrightnessChanged(int brightness) {
            BrightnessUtils.setBrightness(DetailActivity.this, brightness);
        }

        @Override
        public void onFontSizeChanged(int sizePref) {
            renderContent();
            if (DetailActivity.this.infoHolder != null) {
                DetailActivity.this.infoHolder.updateTextSize(sizePref);
            }
            DetailActivity.this.commentAdapter.notifyDataSetChanged();
        }
    }

    /** Report menu item: opens the report page for the article. */
    void reportArticle() {
        if (this.commentListener != null) {
            this.commentListener.report();
        }
    }

    /** Scrolls to the first row after the article (the comments). */
    private void onCommentsClick() {
        if (this.listView != null) {
            this.listView.setSelection(this.listView.getHeaderViewsCount() - 1);
        }
    }

    @Override
    protected void onWriteCommentClick() {
        this.selectedComment = null;
        if (this.spipeItem == null || this.isCommentBanned) {
            return;
        }
        this.commentListener.showCommentPopup(null, 0L, true);
    }

    /**
     * A comment written in the page (JS "comment"): posted for the article, as a reply when
     * commentId is set, prefixed with the replied user's name. seq comes back to the bridge with
     * the saved comment's id. Without login the login flow starts instead.
     */
    public void sendComment(String parent, String content, long commentId, int seq) {
        if (this.article == null || StringUtils.isEmpty(content) || this.isCommentBanned) {
            return;
        }
        if (!this.accountManager.isLoggedIn()) {
            this.commentListener.showCommentPopup(null, 0L, true);
            return;
        }
        String text = content;
        if (commentId > 0 && !StringUtils.isEmpty(parent)) {
            text = "@" + parent + ": " + content;
        }
        new PostCommentThread(this, this.handler, null, text, this.article, this.adId, "comment", false, seq,
                commentId).start();
    }

    /**
     * The page asks for the native player (JS "playNativeVideo") in a frame of width x height CSS
     * pixels. The player takes the screen width at the frame's aspect ratio; its height goes back
     * to the page, in CSS pixels, so the page can leave room for it.
     */
    public void updateVideo(String videoId, int sourceType, int width, int height, int status, int seq) {
        if (StringUtils.isEmpty(videoId) || !ensureVideoController()) {
            return;
        }
        int heightPx = calcVideoHeight(width, height);
        if (this.videoController.play(null, this.category, this.article.mTitle, this.adId, this.article, videoId,
                sourceType, this.screenWidth, heightPx, null)) {
            this.videoContainer.setVisibility(View.VISIBLE);
            this.jsBridge.onNativeVideoSized(seq, videoId, toCssPixels(playerHeight(heightPx)));
        }
    }

    /**
     * The page asks to play a video file by URL (JS "playVideo"); sized like updateVideo.
     */
    public void updateVideoNotice(String url, int width, int height, int seq) {
        if (StringUtils.isEmpty(url) || !ensureVideoController()) {
            return;
        }
        int heightPx = calcVideoHeight(width, height);
        if (this.videoController.play(url, this.category, this.article.mTitle, this.adId, this.article, null, 0,
                this.screenWidth, heightPx, null)) {
            this.videoContainer.setVisibility(View.VISIBLE);
            this.jsBridge.onVideoFrameSized(seq, url, toCssPixels(playerHeight(heightPx)));
        }
    }

    private boolean ensureVideoController() {
        if (this.videoContainer == null) {
            return false;
        }
        if (this.videoController == null) {
            this.videoController = new VideoController(this, this.videoContainer, false);
            this.videoController.setPlaybackListener(this);
        }
        return true;
    }

    /** Screen width at the frame's aspect ratio; 16:9 when the frame has no size. */
    private int calcVideoHeight(int width, int height) {
        if (width > 0 && height > 0) {
            return this.screenWidth * height / width;
        }
        return this.screenWidth * 9 / 16;
    }

    /** The height the player container really took, or the asked one while it is not known. */
    private int playerHeight(int requested) {
        int actual = this.videoController.getProgress();
        return actual > 0 ? actual : requested;
    }

    private int toCssPixels(int px) {
        return this.density > 0 ? (int) (px / this.density + 0.5f) : px;
    }

    /** The player was closed (by the user or at the end of an error). */
    @Override
    public void onStateChanged(boolean closedByUser) {
        if (this.videoContainer != null) {
            this.videoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A tap on an image of the page (JS "view_image_list"): the viewer opens on the tapped image
     * and pages through the article's others.
     */
    @Override
    public void showImages(List<ImageInfo> images, int index) {
        if (isDestroyed2()) {
            return;
        }
        if (this.imageDialog == null) {
            BaseImageManager imageManager = new BaseImageManager(this);
            this.imageDialog = new ImageViewerDialog(this, imageManager, false);
            this.imageDialog.setDownloader(new LargeImageLoader(this, this.downloadSettings, imageManager,
                    this.imageDialog, this.imageDialog));
        }
        this.imageDialog.setImages(images, index);
        this.imageDialog.show();
    }

    @Override
    public void showRefreshTip(String tip) {
        if (!StringUtils.isEmpty(tip)) {
            showCustomToast(tip);
        }
    }

    @Override
    public SpipeItem getItem() {
        return this.article;
    }

    /**
     * How far the reader got into the body, in pixels: the body's top edge scrolled out of view.
     */
    @Override
    public long getOffset() {
        if (this.webHeader == null || this.webHeader.getParent() == null) {
            return 0L;
        }
        return Math.max(0, -this.webHeader.getTop());
    }

    @Override
    public void addNewComment(CommentItem comment) {
        super.addNewComment(comment);
        if (this.infoHolder != null && comment != null) {
            this.infoHolder.showSofa(false);
        }
    }

    /** The Delete of one's own comment row; CommentManager's answer takes it from the list. */
    public void onDeleteClick(CommentItem comment) {
        if (comment != null) {
            CommentManager.getInstance(this).deleteComment(this.spipeItem.mGroupId, comment.id);
        }
    }

    /** As on the essay page: the comment's repost. */
    public void onCommentCountClick(CommentItem comment) {
        this.selectedComment = comment;
        onRepostMenu();
    }

    @Override
    public void handleMsg(Message msg) {
        if (this.commentListener != null && this.commentListener.handleMessage(msg)) {
            return;
        }
        if (msg.what == MSG_COMMENT_POSTED) {
            if (!isDestroyed2() && msg.obj instanceof CommentItem) {
                CommentItem comment = (CommentItem) msg.obj;
                addNewComment(comment);
                if (this.jsBridge != null) {
                    this.jsBridge.onCommentSaved(msg.arg2, comment.id);
                }
            }
            return;
        }
        if (msg.what == MSG_COMMENT_FAILED) {
            if (!isDestroyed2()) {
                showToast(0, AppUtil.getErrorMessageId(msg.arg1));
            }
            return;
        }
        super.handleMsg(msg);
    }

    @Override
    protected void onDayNightThemeChanged() {
        super.onDayNightThemeChanged();
        if (this.infoHolder != null) {
            this.infoHolder.applyTheme();
        }
        if (this.commentListener != null) {
            this.commentListener.applyTheme();
        }
        if (this.mRightBtn != null) {
            this.mRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_btn_detail_title_settings"),
                            this.mIsNightMode), 0);
        }
        if (!this.showingWebPage) {
            renderContent();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.videoController != null && this.videoController.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.article != null) {
            currentArticleRef = new WeakReference<>(this.article);
        }
        if (this.webView != null) {
            this.webView.onResume();
        }
        if (this.jsBridge != null) {
            this.jsBridge.onResume();
        }
        if (this.itemContext != null) {
            this.itemContext.onResume();
        }
        if (this.contentLoader != null) {
            this.contentLoader.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.videoController != null && this.videoController.isPlayerVisible()) {
            this.videoController.pauseVideo();
        }
        if (this.webView != null) {
            this.webView.onPause();
        }
        if (this.jsBridge != null) {
            this.jsBridge.onPause();
        }
        if (this.infoHolder != null) {
            this.infoHolder.pauseAppAd();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.contentLoader != null) {
            this.contentLoader.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (this.videoController != null && this.videoController.isPlayerVisible()) {
            this.videoController.releaseMedia();
        }
        if (this.contentLoader != null) {
            this.contentLoader.stop();
        }
        if (this.commentListener != null) {
            this.commentListener.dismissComments();
        }
        if (this.jsBridge != null) {
            this.jsBridge.onDestroy();
        }
        if (this.webView != null) {
            ViewGroup parent = (ViewGroup) this.webView.getParent();
            if (parent != null) {
                parent.removeView(this.webView);
            }
            this.webView.destroy();
            this.webView = null;
        }
        if (this.itemContext != null) {
            this.itemContext.onDestroy();
        }
        if (this.downloadSettings != null) {
            this.downloadSettings.release();
        }
        if (this.popupMenu != null) {
            this.popupMenu.dismiss();
        }
        if (this.imageDialog != null) {
            this.imageDialog.dismiss();
        }
        Article current = getCurrentArticle();
        if (current != null && current == this.article) {
            currentArticleRef = null;
        }
        super.onDestroy();
    }
}
