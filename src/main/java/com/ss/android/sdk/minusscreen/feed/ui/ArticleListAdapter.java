/*
 * Feeds a ListView with a mixed news feed. Each FeedItem's cellType picks a view builder for
 * articles, several kinds of ad, a login card, essays, web panels, cards or a last-read marker.
 * Each builder inflates or recycles a row, swaps in the right holder through reuseFrom when the
 * recycled holder has another class, binds the item, and then logs show events and records
 * impressions. Image loaders, sizes computed once in the constructor, and the shared scrolling
 * flag are handed to every holder. A background AsyncLoader checks whether article details are
 * stored or can be fetched, and preloadContent batches that check ahead of the visible position.
 * The host must forward onResume, onPause and onDestroy: these gate impressions through the
 * resumed flag, pause or stop the loaders, and pass the same events on to visible web panels.
 */
package com.ss.android.sdk.minusscreen.feed.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.ss.android.common.app.ActiveActivity;
import com.ss.android.common.app.LifecycleListener;
import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.loader.LoaderRequest;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.common.activity.DestroyableActivity;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;
import com.ss.android.sdk.article.base.app.AvatarImageProvider;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.CellStyle;
import com.ss.android.sdk.article.base.app.DiggBuryController;
import com.ss.android.sdk.article.base.app.LoadImagePolicy;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.RelativeTimeFormatter;
import com.ss.android.sdk.article.base.app.ShareActionPresenter;
import com.ss.android.sdk.article.base.app.ToastPopup;
import com.ss.android.sdk.article.base.app.impression.BaseCommentHolder;
import com.ss.android.sdk.article.base.app.list.BaseListAdapter;
import com.ss.android.sdk.article.base.app.impression.CommentController;
import com.ss.android.sdk.article.base.app.impression.CommentManager;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.model.InviteResult;
import com.ss.android.sdk.article.base.model.SocialActionResult;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.article.base.task.AdEventThread;
import com.ss.android.sdk.minusscreen.common.control.ArticleActionController;
import com.ss.android.sdk.minusscreen.common.control.ArticleShareHelper;
import com.ss.android.sdk.minusscreen.common.control.WebArticlePreloadHelper;
import com.ss.android.sdk.minusscreen.common.control.article.ArticleQueryThread;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.ArticleHostListener;
import com.ss.android.sdk.minusscreen.common.data.ImageInfoRequester;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.common.model.AdInfo;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.cell.ArticleCell;
import com.ss.android.sdk.minusscreen.common.model.feed.Article2;
import com.ss.android.sdk.minusscreen.common.model.feed.Panel;
import com.ss.android.sdk.minusscreen.common.ui.item.ActionPanel;
import com.ss.android.sdk.minusscreen.common.ui.item.ImageItemHolder;
import com.ss.android.sdk.minusscreen.common.ui.item.ItemListener;
import com.ss.android.sdk.minusscreen.feed.task.PanelFetchThread;
import com.ss.android.sdk.minusscreen.feed.ui.card.BaseCardCell;
import com.ss.android.sdk.minusscreen.feed.ui.card.CardViewHolder;
import com.ss.android.sdk.minusscreen.feed.ui.card.CardViewPool;
import com.ss.android.sdk.minusscreen.feed.ui.item.AdCardView;
import com.ss.android.sdk.minusscreen.feed.ui.item.AppAdViewHolder;
import com.ss.android.sdk.minusscreen.feed.ui.item.CardCell;
import com.ss.android.sdk.minusscreen.feed.ui.item.EmbeddedAdViewHolder;
import com.ss.android.sdk.minusscreen.feed.ui.item.EssayViewHolder;
import com.ss.android.sdk.minusscreen.feed.ui.item.ArticleAdViewHolder;
import com.ss.android.sdk.minusscreen.feed.ui.item.FeedItemViewHolder;
import com.ss.android.sdk.minusscreen.feed.ui.item.ImageCardView;
import com.ss.android.sdk.minusscreen.feed.ui.item.LastReadView;
import com.ss.android.sdk.minusscreen.feed.ui.item.WebPanelViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RecyclerListener so that onMovedToScrapHeap can cancel animations and release holders
 * as rows leave the screen. Implements HandlerCallback so that the WeakHandler built in the
 * constructor delivers messages to handleMsg. The Long type argument is the section key, which
 * bindSectionView receives as a publish time in seconds.
 */
