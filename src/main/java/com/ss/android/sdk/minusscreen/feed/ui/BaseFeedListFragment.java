/*
 * Shows a feed as a pull-to-refresh list with a notify bar as a list header and a load-status
 * footer, and handles taps, favorites, dislikes and undo for its cells. onCreateView builds and
 * wires the views, onActivityCreated creates the helpers and registers the fragment with AppData
 * and NightModeManager, and onDestroy undoes those registrations. feedItems is the shared list:
 * refreshAndKeep prunes deleted, disliked, installed or expired cells from it and pushes it to
 * feedAdapter. A dislike runs from onPopIconClick through a dialog or popup to toggleDislike,
 * which collapses or drops the row and shows a notify bar whose undo reinserts the item. The
 * notify bar stores its message type as the view tag, and the timed hide and the click handlers
 * read that tag back.
 */
package com.ss.android.sdk.minusscreen.feed.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.common.ui.view.PinnedHeaderListView;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.ss.android.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.ArticleItem;
import com.ss.android.sdk.article.base.account.model.ItemAction;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.activity.BrowserActivity;
import com.ss.android.sdk.article.base.app.INightChange;
import com.ss.android.sdk.article.base.app.ItemActionHelper;
import com.ss.android.sdk.article.base.app.LoadStatusView;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.ShareActionPresenter;
import com.ss.android.sdk.article.base.app.ToastPopup;
import com.ss.android.sdk.article.base.app.comment.CommentDialog;
import com.ss.android.sdk.article.base.model.AdActions;
import com.ss.android.sdk.article.base.model.FeedTips;
import com.ss.android.sdk.article.base.task.AdEventThread;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.app.ui.BaseFragment;
import com.ss.android.sdk.minusscreen.common.control.ArticleActionController;
import com.ss.android.sdk.minusscreen.common.control.LastReadDataManager;
import com.ss.android.sdk.minusscreen.common.control.article.OpenLink;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.ImageInfoRequester;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.common.model.AdInfo;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.CallAdItem;
import com.ss.android.sdk.minusscreen.common.model.RatedAdItem;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.feed.FeedState;
import com.ss.android.sdk.minusscreen.common.model.feed.DislikeItem;
import com.ss.android.sdk.minusscreen.common.model.feed.Article2;
import com.ss.android.sdk.minusscreen.common.model.feed.Panel;
import com.ss.android.sdk.minusscreen.common.ui.item.ItemListener;
import com.ss.android.sdk.minusscreen.feed.account.FeedCache;
import com.ss.android.sdk.minusscreen.feed.task2.DislikeHandler;
import com.ss.android.sdk.minusscreen.feed.task2.DislikeRequestTask;
import com.ss.android.sdk.minusscreen.feed.control.AnimationHelper;
import com.ss.android.sdk.minusscreen.feed.control.RefreshNotifyController;
import com.ss.android.sdk.minusscreen.feed.ui.dislike.DislikeDialog;
import com.ss.android.sdk.minusscreen.feed.ui.dislike.DislikeDialogManager;
import com.ss.android.sdk.minusscreen.feed.ui.dislike.NoItemsPopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the layout, the data loading, the tab event sink, the article open handling
 * and the post-update hook. The helpers here call those hooks at fixed points. The fragment is its
 * own scroll, settings, item and night-mode listener, so the registrations made in
 * onActivityCreated must be removed in onDestroy.
 */