public class ArticleListAdapter extends BaseListAdapter<Long> implements
        AbsListView.RecyclerListener, LifecycleListener, WeakHandler.HandlerCallback {

    /**
     * Contract for holders that keep resources while on screen. When a recycled row's tag
     * implements it, onMovedToScrapHeap calls release, unless the tag is a WebPanelViewHolder,
     * which is paused instead.
     */
    public interface Recyclable {

        void release();
    }

    /**
     * Contract used by setScrolling. When scrolling stops, each visible holder that reports
     * pending images gets reloadImages and then setPendingImages(false), in that order. Clearing
     * the flag first would leave hasPendingImages false with the images still missing.
     */
    public interface ScrollAwareHolder {
        void setPendingImages(boolean pending);

        boolean hasPendingImages();

        void reloadImages();
    }

    Article currentArticle;
    protected ArticleActionController actionCallback;

    protected DiggBuryController diggBuryController;
    AppData appConfig;
    /**
     * Screen width minus the left and right appad pager margin dimens. Only the ad holders built
     * in getLbsAdView, getAdView and getAppAdView receive it.
     */
    final int appadWidth;

    protected ArticleShareHelper shareHelper;

    protected final ItemListener itemListener;

    /**
     * Raw index of the item in the backing list, found with equals, or -1 when the item is absent.
     * It is an index into items, not a list view position.
     */
    public int indexOf(FeedItem data) {
        return items.indexOf(data);
    }

    /**
     * Supplies network availability and type. It is read by updateLoadPolicy, preloadContent and
     * the preload check in getArticleView, and every holder gets it.
     */
    protected final ItemContext networkMonitor;
    protected ShareActionPresenter sharePresenter;
    protected RelativeTimeFormatter timeFormatter;

    /**
     * Runs hasArticleContent off the UI thread, keyed by article item key, and reports back
     * through preloadCallback. onDestroy sets it to null, so every user checks it for null first.
     */
    AsyncLoader<String, Article, Void, Void, Boolean> contentPreloader;
    /**
     * A field initializer, so it already exists when the constructor body passes it to the
     * AsyncLoader. doInBackground returns whether stored or fetched details carry a title.
     * onLoaded marks the article only on a true result and never clears the mark.
     */
    AsyncLoader.LoaderCallback<String, Article, Void, Void, Boolean> preloadCallback = new AsyncLoader.LoaderCallback<String, Article, Void, Void, Boolean>() {
        @Override
        public Boolean doInBackground(String key, Article article, Void param) {
            return hasArticleContent(article);
        }

        @Override
        public void onLoaded(String key, Article article, Void param, Void params, Boolean result) {
            setContentLoaded(article, result);
        }

    };
    /**
     * Set by onDestroy. From then on preloadContent returns false at once.
     */
    boolean destroyed = false;
    protected ImageInfoRequester imageInfoRequester;
    /**
     * Passed to every holder. getEssayView also uses the ActionPanel layout when this value is 2.
     */
    protected int listMode;
    /**
     * Created lazily by the first card row, then shared by every CardViewHolder, so all card rows
     * draw from one pool built with the value 6.
     */
    private CardViewPool<ViewGroup> cardPool;
    /**
     * One AtomicBoolean shared by reference with every holder, so a change made in setScrolling is
     * seen by all rows without rebinding them.
     */
    protected AtomicBoolean scrolling = new AtomicBoolean(false);

    /**
     * Running animations keyed by their row view. Holders add and drop entries through putAnimator
     * and removeAnimator. onMovedToScrapHeap cancels the entry for a recycled row so the animation
     * does not keep acting on a view that is about to be rebound.
     */
    private Map<View, Animator> animators = new ConcurrentHashMap<>();

    public void putAnimator(View v, Animator anim) {
        animators.put(v, anim);
    }

    public void removeAnimator(View v) {
        animators.remove(v);
    }

    /**
     * Computes every size once from the display metrics and dimension resources, and builds the
     * image loaders that all holders share. Category is not set here; setCategory assigns it, and
     * it must be called before rows that read it are bound.
     */
    public ArticleListAdapter(Context context, ItemListener itemListener,
                              ItemContext networkMonitor, View anchorView, ActiveActivity parent,
                              ArticleActionController actionCallback, ImageInfoRequester imageInfoRequester,
                              int mode) {
        super(context);
        appConfig = AppData.getInstance();
        accountManager = SpipeData.getInstance();
        this.listMode = mode;
        this.anchorView = anchorView;
        this.lifecycleOwner = parent;
        this.sharePresenter = new ShareActionPresenter(context, this.lifecycleOwner, this.appConfig, false);
        this.actionCallback = actionCallback;
        this.imageInfoRequester = imageInfoRequester;

        // The WeakHandler routes messages to handleMsg on this adapter, including those from the
        // PanelFetchThread started in getPanelView, which receives this handler.
        handler = new WeakHandler(this);
        this.itemListener = itemListener;

        this.networkMonitor = networkMonitor;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();

        // One DownloadSettings instance is passed to every loader built below. onDestroy clears
        // it.
        bitmapRecycler = new DownloadSettings();

        resources = appContext.getResources();
        contentPreloader = new AsyncLoader<>(32, 1, preloadCallback);
        diggBuryController = new DiggBuryController(context, this.appConfig, null, null);
        // The item image height and width dimens are used only as an aspect ratio when computing
        // imageHeight below.
        int imageHeight = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_item_image_height"));
        int imageWidth = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_item_image_width"));

        int width = resources.getDisplayMetrics().widthPixels;
        int height = resources.getDisplayMetrics().heightPixels;
        int padding = resources.getDimensionPixelOffset(ResourcesId.inst().getId("dimen", "jrtt_item_image_total_padding"));
        int adPadding = resources.getDimensionPixelOffset(ResourcesId.inst().getId("dimen", "jrtt_item_ad_total_padding"));
        sourceIconMaxWidth = resources.getDimensionPixelOffset(ResourcesId.inst()
                .getId("dimen", "jrtt_source_icon_max_width"));

        // Three thumbnails share a row. For example, a 1080 px screen with 60 px of total padding
        // gives 340 px columns, and image dimens of 70 by 100 then give a height of 340 * 70 / 100
        // = 238 px. Integer division truncates both steps.
        columnWidth = (width - padding) / 3;
        this.imageHeight = columnWidth * imageHeight / imageWidth;

        // Full-width ads span the screen minus the ad padding dimen; this is the width given to
        // coverLoader and iconLoader.
        adWidth = width - adPadding;
        appadWidth = width - resources.getDimensionPixelOffset(ResourcesId.inst()
                .getId("dimen", "jrtt_feed_appad_pager_margin_left")) - resources
                .getDimensionPixelOffset(ResourcesId.inst()
                        .getId("dimen", "jrtt_feed_appad_pager_margin_right"));
        // For the __all__ category the pager height equals the ad width. Otherwise it is twice the
        // screen height, with the width taking the height's place when the reported height is not
        // positive. For example, a height of 1920 gives 3840, and a height of 0 on a 1080 px
        // screen gives 2160.
        if ("__all__".equals(this.category)) {
            pagerHeight = adWidth;
        } else {
            if (height <= 0) {
                height = width;
            }
            pagerHeight = height * 2;
        }
        imageSettings = new AvatarImageProvider(context);
        // thumbLoader is sized to one thumbnail column, columnWidth by imageHeight. coverLoader is
        // sized adWidth by pagerHeight. iconLoader uses adWidth with 3000 as its height. The other
        // numeric arguments are passed through as given.
        thumbLoader = new CellStyle(context, bitmapRecycler, 16, 50, 2, imageSettings,
                columnWidth, this.imageHeight);
        // Both AvatarLoaders built here share bitmapRecycler and imageSettings. The placeholder
        // loader takes the image width dimen; the source icon loader takes the source icon max
        // width.
        placeholderLoader = new AvatarLoader(ResourcesId.inst().getId("drawable", "jrtt_simple_image_holder_listpage"),
                bitmapRecycler, imageSettings, imageWidth, false, 0, false);
        coverLoader = new CellStyle(context, bitmapRecycler, 4, 8, 2, imageSettings, adWidth,
                pagerHeight, ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage"));
        iconLoader = new CellStyle(context, bitmapRecycler, 4, 4, 2, imageSettings, adWidth,
                3000, ResourcesId.inst().getId("drawable", "jrtt_clip_progress_listpage"));
        sourceIconLoader = new AvatarLoader(ResourcesId.inst().getId("drawable", "jrtt_source_icon_default"),
                bitmapRecycler, imageSettings, sourceIconMaxWidth, false, 0, false);

        // bindSectionView indexes this array with DAY_OF_WEEK minus 1, so index 0 pairs with
        // Calendar.SUNDAY.
        weekdayNames = context.getResources().getStringArray(ResourcesId.inst().getId("array", "jrtt_weekday_names"));
        timeFormatter = new RelativeTimeFormatter(context);
        // Cached comment preference. notifyDataSetChanged reads it again before every refresh.
        refreshCount = this.appConfig.getListCommentPref();
        nightFilter = AppData.getNightColorFilter();
        dayFilter = AppData.getDayColorFilter();

        // Also run again in onResume, so a change to the preload settings takes effect when the
        // screen comes back.
        loadPreloadCounts();

        // Web article preloading is available only when the context implements
        // ArticleHostListener. Otherwise preloadHelper stays null and getArticleView skips that
        // step.
        if (context instanceof ArticleHostListener) {
            preloadHelper = ((ArticleHostListener) context).getPreloadHelper();
        }

        toastHelper = new ToastPopup(context);

        // The avatar size dimen is passed twice, in two argument positions of the AvatarLoader
        // constructor.
        int avatarSize = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_feed_user_avatar_size"));
        avatarLoader = new AvatarLoader(ResourcesId.inst().getId("drawable", "jrtt_feed_user"), bitmapRecycler,
                imageSettings, avatarSize, false, avatarSize, true);

        // A share helper exists only when the context is a DestroyableActivity. Otherwise
        // shareHelper stays null, CardCell holders receive null, and setCategory skips setting its
        // source.
        DestroyableActivity destroyable = null;
        if (context instanceof DestroyableActivity) {
            destroyable = (DestroyableActivity) context;
        }

        if (destroyable != null) {
            shareHelper = new ArticleShareHelper(destroyable, 201);
        }
    }

    /**
     * Supplies the isEndOfCard flag for card rows. Returns true for the last item and for any item
     * whose successor is a card. Returns false for a negative or too-large position, an empty list
     * or a null successor. For items [card, article, card], position 0 gives false, 1 gives true,
     * and 2 gives true because it is last.
     */
    private boolean isBeforeCard(int pos) {
        if (pos < 0 || items == null
                || items.size() == 0 || pos >= items.size()) {
            return false;
        }

        if (pos == items.size() - 1) {
            return true;
        }

        FeedItem cur = items.get(pos + 1);
        return cur != null ? cur.cellType == TYPE_CARD : false;
    }

    /**
     * Dispatches on cellType. The types sent to getFeedItemView must match those that
     * getDataViewType puts into pools 0 and 1, so that a recycled view returns to a builder that
     * can convert it. A cellType missing from this switch returns the incoming view unbound.
     */
    @Override
    public View getItemView(int position, View view, ViewGroup parent, boolean firstVisible,
                            boolean lastVisible) {
        // Runs on every row bind, so a network change alters image loading at the next bind rather
        // than waiting for onResume.
        updateLoadPolicy();
        View res = view;
        FeedItem data = items.get(position);
        switch (data.cellType) {
            case TYPE_ARTICLE:
            case 10:
            case 16:
            case 30:
            case 1:
            case 11:
                res = getFeedItemView(position, data, view, parent);
                break;
            case TYPE_ESSAY:
                res = getEssayView(position, data, view, parent);
                break;
            case TYPE_PANEL:
                res = getPanelView(position, data, view, parent);
                break;
            case TYPE_LAST_READ_NOTIFY:
                res = getLastReadView(position, view, parent);
                break;
            case TYPE_CARD:
                res = getCardView(position, data, view, parent, isBeforeCard(position),
                        firstVisible, lastVisible);
                break;
        }

        // Every bound row has its reuse tag reset to FALSE. isReusedView reads the same tag id and
        // reports reuse only when that tag holds Boolean.TRUE.
        if (res != null && shouldTrackEvents()) {
            res.setTag(ResourcesId.inst().getId("id", "jrtt_item_reuse_tag"), Boolean.FALSE);
        }
        return res;
    }

    /**
     * Returns a row whose tag is a CardCell. It inflates a new one, or converts a recycled row's
     * other FeedItemViewHolder through reuseFrom. The cast on the recycled path relies on
     * getArticleView having dropped views whose tag is not a FeedItemViewHolder. A recycled
     * CardCell is left unchanged, and binding is left to the caller.
     */
    protected View getCommonItemView(int position, FeedItem data, View view, ViewGroup parent) {
        CardCell holder;
        View res = null;
        if (view == null) {
            res = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_feed_item"), parent, false);
            holder = new CardCell(appContext, networkMonitor, itemListener, diggBuryController,
                    sharePresenter, thumbLoader, coverLoader, iconLoader, sourceIconLoader, listMode,
                    timeFormatter, columnWidth, this.imageHeight, adWidth, pagerHeight, scrolling,
                    toastHelper);
            holder.setShareHelper(shareHelper);
            holder.bindViews(res);
            holder.setAdapter(this);
            view = res;
            view.setTag(holder);
        } else {
            FeedItemViewHolder fdvh = (FeedItemViewHolder) view.getTag();
            if (!(fdvh instanceof CardCell)) {
                holder = new CardCell(appContext, networkMonitor,
                        itemListener, diggBuryController, sharePresenter, thumbLoader, coverLoader,
                        iconLoader, sourceIconLoader, listMode, timeFormatter, columnWidth,
                        imageHeight, adWidth, pagerHeight, scrolling, toastHelper);
                holder.reuseFrom(fdvh);
                holder.setAdapter(this);
                view.setTag(holder);
                holder.setShareHelper(shareHelper);
            }
        }
        return view;
    }

    /**
     * Second dispatch over the cellTypes that getItemView grouped together. An unlisted type
     * returns the incoming view.
     */
    private View getFeedItemView(int pos, FeedItem data, View view, ViewGroup parent) {
        View res = view;
        FeedItem item = items.get(pos);
        switch (item.cellType) {
            case TYPE_ARTICLE:
                // An article with a positive adId and adType 3 goes to getAppAdView. Any other
                // adType, including 0, and any adId of 0 or less go to getArticleView. For
                // example, adId 42 with adType 3 takes the first path, and adId 42 with adType 0
                // takes the last.
                if (data.adId > 0 && data.adType != 0) {
                    if (data.adType == 3) {
                        res = getAppAdView(pos, data, view, parent);
                    } else {
                        res = getArticleView(pos, data, view, parent);
                    }
                } else {
                    res = getArticleView(pos, data, view, parent);
                }
                break;
            case 10:
                res = getAdView(pos, item, view, parent);
                break;
            case 1:
                res = getEmbedAdView(pos, item, view, parent);
                break;
            case 11:
                res = getLoginView(pos, item, view, parent);
                break;
            case 16:
                res = getAppAdView(pos, item, view, parent);
                break;
            case 30:
                res = getLbsAdView(pos, item, view, parent);
                break;
        }

        return res;
    }

    /**
     * The ad builders share one pattern. Drop a recycled row whose tag is not a
     * FeedItemViewHolder. Inflate jrtt_feed_item, or convert the holder. Note whether the row is
     * reused before binding. Then log show events and record an impression. This one binds lbsAd
     * data through an AdCardView.
     */
    private View getLbsAdView(int position, FeedItem data, View view, ViewGroup parent) {
        AdCardView holder;
        View res = null;
        if (view != null && !(view.getTag() instanceof FeedItemViewHolder)) {
            view = null;
        }

        if (view == null) {
            res = inflater.inflate(ResourcesId.inst()
                    .getId("layout", "jrtt_feed_item"), parent, false);
            holder = new AdCardView(appContext, networkMonitor, itemListener,
                    diggBuryController, iconLoader, placeholderLoader, sourceIconLoader, listMode,
                    timeFormatter, columnWidth, imageHeight, adWidth, pagerHeight, appadWidth,
                    scrolling);
            holder.bindViews(res);
            view = res;
            view.setTag(holder);
        } else {
            FeedItemViewHolder fdvh = (FeedItemViewHolder) view.getTag();
            if (!(fdvh instanceof AdCardView)) {
                holder = new AdCardView(appContext, networkMonitor, itemListener,
                        diggBuryController, iconLoader, placeholderLoader, sourceIconLoader, listMode,
                        timeFormatter, columnWidth, imageHeight, adWidth, pagerHeight, appadWidth,
                        scrolling);
                holder.reuseFrom(fdvh);
                view.setTag(holder);
            } else {
                holder = (AdCardView) fdvh;
            }
        }

        // Evaluated before bindItem, so the comparison sees holder.feedItem as it stood before
        // this bind. It counts as reused only when the same item returns on a row whose reuse tag
        // is TRUE.
        boolean reused = data == holder.feedItem && isReusedView(view);
        holder.bindItem(data, position);

        if (!shouldTrackEvents()) {
            return view;
        }

        // Because && binds tighter than ||, the event is skipped when the comment preference is
        // off and the row is reused, or whenever lbsAd is null. Otherwise the show event and
        // lbsAd's track URLs fire.
        if (!appConfig.isShowCommentEnabled() && reused || data.lbsAd == null) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ArticleListAdapter", "skip show event for lbsAd view: " + position);
            }
        } else {
            EventLogger.onEventWithExtras(appContext, "embeded_ad", "show", data.lbsAd.adId, 0,
                    null);
            AppUtil.sendTrackUrls(data.lbsAd.trackUrls,
                    appContext);
        }

        // The impression key is the lbsAd id, or empty when there is no lbsAd. The impression is
        // still initialised in that case.
        String adId = "";
        if (data.lbsAd != null) {
            adId = String.valueOf(data.lbsAd.adId);
        }
        // Impression type 2 is used for every ad row. It is recorded only while isActive holds,
        // which means resumed with the item listener reporting content.
        holder.initImpression(2, String.valueOf(data.adId), adId);
        if (isActive()) {
            recordImpression(holder);
        }
        return view;
    }

    /**
     * Binds an embedded ad held in adInfo through an ArticleAdViewHolder. The row's selected state
     * follows selectedPosition, which is -1 unless set elsewhere, so no row is selected by
     * default.
     */
    private View getEmbedAdView(int pos, FeedItem data, View view, ViewGroup parent) {
        ArticleAdViewHolder holder;
        if (view != null && !(view.getTag() instanceof FeedItemViewHolder)) {
            view = null;
        }

        View res = null;
        AdInfo ad = data.adInfo;
        if (view == null) {
            res = inflater.inflate(ResourcesId.inst()
                    .getId("layout", "jrtt_feed_item"), parent, false);
            holder = new ArticleAdViewHolder(appContext, networkMonitor, itemListener,
                    diggBuryController, thumbLoader, iconLoader, sourceIconLoader, listMode, timeFormatter,
                    columnWidth, imageHeight, adWidth, pagerHeight, scrolling);
            holder.bindViews(res);
            view = res;
            view.setTag(holder);
        } else {
            FeedItemViewHolder fdvh = (FeedItemViewHolder) view.getTag();
            if (!(fdvh instanceof ArticleAdViewHolder)) {
                holder = new ArticleAdViewHolder(appContext, networkMonitor, itemListener,
                        diggBuryController, thumbLoader, iconLoader, sourceIconLoader, listMode, timeFormatter,
                        columnWidth, imageHeight, adWidth, pagerHeight, scrolling);
                holder.reuseFrom(fdvh);
                view.setTag(holder);
            } else {
                holder = (ArticleAdViewHolder) fdvh;
            }
        }

        boolean reused = data == holder.feedItem && isReusedView(view);
        holder.bindItem(data, pos);
        holder.feedRoot.setSelected(pos == selectedPosition);

        if (!shouldTrackEvents()) {
            return view;
        }

        // Same skip rule as the other ad builders: comment preference off and reused row, or no
        // AdInfo at all.
        if (!appConfig.isShowCommentEnabled() && reused || ad == null) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ArticleListAdapter", "skip show event for ad view: " + pos);
            }
        } else {
            // The extras carry the ad's author string under log_extra only when that string is
            // non-empty. Otherwise obj stays null and the event is sent without extras. A JSON
            // failure is swallowed and leaves obj as it was.
            JSONObject obj = null;
            try {
                if (!StringUtils.isEmpty(ad.author)) {
                    obj = new JSONObject();
                    obj.put("log_extra", ad.author);
                }
            } catch (Exception e) {
            }
            AppUtil.sendTrackUrls(ad.imageUrls,
                    appContext);
            EventLogger.onEventWithExtras(appContext, "embeded_ad", "show",ad.timestamp, 0, obj);
        }

        // The impression key prefers coverUrl, then a positive timestamp, then empty. For example,
        // an empty coverUrl with timestamp 0 gives an empty key.
        String adId = "";
        if (ad != null) {
            if (!StringUtils.isEmpty(ad.coverUrl)) {
                adId = ad.coverUrl;
            } else if (ad.timestamp > 0) {
                adId = String.valueOf(ad.timestamp);
            }
        }
        holder.initImpression(2, String.valueOf(data.adId), adId);
        if (isActive()) {
            recordImpression(holder);
        }
        return view;
    }

    /**
     * Binds an app ad through an AppAdViewHolder, sized with appadWidth and using iconLoader and
     * placeholderLoader.
     */
    private View getAdView(int pos, FeedItem data, View view, ViewGroup parent) {
        AppAdViewHolder holder;
        if (view != null && !(view.getTag() instanceof FeedItemViewHolder)) {
            view = null;
        }

        View res = null;
        if (view == null) {
            res = inflater.inflate(ResourcesId.inst()
                    .getId("layout", "jrtt_feed_item"), parent, false);
            holder = new AppAdViewHolder(appContext, networkMonitor, itemListener,
                    diggBuryController, iconLoader, placeholderLoader, sourceIconLoader, listMode, timeFormatter, columnWidth,
                    imageHeight, adWidth, pagerHeight, appadWidth, scrolling);
            holder.bindViews(res);
            view = res;
            view.setTag(holder);
        } else {
            FeedItemViewHolder fdvh = (FeedItemViewHolder) view.getTag();
            if (!(fdvh instanceof AppAdViewHolder)) {
                holder = new AppAdViewHolder(appContext, networkMonitor, itemListener,
                        diggBuryController, iconLoader, placeholderLoader, sourceIconLoader, listMode, timeFormatter, columnWidth,
                        imageHeight, adWidth, pagerHeight, appadWidth, scrolling);
                holder.reuseFrom(fdvh);
                view.setTag(holder);
            } else {
                holder = (AppAdViewHolder) fdvh;
            }
        }

        boolean reused = data == holder.feedItem && isReusedView(view);
        holder.bindItem(data, pos);

        if (!shouldTrackEvents()) {
            return view;
        }

        if (!appConfig.isShowCommentEnabled() && reused || data.appAd == null) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ArticleListAdapter", "skip show event for ad view: " + pos);
            }
        } else {
            // A JSON failure sets obj to null, so the embeded_ad event below is still sent, just
            // without extras.
            JSONObject obj = null;
            try {
                if (!StringUtils.isEmpty(data.appAd.logExtra)) {
                    obj = new JSONObject();
                    obj.put("log_extra", data.appAd.logExtra);
                }
            } catch (Exception e) {
                obj = null;
            }

            // Three things fire in order: a feed_download_ad show event, the app ad's track URLs,
            // and an embeded_ad show event carrying the log_extra extras.
            EventLogger.onEvent(appContext, "feed_download_ad", "show", data.appAd.id, 0);
            if (data != null && data.appAd != null) {
                AppUtil.sendTrackUrls(data.appAd.trackUrls,
                        appContext);
            }
            EventLogger.onEventWithExtras(appContext, "embeded_ad", "show", data.appAd.id, 0, obj);
        }

        // The impression key prefers adKey, then a positive id, then empty.
        String adId = "";
        if (data.appAd != null) {
            if (!StringUtils.isEmpty(data.appAd.adKey)) {
                adId = data.appAd.adKey;
            } else if (data.appAd.id > 0) {
                adId = String.valueOf(data.appAd.id);
            }
        }
        holder.initImpression(2, String.valueOf(data.adId), adId);
        if (isActive()) {
            recordImpression(holder);
        }
        return view;
    }

    /**
     * Binds the callAd of an item through an EmbeddedAdViewHolder. It serves cellType 16 as well
     * as articles whose adType is 3.
     */
    private View getAppAdView(int pos, FeedItem data, View view, ViewGroup parent) {
        EmbeddedAdViewHolder holder;
        if (view != null && !(view.getTag() instanceof FeedItemViewHolder)) {
            view = null;
        }

        View res = null;
        if (view == null) {
            res = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_feed_item"), parent,
                    false);
            holder = new EmbeddedAdViewHolder(appContext, networkMonitor, itemListener,
                    diggBuryController, iconLoader, placeholderLoader, sourceIconLoader, listMode, timeFormatter, columnWidth,
                    imageHeight, adWidth, pagerHeight, appadWidth, scrolling);
            holder.bindViews(res);
            view = res;
            view.setTag(holder);
        } else {
            FeedItemViewHolder fdvh = (FeedItemViewHolder) view.getTag();
            if (!(fdvh instanceof EmbeddedAdViewHolder)) {
                holder = new EmbeddedAdViewHolder(appContext, networkMonitor, itemListener,
                        diggBuryController, iconLoader, placeholderLoader, sourceIconLoader, listMode, timeFormatter, columnWidth,
                        imageHeight, adWidth, pagerHeight, appadWidth, scrolling);
                holder.reuseFrom(fdvh);
                view.setTag(holder);
            } else {
                holder = (EmbeddedAdViewHolder) view.getTag();
            }
        }

        boolean reused = data == holder.feedItem && isReusedView(view);
        holder.bindItem(data, pos);

        if (!shouldTrackEvents()) {
            return view;
        }

        // When not skipped, dialPhone is also called with "show", besides the show event and the
        // track URLs.
        if (!appConfig.isShowCommentEnabled() && reused || data.callAd == null) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ArticleListAdapter", "skip show event for ad view: " + pos);
            }
        } else {
            EventLogger.onEvent(appContext, "embeded_ad", "show", data.callAd.id, 0);
            data.callAd.dialPhone(appContext, "show");
            AppUtil.sendTrackUrls(data.callAd.trackUrls,
                    appContext);
        }

        String adId = "";
        if (data.callAd != null) {
            adId = String.valueOf(data.callAd.id);
        }
        holder.initImpression(2, String.valueOf(data.adId), adId);
        if (isActive()) {
            recordImpression(holder);
        }
        return view;
    }

    /**
     * Binds a login card through an ImageCardView using coverLoader. No impression is recorded.
     * Only a feed_login_show event is logged, when the row is new or the comment preference is on.
     */
    private View getLoginView(final int position, final FeedItem data, View view, ViewGroup parent) {
        ImageCardView holder;
        if (view != null && !(view.getTag() instanceof FeedItemViewHolder)) {
            view = null;
        }

        View res = null;
        if (view == null) {
            res = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_feed_item"), parent,
                    false);
            holder = new ImageCardView(appContext, networkMonitor, itemListener,
                    diggBuryController, coverLoader, listMode,
                    timeFormatter, columnWidth, imageHeight, adWidth, pagerHeight, scrolling);
            holder.bindViews(res);
            view = res;
            view.setTag(holder);
        } else {
            FeedItemViewHolder fdvh = (FeedItemViewHolder) view.getTag();
            if (!(fdvh instanceof ImageCardView)) {
                holder = new ImageCardView(appContext, networkMonitor, itemListener,
                        diggBuryController, coverLoader, listMode,
                        timeFormatter, columnWidth, imageHeight, adWidth, pagerHeight, scrolling);
                holder.reuseFrom(fdvh);
                view.setTag(holder);
            } else {
                holder = (ImageCardView) fdvh;
            }
        }

        boolean reused = data == holder.feedItem && isReusedView(view);
        holder.bindItem(data, position);

        if (!shouldTrackEvents()) {
            return view;
        }

        Article2 login = data.groupItem;
        boolean showComment = appConfig.isShowCommentEnabled();

        if (!reused || showComment) {
            logLoginEvent(login, "feed_login_show");
        }

        return view;
    }

    /**
     * An empty event name does nothing. A logged-in account gets a _1 suffix, so feed_login_show
     * becomes feed_login_show_1. The article id of the login item is logged as the value.
     */
    private void logLoginEvent(Article2 login, String eventName) {
        if (StringUtils.isEmpty(eventName)) {
            return;
        }

        if (accountManager != null && accountManager.isLoggedIn()) {
            eventName = eventName + "_1";
        }

        EventLogger.onEvent(appContext, "login_register", eventName, login.articleId, 0);

    }

    /**
     * Recycles only rows already tagged with a LastReadView. A recycled row has its height reset
     * to WRAP_CONTENT before reuse. A new row gets the shared lastReadClickListener once, at
     * inflate time. The item is read from items by position, not passed in.
     */
    private View getLastReadView(int position, View view, ViewGroup parent) {
        LastReadView holder;
        if (view != null && view.getTag() instanceof LastReadView) {
            holder = (LastReadView) view.getTag();
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
            layoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
        } else {
            view = LayoutInflater.from(appContext)
                    .inflate(ResourcesId.inst().getId("layout", "jrtt_last_read_notify_layout"), parent, false);
            holder = new LastReadView();
            holder.bind(appContext, view);
            view.setTag(holder);
            view.setOnClickListener(lastReadClickListener);
        }

        FeedItem data = items.get(position);
        boolean reused = holder.feedItem == data && isReusedView(view);
        holder.update(data);

        if (!shouldTrackEvents()) {
            return view;
        }

        boolean showComment = appConfig.isShowCommentEnabled();
        // The show event is sent when the row is new or the comment preference is on. The __all__
        // category logs under new_tab; every other category logs under category.
        if (!reused || showComment) {
            if ("__all__".equals(category)) {
                EventLogger.onEventSimple(appContext, "new_tab", "last_read_show");
            } else {
                EventLogger.onEventSimple(appContext, "category", "last_read_show");
            }
        }
        return view;
    }

    /**
     * Unlike the feed builders, it keeps a recycled row only when the row's tag is already a
     * WebPanelViewHolder. Any other tag leads to a fresh inflate of jrtt_list_panel_item.
     */
    private View getPanelView(final int position, FeedItem data, View view, ViewGroup parent) {
        WebPanelViewHolder holder;
        if (view != null && !(view.getTag() instanceof WebPanelViewHolder)) {
            view = null;
        }
        View res = null;

        if (view == null) {
            res = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_list_panel_item"),
                    parent, false);
            holder = new WebPanelViewHolder(appContext);
            holder.bindView(res);
            view = res;
            view.setTag(holder);
            // refreshPanel runs only on a fresh inflate; bindPanel below runs on every bind.
            holder.refreshPanel(data);
        } else {
            holder = (WebPanelViewHolder) view.getTag();
        }

        holder.bindPanel(data, position);

        if (!shouldTrackEvents()) {
            return view;
        }

        Panel panel = data.templateCell;
        // A fetch thread starts on every bind of a pinned panel or one whose refresh is due,
        // including rebinds of the same row. Its handler is this adapter's WeakHandler, so results
        // arrive in handleMsg.
        if (panel != null && (panel.pinned || panel.isRefreshDue())) {
            new PanelFetchThread(appContext, data, handler, panel.pinned).start();
        }

        boolean showComment = appConfig.isShowCommentEnabled();
        boolean reused = holder.panelData == data && isReusedView(view);
        if (!showComment && reused || data.templateCell == null) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ArticleListAdapter", "skip show event for panel view: " + position);
            }
        } else {
            // showEventKey is built by setCategory, for example show_headline for __all__. The
            // panel id is the event value.
            EventLogger.onEvent(appContext, "widget", showEventKey, data.templateCell.panelId,
                    0);
        }
        return view;
    }

    /**
     * Binds an article row through getCommonItemView. It then logs ad and comment show events,
     * records the impression, stamps the first impression time, and starts content and web
     * preloading.
     */
    private View getArticleView(int position, FeedItem data, View view, ViewGroup parent) {
        CardCell holder;
        if (view != null && !(view.getTag() instanceof FeedItemViewHolder)) {
            view = null;
        }

        view = getCommonItemView(position, data, view, parent);

        holder = (CardCell) view.getTag();
        boolean reused = holder.feedItem == data && isReusedView(view);
        holder.bindItem(data, position);
        holder.feedRoot.setSelected(position == selectedPosition);
        // The delete control is shown only while showDividers is true.
        holder.delete.setVisibility(showDividers ? View.VISIBLE : View.GONE);

        Article article = data.article;

        boolean showComment = appConfig.isShowCommentEnabled();
        // This branch only logs. The event checks below test reused and showComment again on their
        // own.
        if (reused && !showComment) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ArticleListAdapter", "skip show event for item view: " + position);
            }

        }

        if (!shouldTrackEvents()) {
            return view;
        }

        // For an ad article that is new or has the comment preference on, three reports go out: an
        // embeded_ad show event with log_extra, an AdEventThread show report, and the item's track
        // URLs. A JSON failure drops the extras to null rather than skipping the event.
        if ((data.adId > 0) && (!reused || showComment)) {
            JSONObject obj = new JSONObject();
            try {
                if (!StringUtils.isEmpty(data.logExtra)) {
                    obj.put("log_extra", data.logExtra);
                }
            } catch (Exception e) {
                obj = null;
            }
            EventLogger.onEventWithExtras(appContext,"embeded_ad", "show", data.adId, 0, obj);
            new AdEventThread(appContext, data.adId, data.article, null,
                    "show").start();
            AppUtil.sendTrackUrls(data.trackUrls, appContext);
        }

        // Comment show events use headline_comment_show for __all__, are skipped for __favor__,
        // __pgc__ and __search__, and use the category plus _comment_show otherwise.
        // category.equals throws on a null category, so setCategory must run before such rows
        // bind.
        if (article.mComment != null && (!reused || showComment)) {
            long commentId = article.mComment != null ? article.mComment.id : 0;
            if (category.equals("__all__")) {
                EventLogger.onEvent(appContext, "click_list_comment",
                        "headline_comment_show", data.adId, commentId);
            } else if (!category.equals("__favor__") && !category.equals("__pgc__")
                    && !category.equals("__search__")) {
                EventLogger.onEvent(appContext, "click_list_comment", category + "_comment_show",
                        data.adId, commentId);
            }

        }

        String adId = "";
        if (data.adId > 0) {
            adId = String.valueOf(data.adId);
        }
        // Impression type 1 is keyed by the article's item key. It also carries group id, ad id,
        // and item_id and aggr_type as extra key/value pairs.
        holder.initImpression(1, article.getItemKey(), String.valueOf(article.mGroupId), adId,
                "item_id", article.mItemId, "aggr_type", article.mAggrType);
        if (isActive()) {
            recordImpression(holder);
        }

        // The first impression time is stored once and written to ArticleStatsStore. Later binds
        // of the same article only log the existing timestamp.
        if (article.mImpressionTimestamp <= 0) {
            article.setImpressionTimestamp(System.currentTimeMillis());
            ArticleStatsStore statsStore = ArticleStatsStore.getInstance(appContext);
            if (statsStore != null) {
                statsStore.updateArticle(article);
            }
        } else {
            if (Logger.isDebugEnabled()) {
                Logger.verbose("ArticleListAdapter",
                        "has impression : gid = " + article.mGroupId + ", title = " + article.mTitle + ", ts = " + article.mImpressionTimestamp);
            }
        }

        // Content preload for this single article runs only when the article needs it, the network
        // is available and the loader still exists, which means onDestroy has not run.
        if (article.needPreloadContent() && networkMonitor.isAvailable()
                && contentPreloader != null) {
            contentPreloader.loadData(article.getItemKey(), article, null, null);
        }

        // Web preloading covers non-ad articles only: adId of 0 or less.
        if (preloadHelper != null && data.adId <= 0) {
            preloadHelper.preloadArticle(article);
        }
        return view;
    }

    /**
     * True only when the view carries Boolean.TRUE under the jrtt_item_reuse_tag id. A null view
     * or any other value counts as not reused.
     */
    private static boolean isReusedView(View view) {
        return view != null
                && view.getTag(ResourcesId.inst().getId("id", "jrtt_item_reuse_tag")) == Boolean.TRUE;
    }

    /**
     * Reloads the comment preference before the base refresh, so rows rebuilt by that refresh see
     * the current value.
     */
    @Override
    public void notifyDataSetChanged() {
        refreshCount = appConfig.getListCommentPref();
        super.notifyDataSetChanged();
    }

    @Override
    protected int getDataCount() {
        return items.size();
    }

    /**
     * Returns null for any position outside 0 to size minus 1, rather than throwing.
     */
    @Override
    public Object getDataItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    /**
     * Same bounds rule as getDataItem: null outside the list.
     */
    public Object getItemAt(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    /**
     * Acts only on a change of state. Starting to scroll just sets the shared flag. Stopping also
     * walks the visible children of the list held by mListViewRef and reloads deferred images. A
     * missing or collected list view ends the call after the flag is set.
     */
    public void setScrolling(boolean backScrolling) {
        if (scrolling.get() == backScrolling) {
            return;
        }

        scrolling.set(backScrolling);
        if (backScrolling) {
            return;
        }

        ListView listView = (mListViewRef != null) ? mListViewRef.get() : null;
        if (listView == null) {
            return;
        }

        final int count = listView.getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = listView.getChildAt(i);
            Object tag = child.getTag();
            if (tag instanceof ScrollAwareHolder) {
                ScrollAwareHolder holder = (ScrollAwareHolder) tag;
                if (holder.hasPendingImages()) {
                    holder.reloadImages();
                    holder.setPendingImages(false);
                }
            }
        }
    }

    /**
     * Must stay above every value getDataViewType returns; the highest returned is 5, for the
     * last-read marker.
     */
    @Override
    protected int getDataViewTypeCount() {
        return 9;
    }

    /**
     * Groups cellTypes into recycling pools. Pool 0 takes ad articles whose adType is neither 0
     * nor 3, plus unknown types. Pool 1 takes other articles and the listed ad and login types.
     * Pools 2, 3 and 4 take essays, cards and panels, and 5 takes the last-read marker. Rows
     * sharing a pool get each other's views, which is why every builder checks or converts the
     * recycled tag.
     */
    @Override
    protected int getDataViewType(int position) {
        FeedItem data = items.get(position);
        switch (data.cellType) {
            case TYPE_ARTICLE:
                if (data.adId > 0 && data.adType != 0) {
                    if (data.adType == 3) {
                        return 1;
                    }
                    return 0;
                }
                return 1;
            case 10:
            case 16:
            case 30:
            case 1:
            case 11:
                return 1;
            case TYPE_ESSAY:
                return 2;
            case TYPE_CARD:
                return 3;
            case TYPE_PANEL:
                return 4;
            case TYPE_LAST_READ_NOTIFY:
                return VIEW_TYPE_LAST_READ_NOTIFY;
            default:
                return 0;
        }
    }

    /**
     * Every data row is enabled, so the list treats all of them as clickable and selectable.
     */
    @Override
    protected boolean isDataItemEnabled(int position) {
        return true;
    }

    /**
     * Chooses the ActionPanel layout when listMode is 2 or viewMode is valid for ImageItemHolder,
     * and EssayViewHolder otherwise. Each branch recycles only views already tagged with its own
     * holder class. Changing listMode or viewMode between binds therefore forces fresh inflates.
     */
    private View getEssayView(int position, FeedItem data, View view, ViewGroup parent) {
        ImageItemHolder holder;
        if (listMode == 2 || ImageItemHolder.isValidMode(viewMode)) {
            ActionPanel panelHolder;
            if (view != null && !(view.getTag() instanceof ActionPanel)) {
                view = null;
            }

            View res = null;
            if (view == null) {
                res = inflater.inflate(ResourcesId.inst()
                        .getId("layout", "jrtt_list_essay_item"), parent, false);
                panelHolder = new ActionPanel(appContext, networkMonitor, itemListener,
                        imageInfoRequester, actionCallback, coverLoader, thumbLoader,
                        listMode, category, viewMode, pagerHeight);
                panelHolder.bindViews(res);
                view = res;
                view.setTag(panelHolder);
            } else {
                panelHolder = (ActionPanel) view.getTag();
            }

            panelHolder.bindData(data, position);
            ViewUtils.setViewVisibility(panelHolder.divider, showDividers ? View.VISIBLE : View.GONE);
            holder = panelHolder;
        } else {
            EssayViewHolder essayHolder;
            if (view != null && !(view.getTag() instanceof EssayViewHolder)) {
                view = null;
            }

            View res = null;
            if (view == null) {
                res = inflater.inflate(ResourcesId.inst()
                        .getId("layout", "jrtt_feed_essay_item"), parent, false);
                essayHolder = new EssayViewHolder(appContext, networkMonitor, itemListener,
                        imageInfoRequester, actionCallback,
                        coverLoader, thumbLoader, listMode, category, viewMode,
                        pagerHeight);
                essayHolder.bindViews(res);
                view = res;
                view.setTag(essayHolder);
            } else {
                essayHolder = (EssayViewHolder) view.getTag();
            }

            essayHolder.bind(data, position);
            holder = essayHolder;
        }

        // Selection is applied in both branches. The impression, type 1 keyed by the essay's group
        // id, is initialised only when the item carries a FeedArticle.
        holder.rootView.setSelected(position == selectedPosition);
        final FeedArticle essay = data.feedArticle;
        if (essay != null) {
            String adId = "";
            if (data.adId > 0) {
                adId = String.valueOf(data.adId);
            }
            holder.initImpression(1, String.valueOf(essay.mGroupId), adId);

            if (isActive()) {
                recordImpression(holder);
            }
        }

        return view;
    }

    /**
     * A recycled view is kept only when its tag is a CardViewHolder. New holders get the shared
     * pool, the handler, the scrolling flag and all loaders and sizes. Night mode and category are
     * reapplied on every bind, so a change to either reaches recycled cards.
     */
    private View getCardView(int pos, FeedItem data, View convertView, ViewGroup parent,
                             boolean isEndOfCard, boolean firstVisible, boolean lastVisible) {
        boolean nightMode = appConfig.isNightMode();
        CardViewHolder holder;
        if (convertView == null
                || !(convertView.getTag() instanceof CardViewHolder)) {
            convertView = inflater.inflate(ResourcesId.inst()
                    .getId("layout", "jrtt_feed_card_layout"), parent, false);
            if (cardPool == null) {
                cardPool = new CardViewPool<>(6);
            }
            CardViewHolder cardViewHolder = new CardViewHolder(appContext,
                    parent, category, cardPool, handler, scrolling);
            cardViewHolder.setCallbacks(avatarLoader, toastHelper);
            cardViewHolder.setCellConfig(networkMonitor, itemListener,
                    diggBuryController,
                    thumbLoader, coverLoader, iconLoader, sourceIconLoader,
                    listMode, timeFormatter,
                    columnWidth, imageHeight, adWidth, pagerHeight);
            cardViewHolder.bindViews(convertView);
            holder = cardViewHolder;

            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }

        holder.setNightMode(nightMode);
        // Compared before bindCellRef, so the holder's cellRef is still the value it had before
        // this bind.
        boolean reused = holder.cellRef == data && isReusedView(convertView);

        holder.category = category;
        holder.bindCellRef(data, pos, isEndOfCard, firstVisible, lastVisible);

        if (!shouldTrackEvents()) {
            return convertView;
        }

        boolean showComment = appConfig.isShowCommentEnabled();
        if (showComment || !reused) {
            // card_show fires only while the static BaseCardCell.sEnabled is false. The flag is
            // cleared after every card bind below, so a true value suppresses the event for one
            // bind only.
            if (!BaseCardCell.sEnabled) {
                JSONObject obj = new JSONObject();
                try {
                    if (data != null) {
                        obj.put("card_id", data.getCardId());
                    }
                    obj.put("category_id", category);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventLogger.onEventWithExtras(appContext, "card", "card_show", 0, 0, obj);
            }

            // Only the first card ad is reported. Long.valueOf on a non-numeric id throws, and the
            // catch then skips just that event.
            boolean hasExtras = data.cardAds != null && data.cardAds.size() > 0;
            if (hasExtras) {
                try {
                    long adId = Long.valueOf(data.cardAds.get(0).adId);
                    EventLogger.onEventWithExtras(appContext, "embeded_ad", "show", adId, 0, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            if (Logger.isDebugEnabled()) {
                Logger.debug("ArticleListAdapter", "skip show event for card view: " + pos);
            }
        }
        BaseCardCell.sEnabled = false;
        String adId = "";
        // Impression type 17, the same value as TYPE_CARD, keyed by the item's cellId with an
        // empty ad id.
        holder.initImpression(17, String.valueOf(data.cellId), adId);

        if (isActive()) {
            recordImpression(holder);
        }

        return convertView;
    }

    /**
     * Looks up the four section views once and keeps them in a SectionHolder tag, so
     * bindSectionView does no view lookups.
     */
    @Override
    protected View createSectionView(Context context, ViewGroup parent) {
        View view = inflater.inflate(ResourcesId.inst()
                .getId("layout", "jrtt_list_item_section"), parent, false);
        SectionHolder holder = new SectionHolder();
        holder.background = view.findViewById(ResourcesId.inst()
                .getId("id", "jrtt_section_bg"));
        holder.titleView = (TextView) view.findViewById(ResourcesId.inst()
                .getId("id", "jrtt_section_text"));
        holder.dayView = (TextView) view.findViewById(ResourcesId.inst()
                .getId("id", "jrtt_section_day"));
        holder.dividerView = view.findViewById(ResourcesId.inst()
                .getId("id", "jrtt_section_divider"));
        view.setTag(holder);
        return view;
    }

    /**
     * Builds the title as year.MM.dd with zero-padded month and day, for example a 5th of March
     * gives Y.03.05. An ideographic space and the weekday name follow when the array has an entry
     * for that day. The shared calendar is moved to the section time first.
     */
    @Override
    protected void bindSectionView(boolean nightMode, int position, View view, Long sectionData) {
        SectionHolder holder = (SectionHolder) view.getTag();

        long ts = sectionData * 1000;
        calendar.setTimeInMillis(ts);

        StringBuilder sb = new StringBuilder();
        int v = calendar.get(Calendar.YEAR);
        sb.append(v).append(".");
        v = calendar.get(Calendar.MONTH) + 1;
        if (v < 10) {
            sb.append("0");
        }
        sb.append(v).append(".");
        v = calendar.get(Calendar.DAY_OF_MONTH);
        if (v < 10) {
            sb.append("0");
        }
        sb.append(v);

        int dow = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if ((weekdayNames != null) && (dow >= 0) && (dow < weekdayNames.length)) {
            sb.append("　");
            sb.append(weekdayNames[dow]);
        }

        // The text is set only when it differs, which avoids a relayout on every rebind.
        if (!sb.toString().equals(holder.titleView.getText())) {
            holder.titleView.setText(sb.toString());
        }

        // Read before the calendar is moved to "now" below.
        int sectionYear = calendar.get(Calendar.YEAR);
        int sectionDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int year = 0;
        int dayOfYear = 0;

        long now = System.currentTimeMillis();
        long delta = now - ts;
        int ds = 0;
        // 86400000 ms is one day. A label is considered only for sections from under one day ahead
        // to under three days old. Past two days, the section's calendar day is compared with now
        // minus 48 h. Otherwise it is compared with today, then with now minus 24 h. For example,
        // a 50 h old section matches the date 48 h ago, and a 10 h old one dated before midnight
        // matches yesterday.
        if (delta < 259200000 && delta > -86400000) {
            if (delta > 172800000) {
                calendar.setTimeInMillis(now - 172800000);
                year = calendar.get(Calendar.YEAR);
                dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

                if ((sectionYear == year) && (sectionDayOfYear == dayOfYear)) {
                    ds = ResourcesId.inst().getId("string", "jrtt_day_before");
                }
            } else {
                calendar.setTimeInMillis(now);
                year = calendar.get(Calendar.YEAR);
                dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                if ((sectionYear == year) && (sectionDayOfYear == dayOfYear)) {
                    ds = ResourcesId.inst().getId("string", "jrtt_day_today");
                } else {
                    calendar.setTimeInMillis(now - 86400000);
                    year = calendar.get(Calendar.YEAR);
                    dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                    if ((sectionYear == year) && (sectionDayOfYear == dayOfYear)) {
                        ds = ResourcesId.inst().getId("string", "jrtt_day_yesterday");
                    }
                }
            }
        }
        // A zero id means no label matched, and the day text is cleared.
        if (ds > 0) {
            holder.dayView.setText(ds);
        } else {
            holder.dayView.setText("");
        }

        // The theme is applied only when the mode differs from the one cached in the holder. A new
        // holder starts at false, so the first bind in day mode keeps the layout's own colors.
        if (holder.nightMode != appConfig.isNightMode()) {
            holder.nightMode = appConfig.isNightMode();
            applyTheme(appConfig.isNightMode(), holder);
        }
    }

    /**
     * Called from lastReadClickListener after the last-read state is cleared and before the
     * refresh events are logged.
     */
    public void setOnLastReadClickListener(View.OnClickListener listener) {
        externalClickListener = listener;
    }

    /**
     * Also rebuilds showEventKey and points shareHelper at the category. getCommentController
     * caches its controller on first use, so a later category change does not affect the
     * controller.
     */
    public void setCategory(String category) {
        this.category = category;
        showEventKey = appendCategorySuffix("show");
        if (shareHelper != null) {
            shareHelper.setSource(this.category);
        }
    }

    /**
     * Read only while binding essay rows, so rows already on screen keep their layout until they
     * rebind.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Copies the given list into the backing list, then scans for the first last-read marker. When
     * none is found, pos ends at items.size(). The refresh at the end also reloads refreshCount.
     */
    public void setItems(List<FeedItem> newItems) {
        items.clear();
        items.addAll(newItems);
        int pos = -1;
        for (pos = 0; pos < items.size(); pos++) {
            FeedItem data = items.get(pos);
            if (data.cellType == TYPE_LAST_READ_NOTIFY) {
                lastReadNotifyItem = data;
                break;
            }
        }

        if (lastReadNotifyItem != null && pos > 1) {
            itemBeforeLastRead = items.get(pos - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * The maximum setting is used on Wi-Fi, the normal setting for image preference 0, and the
     * minimum setting for preference 2.
     */
    private void loadPreloadCounts() {
        preloadCountWifi = appConfig.getPreloadCountMax();
        preloadCountMobile = appConfig.getPreloadCountNormal();
        preloadCountSlow = appConfig.getPreloadCountMin();
    }

    /**
     * Maps a list position to an item index and queues one batch of articles that still need
     * content. It returns true only when at least one request is queued. Destroyed state, a
     * missing loader or monitor, no network, a position outside the list, or a count of 0 all
     * return false.
     */
    public boolean preloadContent(int start) {
        if (destroyed || contentPreloader == null) {
            return false;
        }

        start = getItemPosition(start);
        if (start < 0 || start >= items.size()) {
            return false;
        }

        if (networkMonitor == null) {
            return false;
        }

        BaseNetworkUtils.NetworkType nt = networkMonitor.getNetworkType();
        if (nt == null || nt == BaseNetworkUtils.NetworkType.NONE) {
            return false;
        }

        // On Wi-Fi, the maximum count applies. Off Wi-Fi, preference 0 gives the normal count,
        // preference 2 the minimum, and any other preference keeps the maximum.
        int preloadCount = preloadCountWifi;
        if (nt != BaseNetworkUtils.NetworkType.WIFI) {
            int pref = appConfig.getLoadImagePref();
            if (pref == 0) {
                preloadCount = preloadCountMobile;
            } else if (pref == 2) {
                preloadCount = preloadCountSlow;
            }
        }

        if (preloadCount <= 0) {
            return false;
        }

        // For example, start 5 with a count of 3 in a 7-item list gives end 7, so only indices 5
        // and 6 are checked. Non-article items and those not needing content are skipped without
        // extending the range.
        int end = Math.min(items.size(), start + preloadCount);
        List loadParams = new ArrayList<>();
        LoaderRequest p;

        for (int index = start; index < end; index++) {
            FeedItem data = items.get(index);
            if (data == null || data.cellType != TYPE_ARTICLE || data.article == null) {
                continue;
            }

            Article article = data.article;
            if (!article.needPreloadContent()) {
                continue;
            }

            p = new LoaderRequest(article.getItemKey(), article, null, null);
            loadParams.add(p);
        }

        if (!loadParams.isEmpty()) {
            contentPreloader.loadBatch(loadParams);
            return true;
        }

        return false;
    }

    /**
     * Walks the items in order and starts a section each time the publish day, as year plus day of
     * year from publishTime in seconds, differs from the previous item's. Only consecutive runs
     * are grouped, so a day that reappears later gets a second section. Does nothing unless
     * setSectionEnabled(true) was called.
     */
    @Override
    protected void generateSections() {
        if (!sectionEnabled) {
            return;
        }

        if (items == null || items.size() == 0) {
            return;
        }

        long start = System.currentTimeMillis();

        int lastYear = 0;
        int lastDOY = 0;
        int count = -1;
        long firstTS = -1;
        Calendar cal = Calendar.getInstance();

        int index = 0;
        long ts;
        for (FeedItem data : items) {
            ts = data.publishTime;
            cal.setTimeInMillis(ts * 1000);
            int year = cal.get(Calendar.YEAR);
            int doy = cal.get(Calendar.DAY_OF_YEAR);
            if ((lastYear != year) || (lastDOY != doy)) {
                lastYear = year;
                lastDOY = doy;

                // count holds the start index of the run that just ended, so index minus count is
                // its length. For days A, A, B, index 2 adds (2, time of A), and the call after
                // the loop adds (1, time of B).
                if (count >= 0) {
                    addSection(index - count, firstTS);
                }

                count = index;
                firstTS = ts;
            }

            index++;
        }

        if (count >= 0) {
            addSection(index - count, firstTS);
        }

        long end = System.currentTimeMillis();
        Logger.verbose("ArticleListAdapter", "gen section " + items.size() + " in " + (end - start) + " ms");
    }

    /**
     * Cancels any animation registered for the row. It then pauses a web panel, or releases any
     * other holder that implements Recyclable. WebPanelViewHolder is checked first, so a panel
     * holder is only paused, never released here.
     */
    @Override
    public void onMovedToScrapHeap(View view) {
        super.onMovedToScrapHeap(view);

        Animator anim = animators.get(view);
        if (anim != null) {
            anim.cancel();
        }

        Object tag = view.getTag();
        if (tag instanceof WebPanelViewHolder) {
            WebPanelViewHolder holder = (WebPanelViewHolder) tag;
            if (holder != null) {
                holder.onPause();
            }
        } else if (tag instanceof Recyclable) {
            Recyclable recyclable = (Recyclable) tag;
            recyclable.release();
        }
    }

    /**
     * Each color and drawable id is resolved for the given mode through NightModeManager before it
     * is applied. The day and title texts share one color.
     */
    private void applyTheme(boolean nightMode, SectionHolder sectionHolder) {
        Resources res = appContext.getResources();

        ViewUtils.setViewBackground(
                sectionHolder.background,
                NightModeManager.resolveColor(
                        ResourcesId.inst().getId("drawable", "jrtt_bg_date"), nightMode));
        sectionHolder.dividerView.setBackgroundColor(res
                .getColor(NightModeManager.resolveColor(
                        ResourcesId.inst().getId("color", "jrtt_divider"), nightMode)));
        sectionHolder.dayView.setTextColor(res.getColor(NightModeManager.resolveColor(
                ResourcesId.inst().getId("color", "jrtt_list_section_text_color"), nightMode)));
        sectionHolder.titleView.setTextColor(res.getColor(NightModeManager.resolveColor(
                ResourcesId.inst().getId("color", "jrtt_list_section_text_color"), nightMode)));

    }

    /**
     * Reloads preload counts, marks the adapter resumed so impressions count again, and resumes
     * the loaders. It then reapplies the load policy for the current network, reloads visible
     * items when there are any, and resumes visible web panels.
     */
    public void onResume() {
        loadPreloadCounts();
        resumed = true;

        if (contentPreloader != null) {
            contentPreloader.resume();
        }

        if (thumbLoader != null) {
            thumbLoader.resume();
        }

        if (coverLoader != null) {
            coverLoader.resume();
        }

        if (iconLoader != null) {
            iconLoader.resume();
        }

        if (avatarLoader != null) {
            avatarLoader.onResume();
        }

        if (placeholderLoader != null) {
            placeholderLoader.onResume();
        }

        updateLoadPolicy();

        if (!items.isEmpty()) {
            loadVisibleItems();
        }

        dispatchPanelEvent(0);
    }

    /**
     * Clearing resumed makes isActive and shouldRecordImpression return false until onResume, so
     * rows bound meanwhile record no impressions.
     */
    public void onPause() {
        stopLoading();
        resumed = false;
        dispatchPanelEvent(1);
    }

    /**
     * Empty: detaching leaves the loaders and state untouched.
     */
    public void onDetach() {
    }

    /**
     * Pauses the image loaders only. contentPreloader and the resumed flag are left alone, and
     * onResume resumes them again.
     */
    public void pauseImageLoading() {
        if (thumbLoader != null) {
            thumbLoader.pause();
        }
        if (coverLoader != null) {
            coverLoader.pause();
        }
        if (iconLoader != null) {
            iconLoader.pause();
        }
        if (placeholderLoader != null) {
            placeholderLoader.onPause();
        }
        if (avatarLoader != null) {
            avatarLoader.onPause();
        }
    }

    /**
     * Stops loading only. resumed and the web panels keep their state, unlike in onPause.
     */
    public void onNotPrimary() {
        stopLoading();
    }

    /**
     * Stops every loader and then sets most loader fields to null. The null checks in onResume,
     * pauseImageLoading, updateLoadPolicy and the preload paths tolerate calls made after this.
     * The destroyed flag makes preloadContent refuse further work.
     */
    public void onDestroy() {
        destroyed = true;

        if (bitmapRecycler != null) {
            bitmapRecycler.clear();
        }

        if (contentPreloader != null) {
            contentPreloader.stop();
        }

        if (thumbLoader != null) {
            thumbLoader.stop();
        }
        if (coverLoader != null) {
            coverLoader.stop();
        }
        if (iconLoader != null) {
            iconLoader.stop();
        }
        if (placeholderLoader != null) {
            placeholderLoader.onStop();
        }
        if (sourceIconLoader != null) {
            sourceIconLoader.onStop();
        }
        if (avatarLoader != null) {
            avatarLoader.onStop();
        }

        contentPreloader = null;
        thumbLoader = null;
        coverLoader = null;
        iconLoader = null;
        placeholderLoader = null;
        avatarLoader = null;

        if (toastHelper != null) {
            toastHelper.cancel();
        }

        dispatchPanelEvent(2);
    }

    /**
     * Returns the window position of the pop icon in the first visible row whose digg layout is
     * hidden and whose info or right info layout is visible, writing x and y into location. It
     * returns false for a null list, a null or short array, or no such row.
     */
    public boolean getVisibleAdLocation(ViewGroup lstView, int[] location) {
        if (lstView == null || location == null || location.length < 2) {
            return false;
        }
        int childCount = lstView.getChildCount();
        View v;
        Object tag;
        FeedItemViewHolder holder;
        for (int i = 0; i < childCount; i++) {
            v = lstView.getChildAt(i);
            tag = v.getTag();
            if (!(tag instanceof FeedItemViewHolder)) {
                continue;
            }
            holder = (FeedItemViewHolder) tag;

            if (holder.diggInfoLayout != null && holder.diggInfoLayout.getVisibility() == View.VISIBLE) {
                continue;
            } else if (holder.infoLayout != null && holder.infoLayout.getVisibility() == View.VISIBLE) {
                holder.popIcon.getLocationInWindow(location);
                return true;
            } else if (holder.rightInfoLayout != null && holder.rightInfoLayout.getVisibility() == View.VISIBLE) {
                holder.rightPopIcon.getLocationInWindow(location);
                return true;
            }
        }
        return false;
    }

    /**
     * Ignored once the owning activity's view is no longer valid. Social and invite failures show
     * a toast under anchorView and always refresh the list. A FeedItem with a panel under
     * DATA_FETCH_MSG rebinds the matching visible panel.
     */
    public void handleMsg(Message msg) {
        if (lifecycleOwner == null || !lifecycleOwner.isViewValid()) {
            return;
        }

        int what = msg.what;

        if (msg.obj instanceof SocialActionResult) {
            if (what != 1005) {
                // An arg1 of 105 also makes the account handle a logout before the failure toast.
                if (msg.arg1 == 105) {
                    SpipeData.getInstance().handleLogoutSuccess();
                }
                if (anchorView != null) {
                    toastHelper.showViewText(anchorView, 0,
                            appContext.getString(ResourcesId.inst()
                                    .getId("string",
                                            "jrtt_social_toast_fail_action")));
                }
            }

            notifyDataSetChanged();
            return;
        }
        if (msg.obj instanceof InviteResult) {
            if (what != 1005) {
                if (anchorView != null) {
                    toastHelper.showViewText(anchorView, 0,
                            appContext.getString(ResourcesId.inst()
                                    .getId("string",
                                            "jrtt_social_toast_fail_invite")));
                }
            }

            notifyDataSetChanged();

            return;
        }
        if (msg.obj instanceof FeedItem) {
            FeedItem data = (FeedItem) msg.obj;
            if (data.hasPanel() && what == DATA_FETCH_MSG) {
                refreshWidgetState(data.templateCell);
            }
        }
    }

    /**
     * Position and holder are ignored. Recording depends only on the resumed flag and isActive.
     */
    @Override
    public boolean shouldRecordImpression(int position, BaseCommentHolder holder) {
        if (!resumed) {
            return false;
        }
        return isActive();
    }

    /**
     * False while paused. When resumed, active follows whether the item listener reports content,
     * or is simply true when there is no listener.
     */
    @Override
    public boolean isActive() {
        if (!resumed) {
            return false;
        }

        if (itemListener != null) {
            return itemListener.hasContent();
        }
        return true;
    }

    @Override
    public CommentController getCommentController() {
        // Created once, for the category current at the first call, and reused afterwards.
        if (mCommentController == null) {
            mCommentController = CommentManager.getInstance().getController(1,
                    category);
        }
        return mCommentController;
    }

    /**
     * Read by generateSections, which does nothing while this is false.
     */
    public void setSectionEnabled(boolean enabled) {
        sectionEnabled = enabled;
    }

    /**
     * Runs on the loader's background thread. It first looks for stored details with a non-empty
     * title, then falls back to fetching them by group id, item id and aggregation type. Any
     * Throwable is logged and gives false unless a titled entry was already found.
     */
    boolean hasArticleContent(Article article) {
        if (article == null) {
            return false;
        }

        ArticleCell articleEntry = null;
        try {
            ArticleStatsStore statsStore = ArticleStatsStore.getInstance(appContext);
            if (statsStore != null) {
                articleEntry = statsStore.getArticleDetail(article, false);
            }

            if (articleEntry != null && !StringUtils.isEmpty(articleEntry.title)) {
                return true;
            }

            articleEntry = ArticleQueryThread.fetchArticleDetail(statsStore, article.mGroupId,
                    article.mItemId,
                    article.mAggrType, false, null);
        } catch (Throwable e) {
            Logger.warn("ArticleListAdapter", "get article detail exception: " + e);
        }

        return articleEntry != null && !StringUtils.isEmpty(articleEntry.title);
    }

    /**
     * Only ever sets mContentLoaded to true. A false result leaves an earlier true in place.
     */
    void setContentLoaded(Article article, boolean result) {
        if (result && article != null) {
            article.mContentLoaded = true;
        }
    }

    /**
     * Rebinds the first visible panel row whose panel is valid and has the same panelId as the
     * fetched one, at its current position, and then stops. An invalid panel, or a missing list
     * view, does nothing.
     */
    private void refreshWidgetState(Panel panel) {
        if (panel == null || !panel.isValid()) {
            return;
        }

        final ListView listView = getListView();
        if (listView == null) {
            return;
        }

        int count = listView.getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = listView.getChildAt(i);
            if (child == null) {
                continue;
            }

            Object tag = child.getTag();
            if (!(tag instanceof WebPanelViewHolder)) {
                continue;
            }

            WebPanelViewHolder holder = (WebPanelViewHolder) tag;
            FeedItem data = holder.panelData;
            if (data == null || !data.hasPanel()) {
                continue;
            }

            Panel panel2 = data.templateCell;
            if (panel2 != null && panel2.isValid() && panel2.panelId == panel.panelId) {
                holder.bindPanel(data, holder.position);
                return;
            }
        }
    }

    /**
     * __all__ gets _headline, any other non-empty category gets an underscore and its name, and a
     * null or empty category adds nothing. For example, show with category abc becomes show_abc.
     */
    private String appendCategorySuffix(String baseEvent) {
        String eventName = baseEvent;
        if ("__all__".equals(category)) {
            eventName = eventName + "_headline";
        } else if (!StringUtils.isEmpty(category)) {
            eventName = eventName + "_" + category;
        }
        return eventName;
    }

    /**
     * Sends event 0 as resume, 1 as pause and 2 as destroy to every visible web panel holder.
     * Children that getChildAt returns as null and rows with other tags are skipped.
     */
    private void dispatchPanelEvent(int eventType) {
        final ListView listView = getListView();
        if (listView == null) {
            return;
        }

        View child;
        for (int i = 0; i < listView.getCount(); i++) {
            child = listView.getChildAt(i);
            if (child == null) {
                continue;
            }

            Object tag = child.getTag();
            if (!(tag instanceof WebPanelViewHolder)) {
                continue;
            }

            WebPanelViewHolder holder = (WebPanelViewHolder) tag;
            switch (eventType) {
                case 0:
                    holder.onResume();
                    break;
                case 1:
                    holder.onPause();
                    break;
                case 2:
                    holder.onDestroy();
                    break;
            }
        }
    }

    /**
     * A null network type counts as a mobile network here, so with preference 2 it also yields
     * NEVER. The avatar loader follows the same decision through setAllowLoad. The placeholder and
     * source icon loaders are not touched.
     */
    private void updateLoadPolicy() {
        if (networkMonitor == null) {
            return;
        }

        BaseNetworkUtils.NetworkType nt = networkMonitor.getNetworkType();
        int pref = appConfig.getLoadImagePref();
        LoadImagePolicy policy = LoadImagePolicy.ALWAYS;
        // Images are skipped on mobile networks when the user chose not to load them.
        if (nt != BaseNetworkUtils.NetworkType.NONE && nt != BaseNetworkUtils.NetworkType.WIFI && pref == 2) {
            policy = LoadImagePolicy.NEVER;
        }

        if (thumbLoader != null) {
            thumbLoader.setLoadImagePolicy(policy);
        }
        if (coverLoader != null) {
            coverLoader.setLoadImagePolicy(policy);
        }
        if (iconLoader != null) {
            iconLoader.setLoadImagePolicy(policy);
        }
        if (avatarLoader != null) {
            avatarLoader.setAllowLoad(policy != LoadImagePolicy.NEVER);
        }
    }

    // Show events are always reported.
    private boolean shouldTrackEvents() {
        return true;
    }

    /**
     * Views of one section row, looked up once in createSectionView. nightMode caches the theme
     * last applied, so applyTheme runs only when the mode changes.
     */
    static class SectionHolder {
        public View background;
        public TextView titleView;
        public TextView dayView;
        public View dividerView;
        public boolean nightMode = false;
    }

    /**
     * Final and replaced in place by setItems, so holders and the base adapter keep seeing the
     * same list object.
     */
    private final List<FeedItem> items;
    /**
     * Shared by bindSectionView, which moves it to the section time and then to several points
     * near now during each bind.
     */
    private final Calendar calendar = Calendar.getInstance();
    protected int columnWidth;
    SpipeData accountManager;
    protected int imageHeight;
    int sourceIconMaxWidth;
    protected AvatarLoader sourceIconLoader;
    final DownloadSettings bitmapRecycler;
    private boolean showDividers = false;
    private String[] weekdayNames;
    protected CellStyle thumbLoader;
    protected LayoutInflater inflater;

    protected AvatarLoader placeholderLoader;

    protected CellStyle coverLoader;
    protected CellStyle iconLoader;
    protected final int adWidth;
    protected final int pagerHeight;
    public String category;
    /**
     * Built by setCategory. It stays null until setCategory runs.
     */
    private String showEventKey;
    private boolean sectionEnabled = false;
    protected Resources resources;
    /**
     * Order on click: log the click, clear the stored last-read state for the category, clear the
     * flag on the item before the marker, run the external listener, then log the refresh events
     * for the category and for all categories.
     */
    private View.OnClickListener lastReadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ("__all__".equals(category)) {
                EventLogger.onEventSimple(appContext, "new_tab", "last_read_click");
            } else {
                EventLogger.onEventSimple(appContext, "category", "last_read_click");
            }
            appConfig.getSettingsHelper().clearLastRead(category);
            // itemBeforeLastRead is set by setItems only when the marker sits at index 2 or later.
            if (itemBeforeLastRead != null) {
                itemBeforeLastRead.lastRead = false;
            }
            if (externalClickListener != null) {
                externalClickListener.onClick(v);
            }
            if ("__all__".equals(category)) {
                EventLogger.onEventSimple(appContext, "new_tab", "refresh_last_read");
            } else {
                EventLogger.onEventSimple(appContext, "category", "refresh_last_read_" + category);
            }
            EventLogger.onEventSimple(appContext, "category", "refresh_last_read_all");
        }
    };
    private FeedItem lastReadNotifyItem;
    private FeedItem itemBeforeLastRead;
    boolean pendingRefresh = false;
    private View.OnClickListener externalClickListener;
    private int viewMode;
    protected AvatarLoader avatarLoader;

    protected ToastPopup toastHelper;
    protected View anchorView;
    protected WeakHandler handler;
    private ActiveActivity lifecycleOwner;

    /**
     * cellType values stored in FeedItem. They differ from the view type numbers returned by
     * getDataViewType.
     */
    protected static final int TYPE_ARTICLE = 0;
    protected static final int TYPE_ESSAY = 3;

    /**
     * View type index for the last-read row. It must stay below the count returned by
     * getDataViewTypeCount.
     */
    private static final int VIEW_TYPE_LAST_READ_NOTIFY = 5;
    protected static final int TYPE_CARD = 17;
    protected static final int TYPE_PANEL = 25;
    /**
     * cellType of the last-read marker that setItems searches for.
     */
    protected static final int TYPE_LAST_READ_NOTIFY = -1;

    /**
     * msg.what value for which handleMsg refreshes a fetched panel.
     */
    private static final int DATA_FETCH_MSG = 10;

    /**
     * Filled by loadPreloadCounts from settings. preloadContent picks one of them according to
     * network type and image preference.
     */
    int preloadCountWifi = 0;
    int preloadCountMobile = 0;
    int preloadCountSlow = 0;
    WebArticlePreloadHelper preloadHelper;

    /**
     * -1 matches no row, so no row is drawn selected until this is set.
     */
    int selectedPosition = -1;
    AvatarImageProvider imageSettings;
    int refreshCount = 0;

    ColorFilter dayFilter;

    ColorFilter nightFilter;
}