public abstract class BaseFeedListFragment extends BaseFragment implements
        AbsListView.OnScrollListener, WeakHandler.HandlerCallback,
        PullToRefreshAdapterViewBase.OnViewScrollListener,
        INightChange, ArticleSettings.ChangeListener, AppData.ItemListener, ItemListener {

    /**
     * Set to the hosting activity in onActivityCreated and null before that. Every helper and
     * event call below uses it.
     */
    protected Context context;
    /**
     * Bound to the main looper with this fragment as callback. It only carries the delayed
     * hideNotifyRunnable, and onDestroy clears all pending work on it.
     */
    protected WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);

    /**
     * Pixel height read from a dimension resource in onActivityCreated. scrollToItem uses it as
     * the top offset, so the target row lands below a section header of this height.
     */
    protected int sectionHeight = 0;
    /**
     * Nothing in this class sets it. shouldUseCache needs it true before refreshAndKeep will read
     * or move the last-read marker.
     */
    protected boolean isFilterEnabled;
    protected ListView listView;
    protected WindowManager windowManager;
    /**
     * A weak reference, so the click listeners can dismiss the popup if it is still alive without
     * keeping the window reachable after it closes.
     */
    protected WeakReference<PopupWindow> popupWindow;
    /**
     * Set by showDislikeMenu and read by dislikeMenuListener to dismiss the popup before the
     * dislike is applied.
     */
    protected WeakReference<NoItemsPopup> noItemsPopupRef;

    protected AppData settings;
    protected ImageInfoRequester feedHost;

    /**
     * Created in onActivityCreated with this fragment as both of its listener arguments and list
     * type 1.
     */
    protected ArticleActionController listLoader;
    protected ArticleListAdapter feedAdapter;
    /**
     * The one list that feeds the adapter. It is cleared in onActivityCreated and then changed by
     * refreshAndKeep, toggleDislike, undoDislike and removeItemById. The adapter receives this
     * same list through setItems.
     */
    protected final List<FeedItem> feedItems = new ArrayList<>();

    /**
     * Reset in onActivityCreated. Its position is the row kept in view when external updates such
     * as onItemRemoved or markItemDeleted refresh the list.
     */
    protected final FeedState feedState = new FeedState();
    protected final List<OpenLink> controllers = new ArrayList<>();

    private final int animationDuration = 200;
    protected PullToRefreshListView pullToRefreshView;

    protected RefreshNotifyController notifyBarController;

    protected TextView footerText;
    protected TextView footerMoreText;
    protected FooterHolder footerHolder;

    /**
     * Key of a tracked cell. When refreshAndKeep drops that cell, the key moves to the next cell
     * that survives, or becomes null if none does.
     */
    protected String lastItemKey;
    /**
     * Loaded once from a string resource the first time showFeedTip needs the fallback message.
     */
    protected String restTipText;
    protected long lastTimestamp;

    /**
     * The tapped icon, kept between onPopIconClick and the dialog focus callback so the dislike
     * dialog can be anchored to it. It is cleared once used.
     */
    private View pendingAnchorView = null;

    /**
     * Status view for the list footer. A retry tap calls the subclass loadData again.
     */
    public class FooterHolder extends LoadStatusView {

        public FooterHolder(View view) {
            super(view);
        }

        @Override
        protected void onRetry() {
            BaseFeedListFragment.this.loadData();
        }
    }

    protected abstract void loadData();

    /**
     * Runs when a row collapse animation ends. toggleDislike only flags the item in that path, so
     * the refreshList here is what takes it out of feedItems. The view check skips the work if the
     * fragment lost its views during the 200 ms animation.
     */
    void refreshAfterAnimation() {
        if (!isViewValid()) {
            return;
        }
        refreshList();
    }

    /**
     * Set to null in onDestroy together with sharePresenter.
     */
    protected CommentDialog commentManager;
    protected ShareActionPresenter sharePresenter;

    /**
     * Sends the dislike ItemAction built by reportDislikeAction.
     */
    protected ItemActionHelper dislikeSender;
    /**
     * Sends the numeric item actions: 4 favorite, 5 unfavorite, 10 undo dislike.
     */
    protected DislikeHandler actionSender;
    protected SpipeData accountManager;
    protected ToastPopup toastPopup;
    protected ItemContext networkMonitor;
    /**
     * Reset to false on each onActivityCreated, together with the two flags below.
     */
    protected boolean isLoadingMore = false;
    protected boolean isRefreshing = false;
    /**
     * The theme last applied. It starts false, so refreshNightMode calls applyNightTheme only once
     * settings differ from this value, which means the layout's own colors serve as the day theme.
     */
    protected boolean isNightMode = false;

    protected View notifyView;
    protected View notifyDivider;
    protected TextView notifyText;
    protected View notifyCancelLayout;
    protected View notifyCancelButton;

    /**
     * The cell a menu acts on. onPopIconClick or onItemAdded set it, toggleFavorite and
     * toggleDislike read it, and toggleDislike sets it back to null when it ends.
     */
    protected FeedItem selectedItem = null;
    /**
     * The last item confirmed as disliked, kept for the undo button on the notify bar. undoDislike
     * consumes it exactly once.
     */
    protected FeedItem pendingDislikeItem = null;
    /**
     * Set from onPopIconClick together with selectedItem. No method shown here reads it back.
     */
    protected int selectedPosition = 0;
    /**
     * Current time while active and 0 otherwise, written only by updateLastActiveTime.
     */
    protected long lastActiveTime = 0;
    /**
     * The tip shown by showFeedTip. A click on a type 1 notify bar opens it and then clears it.
     */
    protected FeedTips tipModel;
    /**
     * Process-wide manager from getInstance. It is cleared in onDestroy and told onHide on each
     * resume.
     */
    protected DislikeDialogManager dislikeManager;

    protected abstract int getLayoutId();

    /**
     * Returns the message type that showNotifyBar stored as the notify view's tag. It returns 0
     * when there is no view or the tag is not an Integer.
     */
    protected int getNotifyTag() {
        int tag = 0;
        if (notifyView != null) {
            Object obj = notifyView.getTag();
            if (obj instanceof Integer) {
                tag = (Integer) obj;
            }
        }
        return tag;
    }

    public void onRefreshFinished() {
    }

    /**
     * Forwards the pull-to-refresh scroll offsets so the controller can react to the pull distance
     * on the notify header.
     */
    public void onViewScrollChanged(int left, int top, int oldLeft, int oldTop) {
        if (notifyBarController == null) {
            return;
        }
        notifyBarController.onPullScroll(pullToRefreshView, left, top, oldLeft, oldTop);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Any scroll that is not idle hides a visible notify bar at once. A bar whose cancel layout is
     * visible, such as the dislike undo bar, stays up so the user can still tap undo while
     * scrolling.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if ((scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                && (notifyView != null) && (notifyCancelLayout != null)) {
            if ((notifyView.getVisibility() == View.VISIBLE)
                    && (notifyCancelLayout.getVisibility() != View.VISIBLE)) {
                hideNotifyRunnable.run();
            }
        }
    }

    /**
     * Posted with a delay by showNotifyBar and also run directly on scroll. It reads the tag when
     * it runs, not when it is posted.
     */
    protected Runnable hideNotifyRunnable = new Runnable() {
        public void run() {
            int tag = getNotifyTag();
            hideNotifyBar(tag);
        }
    };

    /**
     * Forwards to sendEvent with the category flag set.
     */
    protected void sendListEvent(String event) {
        sendEvent(event, true);
    }

    /**
     * The flag has no effect here. Every event goes to the subclass through sendNewTabEvent.
     */
    protected void sendEvent(String event, boolean withCategory) {
        sendNewTabEvent(event);
    }

    protected abstract void sendNewTabEvent(String event);

    /**
     * Views are looked up by resource name through ResourcesId instead of generated ids. The
     * notify bar's text and cancel areas dispatch on the view tag. The controller's notify view is
     * added as a list header before the footer, so every ListView position is one or more rows
     * ahead of the adapter position. Code converting between the two must add or subtract
     * getHeaderViewsCount.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        this.notifyView = rootView.findViewById(ResourcesId.inst().getId("id",
                "jrtt_notify_view"));
        this.notifyText = (TextView) notifyView.findViewById(ResourcesId.inst().getId("id",
                "jrtt_notify_view_text"));
        this.notifyCancelLayout = notifyView.findViewById(ResourcesId.inst().getId("id",
                "jrtt_notify_view_cancel_layout"));
        this.notifyDivider = this.notifyView.findViewById(ResourcesId.inst().getId("id",
                "jrtt_notify_view_divider"));
        this.notifyCancelButton = this.notifyView.findViewById(ResourcesId.inst().getId("id",
                "jrtt_notify_view_cancel"));
        // The tag is read before hiding. hideNotifyBar leaves the tag unchanged, so the undo
        // handler still sees type 2 for a dislike bar.
        this.notifyCancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (notifyView == null) {
                    return;
                }
                int tag = getNotifyTag();
                hideNotifyBar(tag);
                onNotifyUndoClick(tag);
            }
        });
        // A tap on the text hides the bar and then runs the tip action for its type. Only type 1
        // does anything.
        this.notifyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (notifyView == null) {
                    return;
                }
                int tag = getNotifyTag();
                hideNotifyBar(tag);
                onNotifyTipClick(tag);
            }
        });
        this.pullToRefreshView = (PullToRefreshListView) rootView.findViewById(ResourcesId.inst()
                .getId("id", "jrtt_listview"));
        // Allows scrolling while a refresh is running, so scroll callbacks can hide the notify bar
        // during a reload.
        this.pullToRefreshView.setScrollingWhileRefreshingEnabled(true);
        this.listView = this.pullToRefreshView.getRefreshableView();
        this.notifyBarController = new RefreshNotifyController(rootView.getContext());
        // This header shifts the list positions. itemClickListener, toggleDislike and scrollToItem
        // all correct for it.
        this.listView.addHeaderView(this.notifyBarController.getNotifyView());
        this.pullToRefreshView.setOnScrollListener(this);
        this.pullToRefreshView.setOnViewScrollListener(this);
        initFooter(inflater);
        if (this.listView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) this.listView).setDrawPinnedHeader(false);
        }
        return rootView;
    }

    /**
     * The footer is added as a non-selectable footer view and starts hidden. FooterHolder shows it
     * while loading and offers retry through loadData.
     */
    protected void initFooter(LayoutInflater inflater) {
        View footerView = inflater.inflate(ResourcesId.inst().getId("layout",
                "jrtt_list_footer"), listView, false);
        this.footerText = ((TextView) footerView.findViewById(ResourcesId.inst().getId("id",
                "jrtt_ss_text")));
        this.footerMoreText = ((TextView) footerView.findViewById(ResourcesId.inst().getId("id",
                "jrtt_ss_more")));
        View footerContent = footerView.findViewById(ResourcesId.inst().getId("id",
                "jrtt_ss_footer_content"));
        this.footerHolder = new FooterHolder(footerContent);
        this.listView.addFooterView(footerView, null, false);
        this.footerHolder.hide();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        isLoadingMore = false;
        isRefreshing = false;
        isNightMode = false;

        context = getActivity();
        this.sectionHeight = context.getResources().getDimensionPixelSize(ResourcesId.inst()
                .getId("dimen", "jrtt_section_height"));
        this.settings = AppData.getInstance();

        this.feedItems.clear();
        this.feedState.reset();
        this.windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        this.actionSender = new DislikeHandler(context, settings, null, null);
        this.dislikeSender = new ItemActionHelper(context, settings);
        this.sharePresenter = new ShareActionPresenter(context, this, settings, false);
        this.networkMonitor = new ItemContext(getActivity());
        this.accountManager = SpipeData.getInstance();
        // Each registration here is removed in onDestroy. Otherwise the shared settings object
        // would keep calling back into a destroyed fragment.
        settings.addChangeListener(this);
        settings.addItemListener(this);
        this.listLoader = new ArticleActionController(getActivity(), this, this, 0, true, false);
        this.listLoader.setListType(1);
        if ((context instanceof ImageInfoRequester)) {
            this.feedHost = ((ImageInfoRequester) context);
        }
        this.dislikeManager = DislikeDialogManager.getInstance();
        NightModeManager.addListener(this);
    }

    @Override
    public void onResume() {
        if (this.networkMonitor != null) {
            this.networkMonitor.onResume();
        }
        super.onResume();
        refreshNightMode();
        if (this.dislikeManager != null) {
            this.dislikeManager.onHide();
        }
    }

    /**
     * Compares the settings value with the last applied mode and restyles only on a change.
     * Example: settings night true and isNightMode false gives one applyNightTheme call, and the
     * next resume with no change does nothing.
     */
    public void refreshNightMode() {
        if (!isViewValid()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        boolean nightMode = this.settings.isNightMode();
        if (this.isNightMode != nightMode) {
            this.isNightMode = nightMode;
            applyNightTheme(activity.getResources(), nightMode);
        }
    }

    @Override
    public void onDestroy() {
        if (this.toastPopup != null) {
            this.toastPopup.cancel();
        }
        if (this.networkMonitor != null) {
            this.networkMonitor.onDestroy();
        }
        this.commentManager = null;
        this.sharePresenter = null;
        if (this.settings != null) {
            this.settings.removeChangeListener(this);
            this.settings.itemListeners.remove(this);
        }
        if (this.dislikeManager != null) {
            this.dislikeManager.clear();
        }
        this.handler.removeCallbacksAndMessages(null);
        if (this.notifyBarController != null) {
            this.notifyBarController.cancelAnimation();
        }
        NightModeManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isViewValid()) {
            return;
        }
        // sharePresenter gets the result first; the result goes to super only when sharePresenter
        // does not handle it.
        if (!this.sharePresenter.handleActionItem(requestCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each color or drawable is looked up by name and passed through NightModeManager.resolveColor
     * with the mode flag, which returns the resource id for that mode. notifyDivider is the only
     * view checked for null. The other views from onCreateView and initFooter must exist.
     */
    protected void applyNightTheme(Resources resources, boolean nightMode) {
        if (this.notifyDivider != null) {
            ViewUtils.setBackgroundColorRes(this.notifyDivider, resources,
                    NightModeManager.resolveColor(ResourcesId.inst().getId("color",
                            "jrtt_notify_view_divider"), nightMode));
        }
        ViewUtils.setBackgroundColorRes(this.notifyView, resources,
                NightModeManager.resolveColor(ResourcesId.inst().getId("color",
                        "jrtt_notify_view_bg"), nightMode));
        this.notifyText.setTextColor(resources.getColor(NightModeManager
                .resolveColor(ResourcesId.inst().getId("color",
                        "jrtt_notify_text_color"), nightMode)));
        this.notifyCancelButton.setBackgroundResource(NightModeManager
                .resolveColor(ResourcesId.inst().getId("drawable",
                        "jrtt_refresh_close"), nightMode));
        this.footerText.setTextColor(resources.getColor(NightModeManager
                .resolveColor(ResourcesId.inst().getId("color",
                        "jrtt_list_foot_loading"), nightMode)));
        this.pullToRefreshView.getLoadingLayoutProxy()
                .setTextColor(resources.getColor(NightModeManager
                        .resolveColor(ResourcesId.inst().getId("color",
                                "jrtt_ssxinzi3"), nightMode)));
        this.pullToRefreshView.getLoadingLayoutProxy()
                .setLoadingDrawable(resources.getDrawable(NightModeManager
                        .resolveColor(ResourcesId.inst().getId("drawable",
                                "jrtt_default_ptr_flip"), nightMode)));
        this.pullToRefreshView.getLoadingLayoutProxy()
                .setProgressDrawable(resources.getDrawable(NightModeManager
                        .resolveColor(ResourcesId.inst().getId("drawable",
                                "jrtt_ptr_progress"), nightMode)));
        this.pullToRefreshView.getLoadingLayoutProxy().setTheme(nightMode);
    }

    /**
     * Sends an ad click that uses the ad's open URL for both URL arguments and its title. It does
     * nothing without ad info.
     */
    protected void openArticleDetail(Context context, AdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        AdActions.handleAdClick(context, adInfo.openUrl, null, 0L, adInfo.openUrl,
                true, true, null, adInfo.title, null);
    }

    protected String getCategoryName() {
        return null;
    }

    public void onItemClick(int position, View view) {
        openItem(position, view, false);
    }

    /**
     * Routing by cell type. Type 1 sends tracking URLs and opens the ad. Type 16 logs and opens
     * the ad's web URL. Type 0 with ad type 3 only logs and then goes on as an article. Articles
     * try the in-app browser when shouldOpenWithWebView is true, then the open URL, and last the
     * subclass onItemClick2. An exception in either of the first two is logged and leads to the
     * next option.
     */
    protected void openItem(int position, View view, boolean fromRecycle) {
        // Runs before the cell type is checked, so article cells with an ad id log their ad click
        // even when a later branch returns.
        logItemClick(position, fromRecycle);
        Object object = feedAdapter.getDataItem(position);
        if (!(object instanceof FeedItem)) {
            return;
        }
        FeedItem feedItem = (FeedItem) object;
        // The item is marked read before any branch, so every tapped cell counts as read even if
        // nothing opens.
        feedItem.markRead();
        if (feedItem.cellType == 1) {
            AdInfo adInfo = feedItem.adInfo;
            if (adInfo != null) {
                AppUtil.sendTrackUrls(adInfo.tags, context, true);
            }
            openArticleDetail(context, adInfo);
            return;
        }
        if (feedItem.cellType == 16) {
            CallAdItem callAd = feedItem.callAd;
            if (callAd != null) {
                if (callAd.actionType == 1) {
                    EventLogger.onEvent(context, "feed_call", "detail_show", callAd.id,
                            callAd.actionType);
                }
                EventLogger.onEvent(context, "embeded_ad", "click", callAd.id, 1L);
                openInBrowser(context, callAd);
            }
            return;
        }
        if ((feedItem.cellType == 0) && (feedItem.adType == 3)) {
            CallAdItem callAd = feedItem.callAd;
            if ((callAd != null) && (callAd.isValid())) {
                EventLogger.onEvent(context, "embeded_ad", "click",
                        callAd.id, 1L);
                if (feedItem.callAd.actionType == 1) {
                    EventLogger.onEvent(context, "feed_call", "detail_show",
                            callAd.id, callAd.actionType);
                }
            }
        }
        if (!feedItem.isArticle()) {
            return;
        }
        Article article = feedItem.article;
        if (article == null) {
            return;
        }
        if (feedItem.adId > 0L) {
            AppUtil.sendTrackUrls(feedItem.adTrackUrls, context, true);
        }
        // Logs go_detail with item id and aggregation type, then opens the article URL in
        // BrowserActivity with swipe, animation and toolbar on, and the source as title when
        // present.
        if (article.shouldOpenWithWebView()) {
            try {
                JSONObject extras = new JSONObject();
                try {
                    extras.put("item_id", article.mItemId);
                    extras.put("aggr_type", article.mAggrType);
                } catch (JSONException ignored) {
                }
                String categoryName = getCategoryName();
                Activity activity = getActivity();
                EventLogger
                        .onEventWithExtras(activity, "go_detail", categoryName,
                                article.mGroupId, feedItem.adId, extras);
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("use_swipe", true);
                intent.putExtra("use_anim", true);
                intent.putExtra("show_toolbar", true);
                intent.putExtra("ad_id", feedItem.adId);
                intent.setData(Uri.parse(article.mArticleUrl));
                if (!StringUtils.isEmpty(article.mSource)) {
                    intent.putExtra("title", article.mSource);
                }
                ActivityHelper.startIntentSafely(context, intent);
                // The slide transition is applied only when the context is an Activity. It
                // replaces the default window animation for the launch just made.
                if ((context instanceof Activity)) {
                    ((Activity) context).overridePendingTransition(ResourcesId.inst().getId("anim",
                            "jrtt_slide_in_right"), ResourcesId.inst().getId("anim",
                            "jrtt_slide_out_left"));
                }
                return;
            } catch (Exception e) {
                Logger.d("ArticleListFragment",
                        "open article for natant_level=4 exception: " + e);
            }
        }
        // The scheme is rewritten by ActivityHelper.replaceScheme before the URL is started. A
        // successful start returns, and a failure falls through to onItemClick2.
        if (!StringUtils.isEmpty(article.mOpenUrl)) {
            String url = ActivityHelper.replaceScheme(article.mOpenUrl);
            try {
                getReportSource();
                AppUtil.startActivityForUrl(getActivity(), url);
                return;
            } catch (Exception e) {
                Logger.d("ArticleListFragment",
                        "open article with open_url " + article.mOpenUrl + " " + e);
            }
        }
        // The flag reaches the subclass only for display type 0. Example: onCommentClick passes
        // true, so a display type 0 article gives true and any other display type gives false.
        // onItemClick always passes false.
        boolean openFlag;
        if (article.getDisplayType() == 0) {
            openFlag = fromRecycle;
        } else {
            openFlag = false;
        }
        onItemClick2(position, feedItem, view, openFlag);
    }

    public String getReportSource() {
        return null;
    }

    protected abstract void onItemClick2(int position, FeedItem feedItem,
                                         View view, boolean fromRecycle);

    /**
     * Returns without action unless AppUtil.isHttpUrl accepts the ad's web URL. Context must be an
     * Activity here, because it is cast to apply the slide transition after the launch.
     */
    public void openInBrowser(Context context, CallAdItem callAdItem) {
        if ((context == null) || (callAdItem == null) || (!AppUtil.isHttpUrl(callAdItem.webUrl))) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setData(Uri.parse(callAdItem.webUrl));
        if (!StringUtils.isEmpty(callAdItem.title)) {
            intent.putExtra("title", callAdItem.title);
        }
        intent.putExtra("use_swipe", true);
        ActivityHelper.startIntentSafely(context, intent);
        ((Activity) context).overridePendingTransition(ResourcesId.inst().getId("anim",
                "jrtt_slide_in_right"), ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
        return;
    }

    /**
     * Only article cells with a positive group id and a positive ad id are logged. The ad's
     * log_extra is attached when it is not empty, and an AdEventThread reports the click.
     */
    private void logItemClick(int position, boolean fromRecycle) {
        if (getActivity() == null) {
            return;
        }
        Object object = feedAdapter.getDataItem(position);
        if ((object instanceof FeedItem)) {
            FeedItem feedItem = (FeedItem) object;
            if (feedItem.article == null) {
                return;
            }
            if (!feedItem.isArticle() || feedItem.article.mGroupId <= 0L) {
                return;
            }
            if (feedItem.adId > 0L) {
                JSONObject extras = null;
                try {
                    if (!StringUtils.isEmpty(feedItem.logExtra)) {
                        extras = new JSONObject();
                        extras.put("log_extra", feedItem.logExtra);
                    }
                } catch (Exception e) {
                    extras = null;
                }
                EventLogger.onEventWithExtras(context, "embeded_ad", "click", feedItem.adId, 0L, extras);
                new AdEventThread(context, feedItem.adId, feedItem.article, null, "click").start();
            }
        }
    }

    /**
     * selectedItem and selectedPosition are set before the checks below, so an early return still
     * leaves them set. Each listed cell type needs a usable id: a group id for types 0 and 3, an
     * ad id for the ad types, an article id for type 11. Example: type 9 with adId 0 returns
     * without a menu, and unlisted types always pass. Items with filter words get the reason
     * dialog and the rest get the plain popup.
     */
    public void onPopIconClick(int position, View anchorView, int cellType) {
        if ((feedAdapter == null) || (dislikeManager == null)) {
            return;
        }
        FeedItem feedItem = null;
        Object object = feedAdapter.getItemAt(position);
        if ((object instanceof FeedItem)) {
            feedItem = (FeedItem) object;
        }
        if (feedItem == null) {
            return;
        }
        this.selectedItem = feedItem;
        this.selectedPosition = position;
        switch (cellType) {
            case 0: {
                SpipeItem item = feedItem.article;
                if (item != null && item.mGroupId > 0L) {
                    break;
                }
                return;
            }
            case 1:
            case 9:
            case 10:
            case 16:
            case 30:
                if (feedItem != null && feedItem.adId > 0L) {
                    break;
                }
                return;
            case 3: {
                SpipeItem item = feedItem.feedArticle;
                if (item != null && item.mGroupId > 0L) {
                    break;
                }
                return;
            }
            case 11:
                if (feedItem.groupItem != null && feedItem.groupItem.articleId > 0L) {
                    break;
                }
                return;
            default:
                break;
        }
        pendingAnchorView = anchorView;
        boolean hasFilterWords = feedItem.filterWords != null && feedItem.filterWords.size() != 0;
        if (hasFilterWords && dislikeManager != null) {
            dislikeManager.show(getActivity(), anchorView, feedItem,
                    isNightMode, dislikeCallback, dislikeDismissCallback);
        } else {
            showDislikeMenu(anchorView);
        }
    }

    /**
     * Called once the dialog has focus. Only then is it shown anchored to the saved icon, and the
     * anchor is cleared afterwards.
     */
    DislikeDialog.FocusListener dislikeCallback =
            new DislikeDialog.FocusListener() {
                public void onDialogFocus(DislikeDialog dialog) {
                    if (dislikeManager != null) {
                        dislikeManager.showAnchored(getActivity(),
                                dialog, pendingAnchorView);
                        pendingAnchorView = null;
                    }
                }
            };

    /**
     * Confirming in the dialog runs the same toggleDislike path as the plain popup.
     */
    protected DislikeDialog.ConfirmListener dislikeDismissCallback =
            new DislikeDialog.ConfirmListener() {
                public void onConfirm() {
                    toggleDislike();
                }
            };

    /**
     * The popup goes to the left of the anchor's left padding edge, a dimension-sized gap away,
     * and is vertically centred on the anchor's padded content. Example: anchor at (600, 400),
     * padding 10 left, 8 top and bottom, height 48, popup 300 by 40, gap 20 gives x = 600 + 10 -
     * 300 - 20 = 290 and y = 400 + 8 + 16 - 20 = 404. Negative results are clamped to 0.
     */
    private void showDislikeMenu(View anchorView) {

        Activity activity = getActivity();
        if ((activity == null) || (anchorView == null)) {
            return;
        }
        NoItemsPopup popup = new NoItemsPopup(activity);
        popup.setConfirmClickListener(this.dislikeMenuListener);
        this.noItemsPopupRef = new WeakReference<>(popup);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int distance = activity.getResources()
                .getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_dislike_dialog_horizontal_distance_to_anchor"));
        // place the popup left of the anchor, vertically centered on its content
        int x = location[0] + anchorView.getPaddingLeft() - popup.getContentWidth() - distance;
        int y = location[1] + anchorView.getPaddingTop() + (anchorView.getHeight() - anchorView.getPaddingTop()
                - anchorView.getPaddingBottom()) / 2 - popup.getContentHeight() / 2;
        x = Math.max(x, 0);
        y = Math.max(y, 0);
        popup.showAt(anchorView, 0, x, y);
    }

    /**
     * Dismisses the popup window if it still exists, then toggles the favorite state of
     * selectedItem.
     */
    protected View.OnClickListener dismissMenuListener =
            new View.OnClickListener() {
                public void onClick(View view) {
                    PopupWindow window = null;
                    if (popupWindow != null) {
                        window = popupWindow.get();
                    }
                    if (window != null) {
                        window.dismiss();
                    }
                    toggleFavorite();
                }
            };

    /**
     * Dismisses the popup first, then applies the dislike only if a cell is still selected.
     */
    protected View.OnClickListener dislikeMenuListener =
            new View.OnClickListener() {
                public void onClick(View view) {
                    NoItemsPopup popup = null;
                    if (noItemsPopupRef != null) {
                        popup = noItemsPopupRef.get();
                    }
                    if (popup != null) {
                        popup.dismiss();
                    }
                    if (selectedItem == null) {
                        return;
                    }
                    toggleDislike();
                }
            };

    /**
     * Dismisses the popup window, if it still exists, without any other action.
     */
    protected View.OnClickListener dismissPopupListener =
            new View.OnClickListener() {
                public void onClick(View view) {
                    PopupWindow window = null;
                    if (popupWindow != null) {
                        window = popupWindow.get();
                    }
                    if (window != null) {
                        window.dismiss();
                    }
                }
            };

    /**
     * Converts the ListView position to a data position by subtracting the header count. Example:
     * one header and a tap at 3 give 2. A tap on the header row gives -1, which is clamped to 0.
     */
    protected AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    int headerCount = listView.getHeaderViewsCount();
                    if (headerCount > 0) {
                        position = position - headerCount;
                    }
                    if (position < 0) {
                        position = 0;
                    }
                    BaseFeedListFragment.this.onItemClick(position, view);
                }
            };

    /**
     * Same path as a tap, but with the flag that openItem passes on for display type 0 articles.
     */
    public void onCommentClick(int position, View view) {
        openItem(position, view, true);
    }

    public boolean hasContent() {
        return true;
    }

    /**
     * Redraws the current rows without pruning feedItems.
     */
    public void refreshItems() {
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Acts on feedArticle for type 3 cells and on article for all others. The repin flag flips,
     * and the count goes up by one or down by one with a floor of 0: a count of 0 unfavorited
     * stays 0. A favorite goes to the logged-in platforms when share-on-repin is enabled, and
     * otherwise is sent plainly and passed to sharePresenter.repin.
     */
    protected void toggleFavorite() {
        if (this.selectedItem == null) {
            return;
        }
        SpipeItem item = this.selectedItem.article;
        if (this.selectedItem.cellType == 3) {
            item = this.selectedItem.feedArticle;
        }
        long adId = this.selectedItem.adId;
        item.mUserRepin = (!item.mUserRepin);
        if (item.mUserRepin) {
            sendEvent("favorite_menu", false);
        } else {
            sendEvent("unfavorite_menu", false);
        }
        boolean nightMode = this.settings.isNightMode();
        int action;
        if (item.mUserRepin) {
            action = 4;
            item.mRepinCount += 1;
            showToastPopup(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_doneicon_popup_textpage"), nightMode),
                    ResourcesId.inst().getId("string", "jrtt_toast_favor"));
        } else {
            action = 5;
            item.mRepinCount -= 1;
            if (item.mRepinCount < 0) {
                item.mRepinCount = 0;
            }
            showToastPopup(0, ResourcesId.inst().getId("string", "jrtt_toast_unfavor"));
        }
        this.settings.setLastUpdateTime(System.currentTimeMillis());
        List platforms = this.accountManager.getLoggedInPlatforms();
        if (item.mUserRepin) {
            // A repin goes to the logged-in platforms only when share-on-repin is set and at least
            // one platform is logged in. Otherwise the action is sent and sharePresenter.repin is
            // called.
            if ((this.settings.isRepinEnabled()) && (!platforms.isEmpty())) {
                this.actionSender.sendAction(action, item, adId, platforms);
            } else {
                this.actionSender.sendAction(action, item, adId);
                this.sharePresenter.repin(item, adId);
            }
        } else {
            this.actionSender.sendAction(action, item, adId);
        }
        if (this.feedAdapter != null) {
            this.feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Article cells 0 and 3 flip mUserDislike on the article. Ad cells 1, 9, 10, 16 and 30 flip
     * isDisliked and start a DislikeRequestTask. Login cell 11 flips isDisliked and logs with a _1
     * suffix when logged in. Type 17 is forced disliked and removed from FeedCache, and 25 and 27
     * are forced disliked. Other types stay not disliked. A disliked item visible on screen
     * collapses by animation and is removed later by refreshAfterAnimation; one off screen is
     * removed at once. selectedItem is always cleared at the end.
     */
    protected void toggleDislike() {
        if (this.selectedItem == null) {
            return;
        }
        int cellType = this.selectedItem.cellType;
        boolean disliked = false;
        SpipeItem dislikedItem = null;
        String label;
        if ((cellType != 0) && (cellType != 3)) {
            if ((cellType != 10) && (cellType != 1) && (cellType != 30) && (cellType != 9) && (cellType != 16)) {
                if (cellType == 11) {
                    Article2 loginCell = this.selectedItem.groupItem;
                    if (loginCell == null) {
                        return;
                    }
                    label = "feed_login_dislike";
                    if ((this.accountManager != null) && (this.accountManager.isLoggedIn())) {
                        label = label + "_1";
                    }
                    EventLogger.onEvent(this.context, "login_register", label, loginCell.articleId, 0L);
                    sendEvent("dislike_menu", false);
                    this.selectedItem.isDisliked = (!this.selectedItem.isDisliked);
                    disliked = this.selectedItem.isDisliked;
                } else if (cellType == 17) {
                    this.selectedItem.isDisliked = true;
                    disliked = true;
                    FeedCache.getInstance().removeItem(this.selectedItem.category, this.selectedItem.key);
                } else if ((cellType == 25) || (cellType == 27)) {
                    disliked = true;
                    this.selectedItem.isDisliked = true;
                }
            } else {
                this.selectedItem.isDisliked = (!this.selectedItem.isDisliked);
                disliked = this.selectedItem.isDisliked;
                long adId = this.selectedItem.adId;
                sendEvent("dislike_menu", false);
                new DislikeRequestTask(context, adId, "dislike").start();
                if (cellType == 10) {
                    EventLogger.onEvent(this.context, "feed_download_ad", "dislike", adId, 0L);
                } else if ((cellType == 16) && (this.selectedItem.callAd != null)) {
                    EventLogger.onEvent(this.context, "feed_call", "dislike", adId, this.selectedItem.callAd.actionType);
                }
            }
        } else {
            SpipeItem item = this.selectedItem.article;
            if (cellType == 3) {
                item = this.selectedItem.feedArticle;
            }
            if (item == null) {
                return;
            }
            item.mUserDislike = (!item.mUserDislike);
            // dislikedItem is set only in this article branch, so reportDislikeConfirm sends a
            // reason report only for types 0 and 3.
            dislikedItem = item;
            disliked = item.mUserDislike;
        }
        reportDislikeAction();
        boolean handled = false;
        if (disliked) {
            reportDislikeConfirm(this.selectedItem, dislikedItem);
            showDislikeSuccessTip(this.selectedItem);
            boolean removeNow = true;
            // indexOf gives the data index, which getListPosition maps to the adapter row. -1
            // means the item has no row, and it is then removed at once.
            int listPosition = this.feedAdapter.indexOf(this.selectedItem);
            if (listPosition >= 0) {
                listPosition = this.feedAdapter.getListPosition(listPosition);
            }
            int firstVisible = this.listView.getFirstVisiblePosition();
            int lastVisible = this.listView.getLastVisiblePosition();
            if ((listPosition >= 0) && (listPosition >= firstVisible) && (listPosition <= lastVisible)) {
                // Maps the adapter row to a child of the ListView. Example: row 5, first visible
                // position 3 and one header give child 3. The bounds check guards against a child
                // that is not yet laid out.
                int childIndex = listPosition - firstVisible + this.listView.getHeaderViewsCount();
                if ((childIndex >= 0) && (childIndex < this.listView.getChildCount())) {
                    handled = true;
                    removeNow = false;
                    View child = this.listView.getChildAt(childIndex);
                    // Shrinks the row from its height to 1 pixel over 200 ms. The adapter holds
                    // the animator for that view, and the end listener removes it again.
                    ValueAnimator animator = ValueAnimator.ofInt(new int[]{child.getHeight(), 1}).setDuration(200L);
                    animator.addListener(new AnimationHelper.AnimatorEndListener(child, this.animationEndListener));
                    animator.addUpdateListener(new AnimationHelper.HeightUpdateListener(child));
                    animator.start();
                    this.feedAdapter.putAnimator(child, animator);
                }
            }
            // When the row is not on screen there is nothing to animate, so the item is removed
            // from feedItems and the list is rebuilt right away.
            if (removeNow) {
                this.feedItems.remove(this.selectedItem);
                refreshList();
                handled = true;
            }
        }
        // An undislike, or a type with no dislike effect, still needs the row redrawn to show the
        // flipped state.
        if ((!handled) && (this.feedAdapter != null)) {
            this.feedAdapter.notifyDataSetChanged();
        }
        ArticleStatsStore statsStore = ArticleStatsStore.getInstance(context);
        if ((statsStore != null) && (FeedItem.isStatsType(cellType))) {
            statsStore.onItemDisliked(cellType, this.selectedItem.key, this.selectedItem.category);
        }
        this.selectedItem = null;
    }

    /**
     * Sends the keys of the filter words the user ticked in the dialog, with the item id and
     * aggregation type, as a confirm_with_reason dislike event. It does nothing without filter
     * words or an article item.
     */
    private void reportDislikeConfirm(FeedItem feedItem, ArticleItem articleItem) {
        if (feedItem == null || selectedItem.filterWords == null || articleItem == null) {
            return;
        }
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("itemId", articleItem.mItemId);
            jsonobject.put("aggrType", articleItem.mAggrType);
            JSONArray jsonarray = new JSONArray();
            for (DislikeItem filterWord : selectedItem.filterWords) {
                if (filterWord.selected) {
                    jsonarray.put(filterWord.key);
                }
            }
            jsonobject.put("filter_words", jsonarray);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        EventLogger.onEventWithExtras(context, "dislike", "confirm_with_reason", articleItem.mGroupId, 0L, jsonobject);
    }

    /**
     * Logged-in users get a different message than anonymous ones. The item is kept in
     * pendingDislikeItem so the undo button can restore it.
     */
    protected void showDislikeSuccessTip(FeedItem item) {
        if (!isViewValid()) {
            return;
        }
        if (item == null) {
            return;
        }
        pendingDislikeItem = item;
        int id = ResourcesId.inst().getId("string", "jrtt_toast_dislike_success_anonymous");
        if (accountManager != null && accountManager.isLoggedIn()) {
            id = ResourcesId.inst().getId("string", "jrtt_toast_dislike_success");
        }
        // Type 2 with a cancel button, shown for 5 seconds. pendingDislikeItem holds the item for
        // the undo in undoDislike.
        showNotifyBar(2, null, id, true, 5000L, true, ResourcesId.inst().getId("string", "jrtt_label_cancel_dislike"));
    }

    /**
     * Only type 1 has an action. The tip's open URL is tried first, and openWeb runs only when
     * that start returns false. The click is then logged and the tip cleared in either case.
     */
    protected void onNotifyTipClick(int type) {
        if (!isViewValid()) {
            return;
        }
        FragmentActivity activity = getActivity();
        switch (type) {
            case 1:
                if (activity != null && tipModel != null) {
                    if (AppUtil.startActivityForUrl(activity, tipModel.openUrl) || !tipModel.openWeb(activity)) {
                    }
                    EventLogger.onEvent(activity, "notify", "tips_click", tipModel.id, 0L);
                }
                tipModel = null;
                break;

            default:
                break;
        }
    }

    /**
     * Only type 2, the dislike bar, has an undo action.
     */
    protected void onNotifyUndoClick(int type) {
        if (!isViewValid()) {
            return;
        }
        switch (type) {
            case 2:
                undoDislike();
                break;

            default:
                break;
        }
    }

    /**
     * Consumes pendingDislikeItem, so a second undo does nothing. The reinsert index is the count
     * of leading items with behotTime at least the item's own. Example: times 900, 800, 700 and an
     * item at 750 give index 2. It aborts if the item itself, or for articles an item with the
     * same group id, is already in that leading run. Articles must still be flagged disliked; the
     * flag is reset and action 10 is sent.
     */
    private void undoDislike() {
        FeedItem dislikedItem = pendingDislikeItem;
        pendingDislikeItem = null;
        if (dislikedItem == null || feedItems == null || feedAdapter == null) {
            return;
        }
        int index = 0;
        if (dislikedItem.cellType == 0) {
            Article article = dislikedItem.article;
            if (article == null || !article.mUserDislike) {
                return;
            }
            for (FeedItem item : feedItems) {
                if (item.behotTime < dislikedItem.behotTime) {
                    break;
                }
                if (item == dislikedItem) {
                    return;
                }
                if (item.article != null && article != null && item.article.mGroupId == dislikedItem.article.mGroupId) {
                    return;
                }
                index++;
            }

            if (index > feedItems.size()) {
                return;
            }
            article.mUserDislike = false;
            actionSender.sendAction(10, article, dislikedItem.adId);
        } else if (dislikedItem.cellType == 3) {
            FeedArticle feedArticle = dislikedItem.feedArticle;
            if (feedArticle == null || !feedArticle.mUserDislike) {
                return;
            }
            for (FeedItem item : feedItems) {
                if (item.behotTime < dislikedItem.behotTime) {
                    break;
                }
                if (item == dislikedItem) {
                    return;
                }
                if (item.feedArticle != null && feedArticle != null && item.feedArticle.mGroupId == dislikedItem.feedArticle.mGroupId) {
                    return;
                }
                index++;
            }

            if (index > feedItems.size()) {
                return;
            }
            feedArticle.mUserDislike = false;
            actionSender.sendAction(10, feedArticle, dislikedItem.adId);
        } else {
            for (FeedItem item : feedItems) {
                if (item.behotTime < dislikedItem.behotTime) {
                    break;
                }
                if (item == dislikedItem) {
                    return;
                }
                index++;
            }

            if (index > feedItems.size()) {
                return;
            }
            dislikedItem.isDisliked = false;
        }
        if (dislikedItem.cellType == 10) {
            EventLogger.onEvent(context, "feed_download_ad", "undislike", dislikedItem.appAd.id, 0L);
        } else if (dislikedItem.cellType == 16 && dislikedItem.callAd != null) {
            EventLogger.onEvent(context, "feed_call", "undislike", dislikedItem.callAd.id, dislikedItem.callAd.actionType);
        }
        // The item goes back at the computed index, and refreshList then rebuilds the adapter. The
        // disliked flag was cleared above, so the pruning keeps the item.
        feedItems.add(index, dislikedItem);
        refreshList();
    }

    /**
     * True makes refreshAndKeep drop articles the user disliked. A subclass can return false to
     * keep them in the list while flagged.
     */
    protected boolean shouldKeepFilterState() {
        return true;
    }

    public void handleMsg(Message message) {
    }


    /**
     * Forced refresh with no row to keep, so the adapter always gets the pruned list through
     * setItems.
     */
    protected final int refreshList() {
        return refreshAndKeep(-1, true);
    }

    protected final int refreshListAt(int position) {
        return refreshAndKeep(position, true);
    }

    /**
     * Tags every visible child with a reuse marker. refreshAndKeep does this only for non-forced
     * refreshes, so the adapter can tell rows it may keep as they are.
     */
    public void markChildrenForReuse() {
        if (listView == null) {
            return;
        }
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = listView.getChildAt(i);
            view.setTag(ResourcesId.inst().getId("id", "jrtt_item_reuse_tag"), Boolean.valueOf(true));
        }
    }

    /**
     * Prunes feedItems and updates the adapter. It returns the position to restore: when something
     * is removed, the cell that was at the given position is looked up again. Example: position 4
     * with two earlier cells removed returns 2. If that cell was itself removed, the position
     * comes back unchanged. Any removal forces a full setItems, even when the caller asked for a
     * light refresh.
     */
    protected final int refreshAndKeep(int position, boolean force) {
        if (feedItems == null) {
            return position;
        }
        if (!force) {
            markChildrenForReuse();
        }
        FeedItem keptItem = null;
        if (position >= 0 && position < feedItems.size()) {
            keptItem = feedItems.get(position);
        }
        boolean keepFilter = shouldKeepFilterState();
        boolean changed = false;
        Iterator<FeedItem> iterator = feedItems.iterator();
        // The last-read marker is read only when shouldUseCache is true. Otherwise it stays null,
        // and the marker moving below never runs.
        LastReadDataManager.LastReadCell lastRead = shouldUseCache()
                ? settings.getSettingsHelper().getLastRead(getCategoryId()) : null;
        boolean moveLastRead = false;
        boolean moveLastItemKey = false;
        while (iterator.hasNext()) {
            FeedItem item = iterator.next();
            if (item == null) {
                continue;
            }
            boolean removed = false;
            if (item.cellType == 0) {
                // Article cells go when the article is deleted, or when it is disliked and
                // shouldKeepFilterState is true.
                if (item.isArticle() && item.article != null && (item.article.mDeleted || keepFilter && item.article.mUserDislike)) {
                    iterator.remove();
                    removed = true;
                }
            } else if (item.cellType == 3) {
                if (item.feedArticle != null && keepFilter && item.feedArticle.mUserDislike) {
                    iterator.remove();
                    removed = true;
                }
            } else if (item.cellType == 10) {
                if (item.isDisliked) {
                    iterator.remove();
                    removed = true;
                } else {
                    RatedAdItem downloadAd = item.appAd;
                    if (downloadAd != null && downloadAd.isInstalled(context)) {
                        iterator.remove();
                        removed = true;
                    }
                }
            } else if (item.cellType != 1 && item.cellType != 9 && item.cellType != 11 && item.cellType != 16
                    && item.cellType != 27 && item.cellType != 30 && item.cellType != 17) {
                // Apart from the listed ad, login and special types, only type 25 is ever removed:
                // when disliked or when its panel is marked deleted.
                if (item.cellType == 25 && (item.isDisliked || item.hasPanel() && item.templateCell.isDeleted)) {
                    iterator.remove();
                    removed = true;
                }
            } else if (item.isDisliked) {
                iterator.remove();
                removed = true;
            }
            // Expiry is checked on every non-null cell, including ones already removed above. Each
            // expired cell is dropped once and reported to settings.handleSubjectUpdate.
            item.checkExpired();
            if (item.expired) {
                if (!removed) {
                    iterator.remove();
                }
                removed = true;
                settings.handleSubjectUpdate(item);
            }
            if (!changed && removed) {
                changed = true;
            }
            // a removed last-read cell hands its marker to the next kept cell
            if (!removed && moveLastRead) {
                settings.getSettingsHelper().setLastRead(getCategoryId(), lastRead.readTime, item.key);
                moveLastRead = false;
            }
            // The check for moving the marker comes before this line, so the removed cell cannot
            // take the marker itself. The readTime stays the same and the next kept cell takes
            // over the key. If no kept cell follows, the marker stays cleared.
            if (removed && lastRead != null && lastRead.cellKey.equals(item.key)) {
                settings.getSettingsHelper().clearLastRead(getCategoryId());
                moveLastRead = true;
            }
            // Same hand-over for lastItemKey: when its cell is removed, the key passes to the next
            // kept cell, and stays null if none follows.
            if (!removed && moveLastItemKey) {
                lastItemKey = item.key;
                moveLastItemKey = false;
            }
            if (removed && !StringUtils.isEmpty(item.key) && item.key.equals(lastItemKey)) {
                lastItemKey = null;
                moveLastItemKey = true;
            }
        }
        if (changed) {
            force = true;
            if (keptItem != null) {
                int index = feedItems.indexOf(keptItem);
                if (index >= 0) {
                    position = index;
                }
            }
        }
        // A forced refresh calls the onListChanged hook and hands the list to the adapter again.
        // Otherwise only a redraw happens. onFeedUpdated runs after both, and also when there is
        // no adapter yet.
        if (feedAdapter != null) {
            if (force) {
                onListChanged(feedItems);
                feedAdapter.setItems(feedItems);
            } else {
                feedAdapter.notifyDataSetChanged();
            }
        }
        onFeedUpdated();
        return position;
    }

    protected abstract void onFeedUpdated();

    protected void onListChanged(List<FeedItem> items) {
    }

    /**
     * The popup is created lazily from the activity and reused afterwards. An icon id of 0 is
     * passed for the unfavorite toast. Nothing shows without an activity or list view.
     */
    protected void showToastPopup(int iconResId, int messageResId) {
        if (this.toastPopup == null) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            this.toastPopup = new ToastPopup(activity);
        }
        if (this.listView != null) {
            this.toastPopup.showViewIcon(this.listView, iconResId, messageResId);
        }
    }

    protected void hideNotify() {
        hideNotifyBar(0);
    }

    /**
     * The type argument is ignored. Any call cancels a pending timed hide and hides the bar
     * through the controller.
     */
    protected void hideNotifyBar(int type) {
        if (!isViewValid() || notifyView == null) {
            return;
        } else {
            handler.removeCallbacks(hideNotifyRunnable);
            notifyBarController.hideView(notifyView);
            return;
        }
    }

    protected void showNotifyResId(int resId) {
        showNotifyResIdTimed(resId, true);
    }

    /**
     * Plain messages use type 0, no cancel button and a 2 second timer when autoHide is set.
     */
    protected void showNotifyResIdTimed(int resId, boolean autoHide) {
        showNotifyBar(0, null, resId, autoHide, 2000L, false, 0);
    }

    protected void showNotifyText(String text) {
        showNotifyTextTimed(text, true);
    }

    protected void showNotifyTextTimed(String text, boolean autoHide) {
        showNotifyBar(0, text, 0, autoHide, 2000L, false, 0);
    }

    /**
     * Does nothing unless the view exists and there is a text or a positive resource id, and a
     * text takes priority over the id. The type is stored as the tag for the click and hide
     * handlers. Any earlier timed hide is removed first, so an old timer cannot cut the new
     * message short. Without autoHide the bar stays until a scroll, a click or another hide call.
     */
    protected void showNotifyBar(int type, String text, int textResId, boolean autoHide, long duration,
                                 boolean showCancel, int cancelResId) {
        if (isViewValid() && notifyView != null) {
            if (text != null || textResId > 0) {
                notifyView.setTag(Integer.valueOf(type));
                handler.removeCallbacks(hideNotifyRunnable);
                if (text != null) {
                    notifyText.setText(text);
                } else {
                    notifyText.setText(textResId);
                }
                ViewUtils.setViewVisibility(notifyCancelLayout, showCancel ? View.VISIBLE : View.GONE);
                ViewUtils.setViewVisibility(notifyView, View.VISIBLE);
                notifyBarController.showView(notifyText);
                if (autoHide) {
                    handler.postDelayed(hideNotifyRunnable, duration);
                    return;
                }
            }
        }
    }

    /**
     * Hides any current bar right away and cancels its timer. With a count above 0 and noTip
     * false, the tip's count template has %s replaced by the count, for example "%s new" with 8
     * gives "8 new"; otherwise the tip's text is used, for the tip's own duration in seconds. A
     * missing tip then shows nothing. Otherwise the stock rest message shows for 4 seconds.
     */
    protected void showFeedTip(FeedTips tip, boolean noTip, int count) {
        if (!isViewValid()) {
            return;
        }
        tipModel = tip;
        if (notifyView != null) {
            notifyView.setVisibility(View.GONE);
            handler.removeCallbacks(hideNotifyRunnable);
        }
        if (StringUtils.isEmpty(restTipText))
            restTipText = getString(ResourcesId.inst().getId("string", "jrtt_ss_have_a_rest"));
        if (!noTip && count > 0) {
            FragmentActivity activity = getActivity();
            if (activity != null && tip != null) {
                String text = "";
                if (!StringUtils.isEmpty(tip.countTemplate))
                    text = tip.countTemplate.replace("%s", String.valueOf(count));
                else
                if (!StringUtils.isEmpty(tip.text))
                    text = tip.text;
                if (!StringUtils.isEmpty(text)) {
                    showNotifyBar(1, text, 0, true, tip.durationSeconds * 1000L, false, 0);
                    EventLogger.onEvent(activity, "notify", "tips_show", tip.id, 0L);
                    AppUtil.sendTrackUrls(tip.trackUrls, getActivity());
                }
            }
        } else {
            showNotifyBar(0, restTipText, 0, true, 4000L, false, 0);
        }
    }

    /**
     * Passes a count of -1, which makes showFeedTip show the rest message instead of the tip.
     */
    protected void showFeedTipDefault(FeedTips tip, boolean noTip) {
        showFeedTip(tip, noTip, -1);
    }

    /**
     * Looks for the first live panel cell with this panel id, marks both panel and cell deleted
     * and disliked, selects it and runs toggleDislike to remove it. selectedItem is cleared first,
     * so an earlier menu selection is never acted on.
     */
    public void onItemAdded(long panelId) {
        if (!isViewValid()) {
            return;
        }
        if (panelId <= 0L) {
            return;
        }
        if (feedItems == null || feedItems.isEmpty()) {
            return;
        }
        selectedItem = null;
        boolean found = false;
        for (FeedItem item : feedItems) {
            if (item == null || !item.hasPanel() || item.isDisliked) {
                continue;
            }
            Panel panel = item.templateCell;
            if (panel == null || panel.isDeleted || panel.panelId != panelId) {
                continue;
            }
            panel.isDeleted = true;
            item.isDisliked = true;
            found = true;
            selectedItem = item;
            break;
        }

        if (feedAdapter != null && found) {
            toggleDislike();
        }
    }

    /**
     * Resets the timestamp of every live panel cell with this panel id. The list is refreshed only
     * while the fragment is active, keeping the position in feedState.
     */
    public void onItemRemoved(long panelId) {
        if (!isViewValid()) {
            return;
        }
        if (panelId <= 0L) {
            return;
        }

        if (feedItems == null || feedItems.isEmpty()) {
            return;
        }

        boolean shouldRefresh = false;
        for (FeedItem item : feedItems) {
            if (item == null || !item.hasPanel() || item.isDisliked) {
                continue;
            }
            Panel panel = item.templateCell;
            if (panel == null || panel.isDeleted || panel.panelId != panelId) {
                continue;
            }
            panel.lastTimestamp = 0L;
            shouldRefresh = true;
        }

        if (feedAdapter != null && shouldRefresh) {
            if (isActive())
                refreshAndKeep(feedState.position, true);
            return;
        }
    }

    /**
     * Copies the new fields into the first article cell with the same group id, unless it is the
     * same object. hasDeleted sees only articles before that match, and a full prune is forced
     * only when a deleted one was seen there. The refresh happens only while the fragment is
     * active.
     */
    public void updateItemInfo(SpipeItem itemInfo) {
        if (itemInfo == null) {
            return;
        }
        if (!(itemInfo instanceof Article)) {
            return;
        }
        Article article = (Article) itemInfo;
        long groupId = article.mGroupId;
        if (groupId <= 0L) {
            return;
        }
        if (feedItems == null || feedItems.isEmpty()) {
            return;
        }
        boolean hasDeleted = false;
        boolean found = false;
        for (int i = 0; i < feedItems.size(); i++) {
            FeedItem item = feedItems.get(i);
            if (item == null || item.cellType != 0 || item.article == null) {
                continue;
            }
            Article current = item.article;
            if (current.mGroupId == groupId) {
                found = true;
                if (current != article) {
                    current.updateItemFields(article);
                }
                break;
            }
            if (current.mDeleted) {
                hasDeleted = true;
            }
        }

        if ((found || hasDeleted) && isActive()) {
            refreshAndKeep(feedState.position, hasDeleted);
        }
    }

    /**
     * Marks every matching article cell as deleted. The forced refresh then drops them through the
     * mDeleted rule in refreshAndKeep, but only while the fragment is active.
     */
    public void markItemDeleted(SpipeItem itemInfo) {
        if (itemInfo == null || itemInfo.mGroupId <= 0L) {
            return;
        }
        if (feedItems == null || feedItems.isEmpty()) {
            return;
        }

        boolean shouldRefresh = false;
        for (FeedItem item : feedItems) {
            if (item == null || item.cellType != 0 || item.article == null) {
                continue;
            }
            Article article = item.article;
            if (!article.mDeleted && article.mGroupId == itemInfo.mGroupId) {
                article.mDeleted = true;
                shouldRefresh = true;
            }
        }

        if (feedAdapter == null || !shouldRefresh) {
            return;
        }
        if (isActive()) {
            refreshAndKeep(feedState.position, true);
        }
    }

    /**
     * Removes every cell whose ad id equals the given positive id and reports each one to
     * settings. The refresh is forced and runs only while the fragment is active.
     */
    public void removeItemById(long adId) {
        if (adId <= 0L || feedItems == null || feedItems.isEmpty()) {
            return;
        }

        boolean shouldRefresh = false;
        for (Iterator<FeedItem> iterator = feedItems.iterator(); iterator.hasNext(); ) {
            FeedItem item = iterator.next();
            if (item == null || item.getAdId() <= 0L || item.getAdId() != adId) {
                continue;
            }
            iterator.remove();
            shouldRefresh = true;
            settings.handleSubjectUpdate(item);
        }

        if (feedAdapter == null || !shouldRefresh) {
            return;
        }
        if (isActive()) {
            refreshAndKeep(feedState.position, true);
        }
    }

    protected void updateLastActiveTime(boolean active) {
        long time = 0;
        if (active) {
            time = System.currentTimeMillis();
        }
        lastActiveTime = time;
    }

    /**
     * Maps a data index to its adapter row, then adds the header count to get the ListView
     * position. The && binds first, so it scrolls when the row is above the visible range, or
     * below it but within the count. Example: rows 3 to 9 visible and target 12 of 20 scroll so
     * row 12 sits sectionHeight below the top.
     */
    protected void scrollToItem(int position) {
        if (feedAdapter == null || position < 0 || position >= feedItems.size()) {
            return;
        }
        int i = feedAdapter.getListPosition(position);
        if (i < 0) {
            return;
        }
        i += listView.getHeaderViewsCount();
        int visibleStart = listView.getFirstVisiblePosition();
        int visibleEnd = listView.getLastVisiblePosition();
        if (i < visibleStart || i > visibleEnd && i < listView.getCount()) {
            listView.setSelectionFromTop(i, sectionHeight);
        }
        return;
    }

    /**
     * A cancelled collapse leaves the animator registered and skips the refresh. Only a finished
     * collapse removes it from the adapter and prunes the list.
     */
    private AnimationHelper.AnimationEndCallback animationEndListener = new AnimationHelper.AnimationEndCallback() {
        public void onFinished(View view, Animator animator, boolean isCancel) {
            if (isCancel) {
                return;
            }
            if (feedAdapter != null) {
                feedAdapter.removeAnimator(view);
            }
            refreshAfterAnimation();
        }
    };

    /**
     * Applies only to types that FeedItem.isDislikeReportType accepts. It carries the group id,
     * the item id and aggregation type for articles, the item's extra data and the ticked filter
     * words, plus the ad id when the item type is 3. A JSON error is logged and the partial JSON
     * is still sent.
     */
    private void reportDislikeAction() {
        if (selectedItem == null || !FeedItem.isDislikeReportType(selectedItem.cellType)) {
            return;
        }
        String action = "dislike";
        long groupId = selectedItem.getGroupId();
        long itemId = 0;
        int aggrType = 0;
        if (selectedItem.isArticle()) {
            itemId = selectedItem.article.mItemId;
            aggrType = selectedItem.article.mAggrType;
        }
        int adType = selectedItem.getItemType();
        long apiTime = System.currentTimeMillis();
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("extra", selectedItem.extra);
            JSONArray filterWordsJson = new JSONArray();
            if (selectedItem.filterWords != null) {
                for (DislikeItem filterWord : selectedItem.filterWords) {
                    if (filterWord.selected) {
                        filterWordsJson.put(filterWord.key);
                    }
                }
            }
            extraJson.put("filter_words", filterWordsJson);
            if (adType == 3) {
                extraJson.put("ad_id", selectedItem.getAdId());
                extraJson.put("clicked", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("ArticleListFragment", "exception in sendDislikeAction : " + e.toString());
        }
        String extra = extraJson.toString();
        ItemAction itemAction = new ItemAction(action, new ArticleItem(groupId, itemId, aggrType), adType, apiTime, extra);
        dislikeSender.onItemAction(itemAction, selectedItem.getActionCategory());
    }

    /**
     * Null here. refreshAndKeep uses it as the key for the last-read marker in settings.
     */
    public String getCategoryId() {
        return null;
    }

    /**
     * True only when filtering is enabled here and settings report a last-read refresh, and
     * refreshAndKeep handles the last-read marker only then.
     */
    protected boolean shouldUseCache() {
        return isFilterEnabled && settings.hasLastReadRefresh();
    }

    /**
     * The argument is not used. The mode is read from settings again, so the same
     * compare-and-apply path as onResume runs.
     */
    public void notifyNightChange(boolean nightMode) {
        refreshNightMode();
    }
}
