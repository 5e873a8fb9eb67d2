/*
 * Displays and pages one feed category's item list inside a pull-to-refresh list view. Lifecycle
 * callbacks, pulls, tip clicks and scrolling decide when to fetch. doLoadData turns the shared
 * state (feedItems, feedState, isRefreshing and the one-shot pullMode) into a ControlCell and runs
 * it on an ArticleQueryThread. onResult accepts only the cell whose id matches the latest
 * requestId, then merges its items and updates paging flags, times and notices. onActivityCreated
 * must run first, because it reads the arguments, defaults the category and builds the adapter and
 * refresh listener that everything else uses. Alongside the list it tracks account changes, the
 * local-news city, a persisted last-read marker and a row of sub-channel links.
 */
package com.ss.android.sdk.minusscreen.feed.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.Reflector;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.ss.android.sdk.article.base.account.model.ArticleItem;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.model.FeedTips;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.common.control.article.ControlCell;
import com.ss.android.sdk.minusscreen.common.control.article.OpenLink;
import com.ss.android.sdk.minusscreen.common.control.article.ArticleQueryThread;
import com.ss.android.sdk.minusscreen.common.control.article.ResultCallback;
import com.ss.android.sdk.minusscreen.common.control.LastReadDataManager;
import com.ss.android.sdk.minusscreen.common.data.PageStateCallback;
import com.ss.android.sdk.minusscreen.common.data.ArticleHostListener;
import com.ss.android.sdk.minusscreen.common.data.CategoryManager;
import com.ss.android.sdk.minusscreen.common.data.FeedMerger;
import com.ss.android.sdk.minusscreen.common.data.LabelStyler;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.RatedAdItem;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.feed.FeedState;
import com.ss.android.sdk.minusscreen.common.ui.ArticleOpener;
import com.ss.android.sdk.minusscreen.feed.ISsFeedCallback;
import com.ss.android.sdk.minusscreen.feed.FeedSdk;
import com.ss.android.sdk.minusscreen.feed.FeedItemClickHandler;
import com.ss.android.sdk.minusscreen.feed.account.FeedCache;
import com.ss.android.sdk.minusscreen.feed.control.WeakCallbackHandler;
import com.ss.android.sdk.minusscreen.feed.ui.dislike.DislikeDialog;
import com.ss.android.sdk.applog.event.EventLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing the article list of a category.
 */
public class ArticleRecentFragment extends BaseFeedListFragment implements PageStateCallback, ResultCallback {

    /** Handler receiving the api callbacks */
    protected final WeakCallbackHandler feedController = new WeakCallbackHandler(this);

    /** current category */
    protected String category;
    /**
     * Read from the "categorytype" argument in onActivityCreated and handed to the adapter; the
     * fragment itself does not branch on it.
     */
    protected int categoryType;

    /** current category key for caching articles lists */
    protected String categoryKey; // category_city

    /**
     * City for the news_local category. It is joined onto category to form categoryKey, sent with
     * every query, and set to "" while a city is still needed.
     */
    protected String cityName;

    // extra parameters of the category, passed to the query
    protected String categoryExtra;

    /** request id set by the client for filtering legal data arrivals from the api */
    protected int requestId = 0;

    /**
     * Set by onActivityResult when request 110 returns RESULT_OK. The next onResume then tries to
     * restore the saved list state, and clears this flag at its end.
     */
    protected boolean reloadOnResume = false;

    /**
     * When true at onResume, the city name and categoryKey are re-read and checkCityChanged runs;
     * onResume always resets it to false.
     */
    protected boolean refreshPending = false;

    /**
     * Shown by onFeedUpdated whenever feedItems is empty; applyNightTheme swaps its image.
     */
    protected ImageView emptyView;

    /**
     * Hidden or shown by onResult after a refresh of news_local, based on bit 1 of cell.adType.
     * Every use checks it for null.
     */
    protected View cityHeader;
    protected TextView cityTipText;
    /**
     * Made visible by showCityNotice while needsLocalCity is true, and hidden otherwise.
     */
    protected TextView cityNoticeView;
    protected List<LinearLayout> headerLayouts = new ArrayList<>();
    protected View headerDivider;
    /**
     * One-shot refresh mode that doLoadData reads and resets to 0. refreshList sets 1, auto
     * refreshes set 2, a tip click sets 3 and the last-read bar sets 4. Modes 2 to 4 become the
     * query's refreshTip ("auto", "tip", "last_read"), and 0 marks a plain user pull for event
     * logging.
     */
    protected int pullMode;
    /**
     * The view built by the superclass; it is also passed to the adapter constructor.
     */
    protected View rootView;

    //本地新闻城市管理
    CategoryManager cityManager;

    // reflection helper reading the list scroll distance
    Reflector listViewHelper = null;

    /**
     * Limits the "local_news_failed" event to once between onActivityCreated calls.
     */
    private boolean localNewsFailedShown = false;

    //子频道“更多”选项
    private int subChannelMoreIndex = -1;

    /**
     * Weak handle on the most recent query thread, so it can be cancelled without the fragment
     * keeping the thread reachable.
     */
    private WeakReference<ArticleQueryThread> pendingTaskRef = null;
    /**
     * Makes the first onResume after onActivityCreated report loading status and skip the
     * automatic refresh.
     */
    private boolean firstLoad = true;

    /**
     * Copied from settings in onActivityCreated. While set, every successful non-empty result
     * schedules message 101, which handleMsg routes to tryShowDislikeTip.
     */
    private boolean dislikeTipEnabled = false;

    /**
     * Baseline for checkAccountChanged; -1 stands for the logged-out state.
     */
    private long lastAccountChangeTime = -1;

    /**
     * From the "use_info_structure" argument. It gates the search bar (only for "__all__") and the
     * sub-channel row (only for other categories).
     */
    private boolean useInfoStructure = false;

    // whether the first pull-down has happened
    private boolean firstPullDone = false;

    /**
     * Read from feedCallback in onActivityCreated, so setFeedCallback must run before then for
     * initSearchBar to see it.
     */
    private boolean searchEnabled = false;

    /**
     * Optional host hook that gets refresh-complete and scroll-offset notifications; every use
     * checks it for null.
     */
    private ISsFeedCallback feedCallback = null;

    public void setFeedCallback(ISsFeedCallback callback) {
        feedCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The FeedSdk is re-initialised only when the fragment is being rebuilt from saved state,
        // and before any view is inflated.
        if (savedInstanceState != null) {
            FeedSdk.reinit(getActivity());
        }
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Resource ids are resolved by name at runtime through ResourcesId, as everywhere else
        // here.
        emptyView = (ImageView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_empty_view"));
        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return ResourcesId.inst().getId("layout", "jrtt_article_list");
    }

    /**
     * Resolves the host: the parent fragment if there is one, otherwise the activity. If a parent
     * fragment exists but does not implement ArticleHostListener, the activity is not tried and
     * null is returned.
     */
    private ArticleHostListener getParentListener() {
        Object parent = getParentFragment();
        if (parent == null) {
            parent = getActivity();
        }
        if (parent instanceof ArticleHostListener) {
            return (ArticleHostListener) parent;
        }
        return null;
    }

    /**
     * Resets per-instance state, reads the arguments, and wires the adapter, header bars and
     * pull-to-refresh listener. This must happen before onResume triggers any load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (settings.shouldShowDislikeDialog()) {
            dislikeTipEnabled = true;
        }
        // Bumping requestId makes onResult drop any result from a query started before this point.
        requestId++;

        // Taking the current change time as the baseline means checkAccountChanged only reports
        // changes made after this moment.
        lastAccountChangeTime = accountManager.getLastChangeTime();

        firstLoad = true;
        pullMode = 0;
        localNewsFailedShown = false;

        ArticleHostListener parent = getParentListener();
        if (parent != null) {
            parent.addIRecentFragment(this);
        }
        FragmentActivity activity = getActivity();

        // Field inherited from the base list fragment; it is switched on for every category here.
        isFilterEnabled = true;

        Bundle args = getArguments();
        if (args != null) {
            category = args.getString("category");
            categoryType = args.getInt("categorytype");
            useInfoStructure = args.getBoolean("use_info_structure");
            categoryExtra = args.getString("category_extra");
        }
        if(feedCallback!=null) {
            searchEnabled = feedCallback.isSearchEnable();
        }

        // A missing or empty category falls back to "__all__", so category is never empty after
        // this point.
        if (StringUtils.isEmpty(category)) {
            category = "__all__";
        }
        if (listLoader != null) {
            listLoader.setChannelName(category);
        }

        // no side margins for the video category
        if ("video".equals(category)) {
            // For "video", the notify bar's side margins are removed. This assumes notifyView's
            // layout params are RelativeLayout params.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notifyView
                    .getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
        }

        // categoryKey starts equal to the category. For news_local it later becomes
        // "news_local_<city>", and it keys the cache flags, tips and preferences.
        categoryKey = category;
        cityManager = CategoryManager.getInstance();
        // The final argument 1 matches getListType and the "list_type" passed when an article
        // opens.
        feedAdapter = new ArticleListAdapter(activity, this, networkMonitor, rootView, this,
                listLoader, feedHost, 1);

        feedAdapter.setSimpleMode(false);
        feedAdapter.setCategory(category);
        feedAdapter.setCategoryType(categoryType);
        // The last-read bar first calls refreshAndKeep, then sets pullMode 4, and only then calls
        // setRefreshing. setRefreshing leads to onPullRefresh and doLoadData, which must find mode
        // 4 already set to send refreshTip "last_read".
        feedAdapter.setOnLastReadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAndKeep(-1, true);
                pullMode = 4;
                listView.setSelection(0);
                pullToRefreshView.setRefreshing();
            }
        });
        // The search bar and sub-channel headers are set up before the adapter is attached to the
        // list.
        registerLifeCycleMonitor(feedAdapter);
        feedAdapter.setListView(listView);
        initSearchBar();
        initSubChannelsIfNeeded();
        listView.setAdapter(feedAdapter);
        listView.setRecyclerListener(feedAdapter);

        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The request is started first; the last-read marker is persisted afterwards, and
                // only when a key exists and caching is on.
                onPullRefresh(true);

                if (!StringUtils.isEmpty(lastItemKey) && shouldUseCache()) {
                    settings.getSettingsHelper().setLastRead(category, lastTimestamp, lastItemKey);
                }
                // The first pull after creation only sets the flag. Later pulls in "__all__" call
                // updateLastRead.
                if (!firstPullDone) {
                    firstPullDone = true;
                } else if("__all__".equals(category)) {
                    updateLastRead(context);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // ignore
            }
        });
        footerMoreText.setText(ResourcesId.inst().getId("string", "jrtt_label_load_more_article"));

        pullToRefreshView.getLoadingLayoutProxy()
                .setRefreshingLabel(getString(ResourcesId.inst().getId("string", "jrtt_loading_article_label")));
        pullToRefreshView.getLoadingLayoutProxy()
                .setPullLabel(getString(ResourcesId.inst().getId("string", "jrtt_label_pull_to_refresh_pull")));
        pullToRefreshView.getLoadingLayoutProxy()
                .setReleaseLabel(getString(ResourcesId.inst().getId("string", "jrtt_label_pull_to_refresh_release")));
    }

    private void updateLastRead(Context context) {
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // make sure the pull list view does not stay in refreshing state
        if (pullToRefreshView.isRefreshing()) {
            pullToRefreshView.onRefreshComplete();
        }
    }

    /**
     * Drops a pending dislike-tip message so it cannot fire while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeMessages(101);
    }

    /**
     * Persists the in-memory last-read marker and clears it, so the next onResume reloads it from
     * settings.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only when caching is on and a key exists; otherwise the stored marker is left as it is.
        if (shouldUseCache() && !StringUtils.isEmpty(lastItemKey)) {
            settings.getSettingsHelper().setLastRead(category, lastTimestamp, lastItemKey);
            lastItemKey = null;
            lastTimestamp = 0;
        }
    }

    /**
     * Decides on resume whether to restore saved list state, apply a city or account change, start
     * a first load or an automatic refresh, and where to scroll. needNotify starts true, and each
     * branch that already loads or must not auto-refresh clears it.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The saved marker is read only when memory holds none, so a marker set during this
        // session is not overwritten.
        if (StringUtils.isEmpty(lastItemKey) && shouldUseCache()) {
            LastReadDataManager.LastReadCell data = settings.getSettingsHelper().getLastRead(category);
            if (data != null) {
                lastItemKey = data.cellKey;
                lastTimestamp = data.readTime;
            }
        }


        handler.removeMessages(101);

        //当前数据为0或者准备要进行数据刷新的情况下，就不需要通知刷新
        boolean needNotify = true;

        int firstInDeque = -1;
        boolean onAdded = false;

        // Restoring saved state is attempted only after an article returned OK and while no
        // request is in flight.
        boolean needRefresh = reloadOnResume && !isLoadingMore;

        // On the first resume the host is told the loading status, and auto-refresh is suppressed.
        if (firstLoad) {
            needNotify = false;
            firstLoad = false;
            notifyLoadingStatus();
        }

        // Re-reads the location; for news_local a non-empty location rebuilds categoryKey as
        // "news_local_<city>".
        if (refreshPending) {
            String location = cityManager.getLocalDisplayName();
            if (!StringUtils.isEmpty(location)) {
                cityName = location;
                if ("news_local".equals(category)) {
                    categoryKey = category + "_" + cityName;
                }
            }
            boolean needsCity = needsLocalCity();
            showCityNotice(needsCity);
        }

        if (needRefresh) {
            needNotify = false;

            //如果状态保存已存在，则使用第一条在deque中得位置
            FeedState suffix = settings.getItemCache(1, category);
            // The saved state supplies a position only when it holds at least as many items as the
            // current list. It replaces the list only when it holds strictly more and passes
            // needsReload.
            if (suffix != null && suffix.items != null && suffix.items.size() >= feedItems.size()) {
                // Example: saved state with 30 items and 20 on screen gives firstInDeque the saved
                // position. If needsReload also passes, the list is replaced and the position is
                // mapped through the adapter. With 20 and 20, only the position is taken.
                firstInDeque = suffix.position;
                if (suffix.items.size() > feedItems.size() && suffix.needsReload(suffix.items, accountManager)) {
                    feedState.copyFrom(suffix);
                    feedItems.clear();
                    feedItems.addAll(suffix.items);
                    if (feedAdapter != null) {
                        // onAdded marks the list as already rebuilt, so refreshAndKeep is skipped
                        // below.
                        firstInDeque = feedAdapter.getListPosition(firstInDeque);
                        onAdded = true;
                    }
                    refreshPending = false;
                }
            }
            //清楚状态持久化的存储
            settings.clearCaches();
        }

        // An empty idle list on the primary page starts a load, unless the local category still
        // needs a city. In that case only the city notice shows.
        if (feedItems != null && feedItems.isEmpty() && !isLoadingMore && !refreshPending) {
            needNotify = false;
            if (isPrimaryPage()) {
                boolean needsCity = needsLocalCity();
                showCityNotice(needsCity);
                if (!needsCity) {
                    loadData();
                }
            }
        } else if (refreshPending) { // when location changed
            // The pending location change is handled by checkCityChanged, which may clear and
            // reload the list; the scroll target is dropped.
            needNotify = false;
            firstInDeque = -1;
            onAdded = true;
            checkCityChanged();
        }

        refreshPending = false;

        if (isPrimaryPage()) {
            // A logged-in state change since the last check clears the list and reloads it, but
            // only when something is on screen, nothing is loading and the network is up.
            if (checkAccountChanged() && !isLoadingMore && !feedItems.isEmpty() && networkMonitor.isAvailable()) {
                needNotify = false;
                firstInDeque = -1;
                feedItems.clear();
                feedState.reset();
                refreshList();
                onAdded = true;
                // loadState is set to 0 when logged in and to 1 otherwise, the same choice made in
                // onSetAsPrimaryPage and onPullRefresh.
                if (accountManager.isLoggedIn()) {
                    feedState.loadState = 0;
                } else {
                    feedState.loadState = 1;
                }
                boolean needsCity = needsLocalCity();
                showCityNotice(needsCity);
                if (!needsCity) {
                    loadData();
                }
            }
        } else {
            //非当前主要的Fragment，不自动刷新
            needNotify = false;
        }
        // Cleared unconditionally, so a reload request is acted on at most once.
        reloadOnResume = false;

        // When nothing replaced the list, refreshAndKeep redraws it and returns the position to
        // scroll to, starting from any restored position.
        if (!onAdded) {
            firstInDeque = refreshAndKeep(firstInDeque, false);
        }
        scrollToItem(firstInDeque);

        // Automatic refresh: a non-empty idle list, a host listener present, the network up, and a
        // category cache that settings reports as not fresh. A standalone fragment with no host
        // never auto-refreshes here. Mode 2 is logged as "refresh_auto".
        if (!isLoadingMore && needNotify && feedItems != null && !feedItems.isEmpty() &&
                getParentListener() != null && networkMonitor.isAvailable() &&
                !settings.isCacheFresh(categoryKey)) {
            pullMode = 2;
            isRefreshing = true;
            loadData();
        }

        // After all resume handling, the primary page may show the "new items" category tip.
        if (!isLoadingMore && feedItems != null && !feedItems.isEmpty() && isPrimaryPage()) {
            tryShowCategoryTip();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        feedAdapter = null;
        // Cancels the in-flight query thread after the adapter is dropped; onResult also ignores
        // results once the view is gone.
        cancelPendingTask();
    }

    /**
     * cancel loading thread
     */
    private void cancelPendingTask() {
        // The weak reference may already be cleared; a null task is simply skipped.
        ArticleQueryThread task = pendingTaskRef != null ? pendingTaskRef.get() : null;
        if (task != null) {
            task.cancel();
        }
        // The reference is cleared even when nothing was cancelled.
        pendingTaskRef = null;
    }

    /**
     * Returns true only for news_local when the location differs from cityName. The list is then
     * cleared and rekeyed, and reloaded when a city is available. Example: cityName "A" and
     * location "B" give categoryKey "news_local_B".
     */
    private boolean checkCityChanged() {
        if (isDestroyed()) { // in case of not attached to host activity
            return false;
        }
        if (!"news_local".equals(category)) {
            return false;
        }
        String location = cityManager.getLocalDisplayName();
        if (StringUtils.equal(cityName, location)) {
            return false;
        }
        // Old city items are dropped before the new key is built, so they are never shown under
        // the new city.
        feedItems.clear();
        feedState.reset();
        refreshList();

        boolean needsCity = needsLocalCity();
        showCityNotice(needsCity);

        // If a city is still needed, cityName becomes "" and the key becomes "news_local_".
        cityName = location;
        if (needsCity) {
            cityName = "";
        }
        categoryKey = category + "_" + cityName;

        if (!needsCity) {
            // Bumping requestId discards any result still in flight for the old city. The loading
            // and refresh flags are then reset so the new load is not blocked by isLoadingMore.
            ++requestId;
            isLoadingMore = false;
            completeRefresh();
            isRefreshing = false;
            if (isPrimaryPage() && networkMonitor.isAvailable()) {
                loadData();
            }
        }
        return true;
    }

    /**
     * The parameter is true while a city still has to be chosen; the notice view may not exist,
     * hence the null check.
     */
    private void showCityNotice(boolean hasNative) {
        if(cityNoticeView==null) return;
        if(hasNative) {
            cityNoticeView.setVisibility(View.VISIBLE);
        }else {
            cityNoticeView.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the local news category still has no city selected
     */
    private boolean needsLocalCity() {
        // True only for news_local with no usable city (empty or equal to "本地") and only when
        // cityManager reports a local category.
        if (!"news_local".equals(category)) {
            return false;
        }
        // Any other non-empty city name means a city is set.
        if (!StringUtils.isEmpty(cityName) && !"本地".equals(cityName)) {
            return false;
        }
        return cityManager != null && cityManager.hasLocalCategory();
    }

    /**
     * Check the account change time to decide whether the list should be refreshed
     * @return if the list can be refreshed
     */
    boolean checkAccountChanged() {
        // Reports each account change once, because the baseline is updated whenever a change is
        // reported. Example: logged in with baseline 100 and manager time 200 returns true and
        // stores 200; the next call returns false. After logout with baseline 200, it returns true
        // and stores -1; further calls return false.
        boolean needReload = false;
        if (accountManager.isLoggedIn()) {
            if (lastAccountChangeTime != accountManager.getLastChangeTime()) {
                needReload = true;
                lastAccountChangeTime = accountManager.getLastChangeTime();
            }
        } else if (lastAccountChangeTime > 0) {
            // A positive baseline while logged out means the user has logged out since the last
            // check.
            needReload = true;
            lastAccountChangeTime = -1;
        }
        return needReload;
    }

    /**
     * Is the fragment currently on active (calculated by parent fragment or activity)
     */
    public boolean isPrimaryPage() {
        // Without a host listener the fragment treats itself as primary.
        ArticleHostListener hostListener = getParentListener();
        if (hostListener != null) {
            return hostListener.isPrimaryPage(this);
        }
        return true;
    }

    /**
     * Reapplies the theme and redraws the rows; does nothing once the view is invalid.
     */
    public void refreshViews() {
        if (!isViewValid()) {
            return;
        }
        refreshNightMode();
        if (feedAdapter != null) {
            // Child views are marked for reuse before the data set is redrawn.
            markChildrenForReuse();
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Recolours the empty image, the city bar and every recorded sub-channel row for the current
     * theme, then redraws the list.
     */
    @Override
    protected void applyNightTheme(Resources res, boolean isNightMode) {
        super.applyNightTheme(res, isNightMode);

        //如果是夜间模式显示，则使用夜间模式图标
        emptyView.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_detail_loading"), isNightMode));

        //City Bar
        if (cityHeader != null && cityTipText!=null) {
            // The city bar is recoloured only when cityHeader and cityTipText exist; headerDivider
            // and cityNoticeView are then used without a further null check.
            cityTipText.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_list_city_category_tip_text"), isNightMode)));
            cityTipText.setCompoundDrawablesWithIntrinsicBounds(0, 0, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_city_native"), isNightMode), 0);
            headerDivider.setBackgroundColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_divider"), isNightMode)));
            cityNoticeView.setCompoundDrawablesWithIntrinsicBounds(0,NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_arrow_channel"), isNightMode), 0, 0);
            cityNoticeView.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_list_city_category_hint_text"), isNightMode)));
        }

        //子频道设置
        if (headerLayouts != null && headerLayouts.size() > 0) {
            // For each sub-channel row, the row and its parent take the page background, ImageView
            // siblings in the parent take the divider colour, and TextView chips are restyled.
            for (int i = 0; i < headerLayouts.size(); i++) {
                LinearLayout headerLayout = headerLayouts.get(i);
                if (headerLayout != null) {
                    headerLayout.setBackgroundColor(getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_activity_bg_color"), isNightMode)));
                    LinearLayout parentLayout = (LinearLayout) headerLayout.getParent();
                    if( parentLayout != null) {
                        parentLayout.setBackgroundColor(getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_activity_bg_color"), isNightMode)));
                        for(int j = 0; j < parentLayout.getChildCount(); j++ ) {
                            View view = parentLayout.getChildAt(j);
                            if(view instanceof ImageView) {
                                view.setBackgroundColor(getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinxian1"), isNightMode)));
                            }
                        }
                    }
                    int size = headerLayout.getChildCount();
                    for (int index = 0; index < size; index++) {
                        View child = headerLayout.getChildAt(index);
                        if (child instanceof TextView) {
                            ((TextView) child).setTextColor(getResources().getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_btn_common_text"), this.isNightMode)));
                            ((TextView) child).setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_subchannel_text"), isNightMode));
                        }
                    }
                }
            }
        }
        if(feedAdapter != null){
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called after list updates: shows the empty image when nothing is listed, and flags dividers
     * in front of runs of cellType 17.
     */
    @Override
    protected void onFeedUpdated() {
        emptyView.setVisibility(feedItems.isEmpty() ? View.VISIBLE : View.GONE);

        int size = feedItems.size();
        // Example: cell types [0, 17, 17] flag item 0 only. The second 17 follows another 17, and
        // a -1 separator before a 17 is never flagged.
        for (int i = 0; i < size; ++i) {
            FeedItem item = feedItems.get(i);
            if (item.cellType == 17 && i > 0) {
                FeedItem before = feedItems.get(i - 1);
                if (before.cellType != 17 && before.cellType != -1) {
                    before.showDivider = true;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 110 is the one onItemClick2 passes to openArticleForResult. Results for
            // it are not forwarded to the superclass, and only RESULT_OK schedules a reload.
            case 110:
                //打开文章，返回
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (settings == null) {
                    return;
                }
                // reload the category on resume
                reloadOnResume = true;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Tells the host each time isLoadingMore changes (request start and result) and on the first
     * resume.
     */
    void notifyLoadingStatus() {
        ArticleHostListener parent = getParentListener();
        if (parent != null) {
            parent.onLoadingStatusChanged(this);
        }
    }

    /**
     * Called by parent activity/fragment when user is to refresh the list.
     */
    public void refreshList(boolean byUser) {
        // Ignored while the view is invalid or a request is running; when a city is still needed,
        // only the no-city notice shows.
        if (!isViewValid()) {
            return;
        }
        if (isLoadingMore) {
            return;
        }
        if (needsLocalCity()) {
            showNotifyResId(ResourcesId.inst().getId("string", "jrtt_city_category_list_notify_no_city"));
            return;
        }

        // byUser only selects which events are logged; both paths start the same refresh.
        if (byUser) {
            sendListEvent("refresh_click");
            EventLogger.onEventSimple(getActivity(), "category", "refresh_click_category_name_all");
        } else {
            sendListEvent("refresh_button");
            EventLogger.onEventSimple(getActivity(), "category", "refresh_button_all");
        }

        // pullMode 1 is set before setRefreshing, which goes through the pull listener to
        // onPullRefresh and doLoadData.
        pullMode = 1;
        pullToRefreshView.setRefreshing();
    }

    /**
     * Called by host to make this as the primary page so as to deal with some checks
     */
    public void onSetAsPrimaryPage() {
        // Runs checks when the host makes this page primary: account change, local-news city, and
        // whether to refresh automatically or just show the category tip.
        if (!isViewValid()) {
            Logger.debug("ArticleRecentFragment", "onSetAsPrimaryPage !viewValid " + categoryKey); // DEBUG
            return;
        }

        Logger.debug("ArticleRecentFragment", "onSetAsPrimaryPage " + categoryKey + " " + isLoadingMore); // DEBUG
        boolean loadTip = true;
        // checkAccountChanged runs before the loading check, so a change seen while loading is
        // consumed without a reload.
        boolean networkChanged = checkAccountChanged();

        // While a request is running, only the category tip is checked, without the interval, and
        // nothing else happens.
        if (isLoadingMore) {
            checkCategoryTip(false);
            return;
        }

        // Logs the missing-city event once until the next onActivityCreated.
        if (!localNewsFailedShown && needsLocalCity()) {
            localNewsFailedShown = true;
            sendEvent("local_news_failed", false);
        }

        // A city change is handled completely by checkCityChanged, including the reload and the
        // city notice.
        if ("news_local".equals(category) && checkCityChanged()) {
            return;
        }

        // An account change with items on screen and the network up clears the list and loads
        // fresh data; the tip is then checked without the interval.
        if (networkChanged && !feedItems.isEmpty() && networkMonitor.isAvailable()) {
            feedItems.clear();
            feedState.reset();
            refreshList();
            if (accountManager.isLoggedIn()) {
                feedState.loadState = 0;
            } else {
                feedState.loadState = 1;
            }
            loadData();
            loadTip = false;
        } else {
            boolean reload = false;
            // An empty list is always reloaded. A non-empty one is reloaded as mode 2 only when
            // online, because category was defaulted in onActivityCreated and so is never empty
            // here.
            if (feedItems.isEmpty()) {
                reload = true;
            } else if (!StringUtils.isEmpty(category)) {
                reload = true;
                // A non-empty list is auto-refreshed (mode 2) only when networkMonitor is available.
                if (reload && networkMonitor.isAvailable()) {
                    pullMode = 2;
                } else {
                    reload = false;
                }

            }
            // The reload goes through the pull view rather than loadData directly, so the
            // refreshing header is shown.
            if (reload) {
                loadTip = false;
                pullToRefreshView.setRefreshing(false);
            }
        }
        // The interval-limited tip is shown only when no reload was started.
        if (loadTip) {
            tryShowCategoryTip();
        } else {
            checkCategoryTip(false);
        }
        if (feedAdapter != null) {
            feedAdapter.onPrimary();
        }
    }

    /**
     * Lets the adapter react to the page leaving the primary position.
     */
    public void onUnsetAsPrimaryPage() {
        if (feedAdapter != null) {
            feedAdapter.onNotPrimary();
        }
    }

    public String getCategory() {
        return category;
    }

    /**
     * Shows the category tip like "xx new messages" if needed
     */
    void tryShowCategoryTip() {
        checkCategoryTip(true);
    }

    /**
     * Shows the cached "new items" tip for categoryKey. withInterval is passed to the settings
     * lookup, and 100 is the notify type used for this tip throughout.
     */
    void checkCategoryTip(boolean withInterval) {
        Logger.debug("ArticleRecentFragment", "checkCategoryTip " + categoryKey + " " + withInterval); // DEBUG

        // data may not ready
        if (feedItems == null || feedItems.isEmpty()) {
            return;
        }

        // view may not ready
        if (notifyView == null || notifyText == null) {
            return;
        }

        // attempt to show the tip
        String tip = settings.getCachedFeedTitle(categoryKey, withInterval);
        // An empty tip from settings means nothing is shown.
        if (!StringUtils.isEmpty(tip)) {
            // notifyView's tag holds the type of the bar now showing; a non-Integer tag counts as
            // no type.
            int type = -1;
            Object tag = notifyView.getTag();
            if (tag instanceof Integer) {
                type = (int) tag;
            }
            // Skips showing again when the same tip text is already on the bar.
            if (type != 100 || !tip.equals(notifyText.getText())) { // check tip content if the tip is already showing
                // Example: 300 refresh seconds gives 300000 ms. The cache flag is set to now plus
                // 300000, and the bar is shown for that long.
                long interval = settings.getCacheRefreshSeconds() * 1000L;
                settings.setCacheFlag(categoryKey, System.currentTimeMillis() + interval);
                showNotifyBar(100, tip, 0, true, interval, true, 0);
            }
        }
    }

    @Override
    protected void hideNotifyBar(int type) {
        switch (type) {
            // Hiding the tip bar stamps the cache flag with the current time.
            case 100:
                settings.setCacheFlag(categoryKey, System.currentTimeMillis());
                break;
            default:
                break;
        }
        super.hideNotifyBar(type);
    }

    @Override
    protected void onNotifyTipClick(int type) {
        switch (type) {
            case 100:
                if (isViewValid() && !isLoadingMore) {
                    // A tip tap refreshes as mode 3, logged as "tip_refresh" and sent with
                    // refreshTip "tip"; it is ignored while a request runs.
                    pullMode = 3;
                    pullToRefreshView.setRefreshing();
                }
                break;
            default:
                super.onNotifyTipClick(type);
                break;
        }
    }

    @Override
    protected void onNotifyUndoClick(int type) {
        switch (type) {
            // The tip bar's undo action does nothing.
            case 100:
                break;
            default:
                super.onNotifyUndoClick(type);
                break;
        }
    }

    /**
     * Argument of the latest onPullRefresh. doLoadData uses it to decide whether to show the
     * loading and offline notices and whether to finish the spinner.
     */
    private boolean refreshFromUser;

    /**
     * Entry point for every pull-down refresh. It rejects pulls while loading or while a city is
     * missing, logs plain pulls, applies any account change and calls doLoadData directly.
     */
    public void onPullRefresh(boolean fromUser) {
        refreshFromUser = fromUser;
        // While a request is in flight, a user pull only shows the loading hint and collapses the
        // spinner; pullMode is reset so the mode is not reused later.
        if (isLoadingMore && refreshFromUser) {
            showNotifyResId(ResourcesId.inst().getId("string", "jrtt_ss_hint_loading"));
            completeRefresh();
            pullMode = 0;
            return;
        }
        // Without a city the pull is cancelled and the notice shown.
        if (needsLocalCity()) {
            showNotifyResId(ResourcesId.inst().getId("string", "jrtt_city_category_list_notify_no_city"));
            pullToRefreshView.onRefreshComplete();
            pullMode = 0;
            return;
        }
        // Mode 0 means a plain user pull; modes 1 to 4 are logged by their callers or by
        // doLoadData.
        if (pullMode == 0) {
            sendListEvent("refresh_pull");
            EventLogger.onEventSimple(getActivity(), "category", "refresh_pull_all");
        }

        // isRefreshing makes doLoadData query the top of the list instead of the bottom.
        isRefreshing = true;
        updateLastActiveTime(false);
        // An account change clears the list, so the reload starts from an empty list.
        boolean newData = checkAccountChanged();
        if (newData && !feedItems.isEmpty()) {
            feedItems.clear();
            feedState.reset();
            refreshList();
            if (accountManager.isLoggedIn()) {
                feedState.loadState = 0;
            } else {
                feedState.loadState = 1;
            }
        }
        doLoadData();
    }

    /**
     * Example: "__all__" gives "click_headline", "video" gives "click_video", and an empty
     * category gives null.
     */
    @Override
    protected String getCategoryName() {
        String title = null;
        if ("__all__".equals(category)) {
            title = "click_headline";
        } else if (!StringUtils.isEmpty(category)) {
            title = "click_" + category;
        }
        return title;
    }

    /**
     * Label key built from list type 1 and the category.
     */
    public String getCategoryLabel() {
        return LabelStyler.resolveCategoryKey(getListType(), category);
    }

    /**
     * Handles a row tap: logs events, saves the list state for restoring on return, then opens the
     * article through the configured opener with request code 110.
     */
    @Override
    protected void onItemClick2(int position, FeedItem item, View view, boolean showComment) {
        Activity activity = getActivity();
        if (activity == null || item == null) {
            return;
        }

        final Article article = item.article;
        final String umengTitle = getCategoryName();

        // The comment-click event needs a positive group id; the count is 0 when the article has
        // no comment data.
        if (showComment && article != null && article.mGroupId > 0) {
            long cmt = article.mComment != null ? article.mComment.commentCount : 0;
            JSONObject extras = new JSONObject();
            try {
                extras.put("item_id", article.mItemId);
                extras.put("aggr_type", article.mAggrType);
            } catch (JSONException e) {
                // ignore
            }
            EventLogger.onEventWithExtras(getActivity(), "click_list_comment", umengTitle, article.mGroupId, cmt, extras);
        }

        // sendArticleEvent itself skips articles without a positive group id.
        sendArticleEvent("detail_click", article);

        // Stores the tapped position and the live item list in item-cache slot 1; onResume reads
        // slot 1 after a RESULT_OK return.
        feedState.position = position;
        feedState.items = feedItems;
        settings.putItemCache(feedState, 1, category);

        // open the article through the configured opener
        ArticleOpener articleOpener = settings.getArticleOpener();
        // The extra "go_detail" event is sent only when the opener is a FeedItemClickHandler.
        if (articleOpener instanceof FeedItemClickHandler) {
            long itemId = article.mItemId;
            int aggrType = article.mAggrType;

            JSONObject jsonobj = null;
            try {
                jsonobj = new JSONObject();
                if (jsonobj.has("item_id") == false) {
                    jsonobj.put("item_id", itemId);
                }
                if (jsonobj.has("aggr_type") == false) {
                    jsonobj.put("aggr_type", aggrType);
                }
            } catch (Exception e) {
                // ignore
            }
            EventLogger.onEventWithExtras(getActivity(), "go_detail", umengTitle, article.mGroupId, item.adId, jsonobj);
        }


        if (articleOpener != null) {
            HashMap<String, Object> extra = new HashMap<>();
            // list_type 1 matches getListType; view_comments and is_jump_comment both follow
            // showComment.
            extra.put("list_type", 1);
            extra.put("category", category);
            extra.put("view_comments", showComment);
            extra.put("is_jump_comment", showComment);
            // Request code 110 routes the result back to onActivityResult; the last argument marks
            // rows that carry a positive adId.
            articleOpener.openArticleForResult(context, this, extra,
                    110, article, item.adId > 0);

            // Slide-in transition, the same one used when opening search.
            activity.overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
                    ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
        }
    }

    /**
     * Kick off loading when scrolled to bottom of list view
     */
    void checkLoadMore() {
        // Called from onScroll near the end of the list; starts a load only when idle and the list
        // is not empty.
        if (isLoadingMore) {
            return;
        }
        if (feedItems.isEmpty()) {
            return;
        }
        // The footer is hidden before the flags are checked, so it stays hidden when neither flag
        // allows a load.
        footerHolder.hide();
        // Nothing can load when both flags are off.
        if (!feedState.canRefresh && !feedState.canLoadMore) {
            return;
        }
        // Online, a load starts only when canRefresh is set, the fragment is active and over 1000
        // ms have passed since lastActiveTime. Example: 1500 ms passes and 800 ms does not.
        if (networkMonitor.isAvailable()) { // top
            if (feedState.canRefresh) {
                long now = System.currentTimeMillis();
                if (isActive() && now - lastActiveTime > 1000L) {
                    loadData();
                }
            }
        } else if (feedState.canLoadMore) { // last
            // Offline, canLoadMore alone decides, and doLoadData then reads from cache.
            loadData();
        }
    }

    /**
     * Every load request goes through doLoadData.
     */
    @Override
    protected void loadData() {
        doLoadData();
    }

    /**
     * Actual method to make the network request, don't call directly
     */
    private void doLoadData() {
        // The mode is taken and cleared first, so every path, including the early returns below,
        // uses up a pending mode.
        int mode = pullMode;
        pullMode = 0;

        // A new request cancels any pending dislike-tip message; onResult reschedules it.
        handler.removeMessages(101);

        // feedItems may be null once the fragment's data has been released; nothing is loaded
        // then.
        if (feedItems == null) {
            // may be recycled
            return;
        }

        // Only one request runs at a time; a user refresh arriving now gets the loading hint.
        if (isLoadingMore) {
            if (refreshFromUser) {
                showNotifyResId(ResourcesId.inst().getId("string", "jrtt_ss_hint_loading"));
            }
            return;
        }

        FragmentActivity activity = getActivity();
        // Without an activity no query thread can be created.
        if (activity == null) { // in case the fragment is not attached

            return;
        }

        // An empty list is always fetched as a top refresh.
        if (feedItems.isEmpty()) {
            isRefreshing = true;
        }
        if (!isRefreshing) { // reset the manual refresh mode
            pullMode = 0;
        }

        boolean loadFromCache = false;
        // When networkMonitor is unavailable the query reads from cache. A refresh then gives up as
        // soon as any content exists or nothing more can load.
        if (!networkMonitor.isAvailable()) {
            loadFromCache = true;
            footerHolder.hide();
            if (isRefreshing) {
                if (!feedItems.isEmpty() || (feedItems.isEmpty() && !feedState.canLoadMore)) {
                    // ignore until some content availble
                    isRefreshing = false;
                    if (refreshFromUser) {
                        completeRefresh();
                        showNotifyTextTimed(getString(ResourcesId.inst().getId("string", "jrtt_network_unavailable")), true);
                    }
                    return;
                }
            } else if (!feedState.canLoadMore) { // no more article
                return;
            }
        } else if (!isRefreshing && !feedState.canRefresh) { // no more article
            // Online, a bottom load needs canRefresh; a refresh always proceeds.
            return;
        }

        // Bottom loads log "load_more"; refreshes log only modes 2 and 3 here.
        if (!isRefreshing) {
            sendListEvent("load_more");
            EventLogger.onEventSimple(getActivity(), "category", "load_more_all");
        } else if (mode == 2) {
            sendListEvent("refresh_auto");
            EventLogger.onEventSimple(getActivity(), "category", "refresh_auto_category_name_all");
        } else if (mode == 3) {
            sendListEvent("tip_refresh");
            EventLogger.onEventSimple(getActivity(), "category", "tip_refresh_all");
        }

        // For a user refresh, the spinner is shown without calling the refresh listener, so
        // onPullRefresh is not entered again, and a showing category tip (type 100) is hidden.
        if (isRefreshing && refreshFromUser) {
            if (!pullToRefreshView.isRefreshing()) {
                pullToRefreshView.setRefreshingWithoutListener();
            }
            if (notifyView != null && notifyView.getVisibility() == View.VISIBLE && getNotifyTag() == 100) {
                hideNotify();
            }
        }

        // isLoadingMore stays true until onResult accepts this request's cell. The new requestId
        // becomes that cell's cellId.
        isLoadingMore = true;
        notifyLoadingStatus();
        ++requestId;

        // A bottom load on a non-empty list shows the footer spinner; a refresh or an empty list
        // hides it.
        if (!feedItems.isEmpty() && !isRefreshing) { // footer
            footerHolder.showLoading();
            footerText.setText(ResourcesId.inst().getId("string", "jrtt_loading_article_label"));
        } else {
            footerHolder.hide();
        }

        // after bounds a top refresh and before bounds a bottom load; the unused bound stays 0,
        // and each query asks for 20 items.
        long before = 0;
        long after = 0;
        int count = 20;

        if (isRefreshing) {
            if (!feedItems.isEmpty() && !feedState.loading) {
                long first = feedItems.get(0).behotTime;
                // Example: lastRefreshTime 500 and a first item at 480 give after 500. An empty
                // list, or feedState.loading, leaves after at 0.
                after = feedState.lastRefreshTime > first ? feedState.lastRefreshTime : first;
                Logger.debug("ArticleRecentFragment", "query top: " + feedState.lastRefreshTime + " " + first); // DEBUG
            }
        } else {
            long last = feedItems.get(feedItems.size() - 1).behotTime;
            // Example: last item time 350 with lastLoadTime 300 gives 300; with lastLoadTime 400
            // or 0 it gives 350. A non-positive last item time takes any positive lastLoadTime.
            before = feedState.lastLoadTime > 0 && (feedState.lastLoadTime < last || last <= 0) ?
                    feedState.lastLoadTime : last;
            Logger.debug("ArticleRecentFragment", "query bottom: " + feedState.lastLoadTime + " " + last); // DEBUG
        }
        // Modes 0 and 1 send no refresh tip.
        String refreshTip = null;
        switch (mode) {
            case 2:
                refreshTip = "auto";
                break;
            case 3:
                refreshTip = "tip";
                break;
            case 4:
                refreshTip = "last_read";
                break;
            default:
                break;
        }

        // True only for an online refresh of an empty list that has never recorded a refresh time.
        boolean pullFromEmpty = !loadFromCache && isRefreshing && feedItems.isEmpty();
        if (feedState != null && feedState.lastRefreshTime > 0) {
            pullFromEmpty = false;
        }

        // Besides the paging bounds, the cell carries the request id, the cache-only flag, the
        // refresh tip, the city and the category extra.
        ControlCell controlCell = new ControlCell(requestId, category, loadFromCache, after,
                before, count, pullFromEmpty, false, refreshTip, cityName, categoryExtra);

        // The query thread reports back through feedController, which leads to onResult.
        ArticleQueryThread task = new ArticleQueryThread(activity, feedController, controlCell);
        task.start();
        // The old task is cancelled after the new one starts; the reference is then pointed at the
        // new task.
        cancelPendingTask();
        pendingTaskRef = new WeakReference<>(task);
    }

    /**
     * Collapses the pull header and tells the host callback.
     */
    private void completeRefresh() {
        pullToRefreshView.onRefreshComplete();
        if(feedCallback!=null) {
            feedCallback.onRefreshComplete();
        }
    }

    /**
     * Applies one query result. Stale cells are dropped. Failures show an error and log the
     * status. A refresh puts the new items in front of the list; a bottom load merges them at the
     * end. Paging flags, times and notices are updated, and a follow-up query may start.
     */
    @Override
    public void onResult(boolean success, ControlCell cell) {
        if (!isViewValid()) {
            return;
        }
        // A cell whose id is not the latest requestId belongs to a superseded query and is
        // ignored.
        if (cell == null || requestId != cell.cellId) {
            return; // not current request
        }

        // Captured before isRefreshing is cleared; later it decides whether the last-read key may
        // move.
        boolean refreshed = isRefreshing && success;
        isLoadingMore = false;
        notifyLoadingStatus();
        // After a news_local refresh, bit 1 of cell.adType hides the city header; otherwise the
        // header is shown.
        if (isRefreshing && "news_local".equals(category)) {
            boolean hideCityHeader = false;
            if ((cell.adType & 1) > 0) {
                hideCityHeader = true;
            }
            if (cityHeader != null) {
                cityHeader.setVisibility(hideCityHeader ? View.GONE : View.VISIBLE);
            }
        }
        // A refresh collapses the spinner; a bottom load stamps the active time instead.
        footerHolder.hide();
        if (isRefreshing) {
            completeRefresh();
        } else {
            updateLastActiveTime(true);
        }

        // The status code comes from cell.clickCount; tab and msg make up the "load_status" event
        // label.
        int status = cell.clickCount;
        String tab = "__all__".equals(category) ? "newtab" : "category";
        String msg = isRefreshing ? "refresh" : "load_more";

        String statMsg = "unknown_error";
        if (!success) {
            // Status 19 with items already on screen is logged but not shown; every other failure
            // shows the error text for its status.
            if (status != 19 || feedItems.isEmpty()) {
                showNotifyResId(AppUtil.getErrorMessageId(status));
            }
            if (isRefreshing) {
                isRefreshing = false;
            }
            // Example: status 13 on a refresh of "__all__" logs "newtab_refresh_connect_timeout";
            // statuses not listed log "unknown_error".
            switch (status) {
                case 12:
                    statMsg = "no_connection";
                    break;
                case 13:
                    statMsg = "connect_timeout";
                    break;
                case 14:
                    statMsg = "network_timeout";
                    break;
                case 15:
                    statMsg = "network_error";
                    break;
                case 16:
                    statMsg = "server_error";
                    break;
                case 17:
                    statMsg = "api_error";
                    break;
                case 19:
                    statMsg = "service_unavailable";
                    break;
                default:
                    break;
            }
            // Failures return here, leaving feedItems and feedState unchanged.
            EventLogger.onEvent(getActivity(), "load_status", tab + "_" + msg + "_" + statMsg, cell.viewCount, 0);
            return;
        }

        EventLogger.onEventSimple(getActivity(), "load_status", tab + "_" + msg + "_" + "done");

        // The feed cache trims its list using this cell before the items are merged.
        FeedCache.getInstance().trimFeedList(cell);

        // queryNext starts a follow-up refresh at the end; hasMore marks the result as having
        // further pages.
        boolean queryNext = cell.isLoadingCell && cell.mIsNew;

        boolean hasMore = cell.isSticky || queryNext;

        // Taken before any merge, so it reflects whether the screen was empty when the result
        // arrived.
        boolean empty = feedItems.isEmpty();

        // Drops re-delivered articles and some cellType 10 entries from the incoming items, and
        // may flag cell.article.
        removeDuplicateItems(cell.items, cell.article);

        // Settings merges the incoming items into the list actually used below.
        List<FeedItem> result = settings.mergeFeedItems(cell.items);
        List<FeedItem> newList = new ArrayList<>();
        boolean scrollToTop = false;
        boolean hasNotice = false;
        if (!result.isEmpty()) {
            // The preference time is the cell's lastReadTime for new data and the current time
            // otherwise; a non-positive time is not stored.
            long lastTime = cell.lastReadTime;
            if (!cell.mIsNew) {
                lastTime = System.currentTimeMillis();
            }
            if (lastTime > 0) {
                settings.setIntPreferenceAlt(categoryKey, lastTime);
            }
        } else if (isRefreshing && !cell.mIsNew) {
            // An empty refresh of non-new data still records now as the time for this categoryKey.
            settings.setIntPreferenceAlt(categoryKey, System.currentTimeMillis());
        }

        // hasNew is set only by a bottom load and is used when that load adds nothing.
        boolean hasNew = false;
        // Refresh branch: the new items go in front of the current list, and the list is scrolled
        // to the top.
        if (isRefreshing) {
            scrollToTop = true;
            isRefreshing = false;

            int itemCount = 0;

            // For a refresh of an empty screen, data younger than the cache TTL cancels the
            // follow-up query. Example: a 600 s TTL and data 100 s old give no chained request.
            if (empty && !result.isEmpty() && cell.lastReadTime > 0) {
                long now = System.currentTimeMillis();
                long interval = settings.getCacheTtlSeconds();
                long lastDataTime = cell.lastReadTime;
                // lastReadTime is compared in milliseconds against the TTL seconds times 1000.
                if (now - lastDataTime < interval * 1000L) {
                    Logger.info("ArticleRecentFragment", "lastTime is " + lastDataTime + " and interval is " + interval * 1000L);
                    queryNext = false;
                }
            }

            // The merge here counts unread new items, excluding any with a read timestamp.
            // Clearing feedItems afterwards sends the code into the empty-list path, which keeps
            // this count but replaces newList with result.
            if (!feedItems.isEmpty() && !result.isEmpty() &&
                    (cell.publishTime <= 0 || !cell.isSticky && cell.isSelected)) {
                newList = FeedMerger.mergeLists(feedItems, result, false);
                itemCount = newList.size();
                // don't count items already read
                Iterator<FeedItem> it = newList.iterator();
                while (it.hasNext()) {
                    FeedItem item = it.next();
                    if (item.article != null && item.article.mReadTimestamp > 0) {
                        itemCount--;
                    }
                }
                if (itemCount < 0) {
                    itemCount = 0;
                }
                // After this clear, the branch below treats the list as empty.
                feedItems.clear();
            }

            // Onto an empty list the result is used as is; hasMore picks the login state,
            // otherwise the cell's favourite flag picks loadState 0 or 1.
            if (feedItems.isEmpty()) {
                newList = result;
                boolean loadFromTop;
                if (hasMore) {
                    loadFromTop = accountManager.isLoggedIn();
                } else {
                    loadFromTop = cell.mIsFavorite;
                }
                if (loadFromTop) {
                    feedState.loadState = 0;
                } else {
                    feedState.loadState = 1;
                }
            } else {
                // Onto a non-empty list, mergeLists yields the items to put in front; its size
                // less the read items gives the update count.
                newList = FeedMerger.mergeLists(feedItems, result, false);
                itemCount = newList.size();
                // don't count items already read
                Iterator<FeedItem> it = newList.iterator();
                while (it.hasNext()) {
                    FeedItem item = it.next();
                    if (item.article != null && item.article.mReadTimestamp > 0) {
                        itemCount--;
                    }
                }
                if (itemCount < 0) {
                    itemCount = 0;
                }
                // loadState advances according to the cell's favourite flag.
                feedState.advanceLoadState(cell.mIsFavorite);
            }

            int size = newList.size();
            // lastRefreshTime only moves forward to the cell's display time.
            if (feedState.lastRefreshTime < cell.displayTime) {
                feedState.lastRefreshTime = cell.displayTime;
            }
            // An empty refresh records the bottom time for an empty screen and shows a notice
            // (offline, a default tip, or the cell's tip), then stops before any list change.
            if (size <= 0) {
                if (empty && cell.refreshTime > 0) {
                    feedState.lastLoadTime = cell.refreshTime;
                }
                // When the cell is marked sticky, the network-unavailable notice shows, and an
                // empty screen stops paging further.
                if (cell.isSticky) { // offline
                    showNotifyResIdTimed(ResourcesId.inst().getId("string", "jrtt_network_unavailable"), true);
                    if (empty) {
                        feedState.canLoadMore = false;
                    }
                } else if (cell.article == null) {
                    showFeedTipDefault(null, true);
                } else {
                    showFeedTipDefault(cell.article, false);
                }
                return;
            }

            // A tip carried by the cell is shown with the item count and suppresses the generic
            // update notice below.
            if (cell.article != null) {
                hasNotice = true;
                showFeedTip(cell.article, false, size);
            }

            // newly fetched article list should always be before which currently has
            newList.addAll(feedItems);
            // feedItems is refilled from newList further down, after the switch items are removed.
            feedItems.clear();

            // With more pages, paging is re-enabled both ways; feedState.loading is cleared only
            // for the first fill of an empty screen with cell.isRead.
            if (hasMore) {
                // A loading flag left true makes the next refresh query without an after bound, as
                // doLoadData shows.
                if (empty && cell.isRead) {
                    feedState.loading = false;
                } else {
                    feedState.loading = true;
                }

                feedState.canLoadMore = true;
                feedState.canRefresh = true;
            } else {
                // The count is kept within 0 and the number of items added. Example: 12 counted
                // against 8 added shows 8.
                if (itemCount < 0 || itemCount > size) {
                    itemCount = size;
                }

                // The "N updates" text shows only when there is a positive count and no tip from
                // the cell.
                if (itemCount > 0 && !hasNotice) {
                    showNotifyText(String.format(getString(ResourcesId.inst().getId("string", "jrtt_pattern_update")), itemCount));
                }
                // A selected cell re-enables paging both ways even without more pages.
                if (cell.isSelected) {
                    feedState.loading = false;
                    feedState.canLoadMore = true;
                    feedState.canRefresh = true;
                }
            }
            // A positive bottom time from the cell always replaces lastLoadTime after a refresh.
            if (cell.refreshTime > 0) { // bottom time
                feedState.lastLoadTime = cell.refreshTime;
            }

        } else {
            // Bottom-load branch: the merge flag is set when the cell is sticky or new.
            newList = FeedMerger.mergeLists(feedItems, result, cell.isSticky || cell.mIsNew);
            // Sticky cells allow further loading only when the merge produced items; otherwise
            // isSelected sets canRefresh and loadState advances.
            if (cell.isSticky) {
                hasNew = !newList.isEmpty();
                feedState.canLoadMore = hasNew;
                if (hasNew) {
                    feedState.loading = true;
                }
            } else {
                hasNew = cell.isSelected;
                feedState.canRefresh = hasNew;
                feedState.advanceLoadState(cell.mIsFavorite);
            }

            // After a bottom load, lastLoadTime only moves to an earlier bottom time.
            if (cell.refreshTime > 0 && feedState.lastLoadTime > cell.refreshTime) { // bottom time
                feedState.lastLoadTime = cell.refreshTime;
            }

            // The footer offers "more" only while loading more is allowed.
            if (feedState.canLoadMore) {
                footerHolder.showMore();
            }
        }
        // For logged-in users, cellType 11 items are removed before display.
        removeSwitchItems(newList);

        // The last-read key moves only after a successful refresh with caching on, to the new top
        // item's key, and only when neither the saved nor the in-memory marker already equals it.
        if (refreshed && shouldUseCache() && newList != null && newList.size() > 0) {

            String newKey = newList.get(0).key;

            boolean shouldUpdateLastKey = true;

            // 只有保存的lastkey和当前的lastkey都与newkey不同时才更新
            if (shouldUpdateLastKey) {
                LastReadDataManager.LastReadCell data = settings.getSettingsHelper().getLastRead(category);
                if (data != null && StringUtils.equal(data.cellKey, newKey)) {
                    shouldUpdateLastKey = false;
                }
            }

            if (shouldUpdateLastKey && StringUtils.equal(lastItemKey, newKey)) {
                shouldUpdateLastKey = false;
            }

            if (shouldUpdateLastKey) {
                lastItemKey = newList.get(0).key;
                lastTimestamp = System.currentTimeMillis();
            }
        }

        // Non-empty results are appended to feedItems and the list redrawn; otherwise only the
        // active time is stamped with hasNew.
        if (!newList.isEmpty()) {
            feedItems.addAll(newList);
            refreshList();
        } else {
            updateLastActiveTime(hasNew);
        }

        // Links carried by the cell replace the sub-channel list, and the header row is rebuilt.
        if (cell.links != null) { // rebuild
            controllers.clear();
            controllers.addAll(cell.links);
            buildSubChannelViews();
        }

        // Only refreshes jump back to the top.
        if (scrollToTop) {
            listView.setSelection(0);
        }

        // A chained refresh starts at once when data was new and more pages exist; otherwise the
        // refresh time is stored as this category's cache version, and the primary page may show
        // its tip.
        if (queryNext && networkMonitor.isAvailable()) {
            isRefreshing = true;
            loadData();
        } else if (!feedItems.isEmpty()) {
            long time = feedState.lastRefreshTime;
            settings.setCacheVersion(categoryKey, time);
            if (isPrimaryPage()) {
                tryShowCategoryTip();
            }
        }

        // A one-second delayed message 101 later calls tryShowDislikeTip.
        if (dislikeTipEnabled && !feedItems.isEmpty()) {
            handler.sendEmptyMessageDelayed(101, 1000L);
        }

        //关闭dislike diaog
        if(dislikeManager != null) {
            // Any open dislike dialog is dismissed once new results arrive.
            DislikeDialog dislikeDialog = dislikeManager.getCurrentDialog();
            if (dislikeDialog != null && dislikeDialog.isShowing()) {
                dislikeDialog.dismiss();
            }
        }
    }

    /**
     * Rebuilds the sub-channel list from a JSON array stored in the "app_setting" preferences
     * under category + "sub_channel". Invalid entries are skipped, and any parse failure leaves
     * the list as far as it got.
     */
    private void loadSubChannels() {
        try {
            String str = null;
            synchronized ("app_setting") {
                str = getActivity().getSharedPreferences("app_setting", Context.MODE_PRIVATE).getString(
                        category + "sub_channel", null);
            }

            if (StringUtils.isEmpty(str))
                return;

            // controllers is cleared only once the stored string parses as a JSON array; a missing
            // or empty string leaves it untouched.
            JSONArray array = new JSONArray(str);
            if (array != null) {
                controllers.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    if (json != null) {
                        OpenLink sub = new OpenLink();
                        sub.parseFields(json);
                        if (sub.isValid()) {
                            controllers.add(sub);
                        }
                    }
                }
            }
        } catch (Exception e) {
            //若异常发生，不显示子频道
        }
    }

    /**
     * 针对【已登录】用户，去除 type 为 11 的条目
     */
    private void removeSwitchItems(List<FeedItem> list) {
        // Nothing is removed for logged-out users; null entries are kept.
        if (accountManager == null || !accountManager.isLoggedIn()) {
            return;
        }
        Iterator<FeedItem> it = list.iterator();
        while (it.hasNext()) {
            FeedItem feedItem = it.next();
            if (feedItem == null) {
                continue;
            }

            if (feedItem.cellType == 11) {
                it.remove();
            }
        }
    }


    /**
     * 去除已展示过的回流文章，以及部分 type 为 10 的条目
     */
    protected void removeDuplicateItems(List<FeedItem> articles, FeedTips controller) {
        // Only incoming items are filtered, and nothing happens without an activity.
        if (articles == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        Iterator<FeedItem> it = articles.iterator();
        boolean hasRemoved = false;
        JSONObject jsonObj = new JSONObject();
        JSONArray groupIds = new JSONArray();
        while (it.hasNext()) {
            FeedItem feedItem = it.next();
            if (feedItem == null) {
                continue;
            }

            boolean needRemove = false;
            // A cellType 0 article is dropped only when it is a re-delivered one whose stored copy
            // already had an impression; its group id is collected for the event.
            if (feedItem.cellType == 0) {
                Article article = feedItem.article;
                if (article == null || !article.isReback()) {
                    continue;
                }

                Article oldArticle = settings.getArticleByKey(article.getItemKey());
                if (oldArticle != null && oldArticle.hasImpression()) {
                    needRemove = true;
                    hasRemoved = true;
                    groupIds.put(oldArticle.mGroupId);
                }

            } else if (feedItem.cellType == 10) {
                // cellType 10 entries are dropped by default. They are kept only when they are app
                // ads whose package is not installed or which report themselves unavailable.
                RatedAdItem ratedAdItem = feedItem.appAd;
                needRemove = true;
                if (ratedAdItem != null && ratedAdItem.isAppAd()) {
                    if (!PackageUtils.isPackageInstalled(context, ratedAdItem.packageName)
                            || !ratedAdItem.isAvailable(context)) {
                        needRemove = false;
                    }
                }
            }

            if (needRemove) {
                it.remove();
            }
        }
        // The "reback_dup" event and the duplicate flag reflect only removed articles, not removed
        // cellType 10 entries.
        if (hasRemoved && groupIds.length() > 0) {
            try {
                jsonObj.put("gids", groupIds);
            } catch (JSONException e) {
                // ignore
            }
            EventLogger.onEventWithExtras(context, "recommend_feed", "reback_dup", 0, 0, jsonObj);
        }

        if (controller != null && hasRemoved) {
            controller.hasDuplicate = true;
        }
    }

    /**
     * Asks the host to show the dislike tip at a visible ad row. It needs a valid, resumed,
     * primary page and the global setting.
     */
    void tryShowDislikeTip() {
        if (!isViewValid() || !isResumed()) {
            return;
        }
        if (!settings.shouldShowDislikeDialog()) { // global control
            return;
        }
        if (!isPrimaryPage()) {
            return;
        }
        ArticleHostListener host = getParentListener();
        if (host != null) {
            int[] pos = new int[2];
            // The adapter fills the two-int array when an ad is visible; without one no tip is
            // shown.
            if (feedAdapter.getVisibleAdLocation(listView, pos)) {
                host.tryShowItemDislikeTip(pos[0], pos[1]);
            }
        }
    }

    /**
     * Message 101 shows the dislike tip; other messages go to the superclass, and none are handled
     * once the view is invalid.
     */
    @Override
    public void handleMsg(Message msg) {
        if (!isViewValid()) {
            return;
        }
        switch (msg.what) {
            case 101:
                tryShowDislikeTip();
                break;
            default:
                super.handleMsg(msg);
                break;
        }
    }

    /**
     * Logs under "new_tab" for "__all__" and under "category" otherwise. Example: category "video"
     * with suffix "x" and withCategory true logs ("category", "x_video"); "__all__" never gets the
     * suffix appended.
     */
    @Override
    protected void sendEvent(String suffix, boolean withCategory) {
        String category = "new_tab";
        if (!"__all__".equals(this.category)) {
            category = "category";
            if (withCategory && suffix != null && this.category != null) {
                suffix += "_" + this.category;
            }
        }
        EventLogger.onEventSimple(getActivity(), category, suffix);
    }

    @Override
    protected void sendNewTabEvent(String suffix) {
        EventLogger.onEventSimple(getActivity(), "new_tab", suffix);
    }

    /**
     * Logs a "new_tab" event with the item and aggregation ids; articles without a positive group
     * id are skipped.
     */
    protected void sendArticleEvent(String tag, ArticleItem article) {
        if (article == null || article.mGroupId <= 0) {
            return;
        }
        JSONObject extras = new JSONObject();
        try {
            extras.put("item_id", article.mItemId);
            extras.put("aggr_type", article.mAggrType);
        } catch (JSONException e) {
            // ignore
        }
        EventLogger.onEventWithExtras(getActivity(), "new_tab", tag, article.mGroupId, 0, extras);
    }

    public void setData(FeedItem itemToTop) {
    }

    /**
     * Appends the first topCount items, or all items when topCount is not positive or the list is
     * no longer. Example: topCount 3 with 10 items appends items 0 to 2.
     */
    public void getTopItems(int topCount, List<FeedItem> newList) {
        if (newList != null && feedItems != null && !feedItems.isEmpty()) {
            if (topCount > 0 && feedItems.size() > topCount) { // only the first topCount items
                List<FeedItem> sublist = feedItems.subList(0, topCount);
                newList.addAll(sublist);
            } else {
                newList.addAll(feedItems);
            }
        }
    }

    /**
     * List type 1, the same value given to the adapter and to the article opener.
     */
    protected int getListType() {
        return 1;
    }

    public void initSearchBar() {
        // The search bar exists only for "__all__" with useInfoStructure on and search enabled by
        // the host callback.
        if(!useInfoStructure || !"__all__".equals(category)) return;

        if(!searchEnabled) return;
        // A tap logs "enter_list" and opens search through the configured opener; the theme
        // listener restyles the search header for day or night.
        pullToRefreshView.setSearchEnabled(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.onEventSimple(getActivity(), "search_tab", "enter_list");

                ArticleOpener articleOpener = settings.getArticleOpener();
                if (articleOpener != null) {
                    articleOpener.openSearch(context);
                    getActivity().overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
                            ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
                }
            }
        }, new PullToRefreshBase.OnDayNightThemeChangeListener() {
            @Override
            public void onDayNightThemeChange(View header, boolean isNightMode) {
                ViewUtils.setBackgroundResource(header, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_search_bar_fake"), isNightMode));
                TextView searchHint = (TextView) header.findViewById(ResourcesId.inst().getId("id", "jrtt_search_hint"));
                searchHint.setCompoundDrawablesWithIntrinsicBounds(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_searchicon_searchbar"), isNightMode), 0, 0, 0);
                searchHint.setTextColor(context.getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinzi3"), isNightMode)));
            }
        });
    }

    //是否找到子频道中的“更多”选项
    private boolean hasMoreSubChannel() {
        // Looks for the localised "more" name among the sub-channels, ignoring case and
        // surrounding spaces, and records its index in subChannelMoreIndex.
        if (controllers == null || controllers.size() <= 0) {
            return false;
        }

        String moreString = getResources().getString(ResourcesId.inst().getId("string", "jrtt_sub_channel_more"));

        if (TextUtils.isEmpty(moreString)) {
            return false;
        }

        for (int i = 0; i < controllers.size(); i++) {
            OpenLink control = controllers.get(i);
            // Scanning stops with false at the first entry that is null or has an empty name, even
            // if a later entry matches.
            if (control == null || TextUtils.isEmpty(control.name)) {
                return false;
            }

            if (moreString.equalsIgnoreCase(control.name.trim())) {
                subChannelMoreIndex = i;
                return true;
            }
        }
        return false;
    }

    //处理"更多"选项，调到子频道队列的最后一个位置
    private void moveMoreSubChannelToEnd() {
        // Swaps the "more" entry with the last one. Example: 5 entries with "more" at index 1 swap
        // indexes 1 and 4, so the old last entry moves to index 1.
        if (!hasMoreSubChannel()) {
            return;
        }

        final int size = controllers.size();
        if (subChannelMoreIndex >= 0 && subChannelMoreIndex < size - 1) {
            OpenLink moreOption = controllers.get(subChannelMoreIndex);
            controllers.set(subChannelMoreIndex, controllers.get(size - 1));
            controllers.set(size - 1, moreOption);
        }
    }

    /**
     * Fills every pull-header extra layout with one clickable chip per valid sub-channel, until
     * the screen width runs out.
     */
    private void buildSubChannelViews() {

        // Only non-"__all__" categories with useInfoStructure get sub-channels, and only when
        // there are entries and header layouts.
        if (!useInfoStructure || "__all__".equals(category)) return;

        if (controllers == null || controllers.size() <= 0 || pullToRefreshView == null
                || pullToRefreshView.getHeaderLayoutList() == null || pullToRefreshView.getHeaderLayoutList().size() <= 0) {
            return;
        }

        //"更多"选项移到最后
        if (hasMoreSubChannel()) {
            moveMoreSubChannelToEnd();
        }

        // The header's extra area is switched on before any chip is added.
        pullToRefreshView.setExtraEnabled(true);
        for (int i = 0; i < pullToRefreshView.getHeaderLayoutList().size(); i++) {
            if (pullToRefreshView.getHeaderLayoutList().get(i) == null ||
                ((LoadingLayout)pullToRefreshView.getHeaderLayoutList().get(i)).getExtraLayout() == null ) continue;

            LinearLayout headerLayout = ((LoadingLayout)pullToRefreshView.getHeaderLayoutList().get(i)).getExtraLayout();
            if (headerLayout == null) {
                continue;
            }

            // Old chips are removed, so a rebuild replaces the row instead of adding to it.
            headerLayout.removeAllViews();
            int measurdWidth = getResources().getDisplayMetrics().widthPixels;

            // Tracks the last chip added, which becomes the "more" chip if the row overflows.
            TextView lastValidText = null;

            headerLayout.setBackgroundColor(getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_activity_bg_color"), isNightMode)));

            for (int index = 0; index < controllers.size(); index++) {
                OpenLink openLink = controllers.get(index);
                if (openLink == null || !openLink.isValid()) {
                    continue;
                }

                TextView channelText = new TextView(getActivity());
                channelText.setText(openLink.name);
                channelText.setTextSize(14);
                channelText.setTextColor(getResources().getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_btn_common_text"), isNightMode)));
                channelText.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_subchannel_text"), isNightMode));
                channelText.setPadding(getResources().getDimensionPixelOffset(ResourcesId.inst().getId("dimen", "jrtt_subchannel_padding_left")), 0,
                        getResources().getDimensionPixelOffset(ResourcesId.inst().getId("dimen", "jrtt_subchannel_padding_right")), 0);
                channelText.setGravity(Gravity.CENTER);

                // The first controller entry uses the first-chip left margin; the others use the
                // normal one.
                int left = ResourcesId.inst().getId("dimen", "jrtt_subchannel_margin_left");
                if (index == 0) {
                    left = ResourcesId.inst().getId("dimen", "jrtt_subchannel_first_margin_left");
                }

                // The row is measured unconstrained before each chip, so measuredW grows with
                // every chip already added.
                headerLayout.measure(0, 0);
                int measuredW = headerLayout.getMeasuredWidth();

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelOffset(ResourcesId.inst().getId("dimen", "jrtt_subchannel_height")));
                params.setMargins(getResources().getDimensionPixelOffset(left),
                        getResources().getDimensionPixelOffset(ResourcesId.inst().getId("dimen", "jrtt_subchannel_margin_top")),
                        getResources().getDimensionPixelOffset(ResourcesId.inst().getId("dimen", "jrtt_subchannel_margin_left")),
                        getResources().getDimensionPixelOffset(ResourcesId.inst().getId("dimen", "jrtt_subchannel_margin_bottom")));
                channelText.setLayoutParams(params);

                channelText.measure(0, 0);
                // Only the chip's own measured width is added; its margins are not counted.
                measuredW += channelText.getMeasuredWidth();

                // Example: a 1080 px screen with a 30 px margin allows 1050 px. A row at 900 px
                // plus a 200 px chip overflows, so the chip is not added.
                if (measuredW > measurdWidth - getResources().getDimensionPixelOffset(ResourcesId.inst().getId("dimen", "jrtt_subchannel_margin_left"))) {
                    //TextView处理，显示剩余的最后一个TextView处理
                    if (hasMoreSubChannel() && lastValidText != null) {
                        // On overflow the last added chip is relabelled and retagged with the
                        // final entry, which is the "more" entry after the earlier move.
                        OpenLink lastOpenLink = controllers.get(controllers.size() - 1);
                        lastValidText.setText(lastOpenLink.name);
                        lastValidText.setTag(lastOpenLink.openUrl);
                    }
                    break;
                }

                //set last valid TextView
                lastValidText = channelText;
                // The tag carries the chip's URL; the click handler opens it only when the tag is
                // a String.
                channelText.setTag(openLink.openUrl);

                channelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof String) {
                            AppUtil.startActivityForUrl(getActivity(), (String) v.getTag());
                        }
                    }
                });
                headerLayout.addView(channelText);
            }

            // applyNightTheme recolours every layout recorded here.
            headerLayouts.add(headerLayout);
        }
    }

    /**
     * Loads the stored sub-channels and builds their header chips; skipped for "__all__" or
     * without useInfoStructure.
     */
    private void initSubChannelsIfNeeded() {
        if (!useInfoStructure || "__all__".equals(category)) return;
        loadSubChannels();
        buildSubChannelViews();
    }

    /**
     * Rebuilds the list's separator: old -1 separators and divider flags are cleared, then at most
     * one separator is inserted for stale items or for the last-read position.
     */
    @Override
    protected void onListChanged(List<FeedItem> newItems) {
        if (!shouldUseCache() || newItems == null) {
            return;
        }
        // Separator items (cellType -1) from an earlier pass are removed and all divider flags
        // reset.
        if (newItems.size() > 0) {
            Iterator<FeedItem> itor = newItems.iterator();
            while (itor.hasNext()) {
                FeedItem item = itor.next();
                item.showDivider = false;
                if (item.cellType == -1) {
                    itor.remove();
                }
            }
        }

        LastReadDataManager.LastReadCell lastReadData = settings.getSettingsHelper().getLastRead(category);
        int dividerIndex = -1;
        long now = System.currentTimeMillis();
        // The scan stops at the first item older than 24 hours or at the saved last-read item,
        // whichever comes first.
        for (int i = 0; i < newItems.size(); i++) {
            FeedItem item = newItems.get(i);
            // behotTime is multiplied by 1000 to compare it in milliseconds against now.
            long timeGap = now - item.behotTime * 1000;
            //过期的类型
            if (timeGap > 24 * 60 * 60 * 1000) {
                // Stale items get a separator only from index 5 onward. Example: a two-day-old
                // item at index 7 gets a separator inserted at 7, and item 6 is flagged; at index
                // 3 no separator is added, and the scan still stops.
                if (i >= 5) {
                    FeedItem separator = new FeedItem(-1);
                    separator.behotTime = item.behotTime;
                    separator.lastReadTooEarly = true;
                    separator.lastReadTime = -1;
                    newItems.add(i, separator);
                    dividerIndex = i - 1;
                }
                break;
            }
            //普通已读分割线，需要读过第五条信息才显示
            if (lastReadData != null && !StringUtils.isEmpty(lastReadData.cellKey) && lastReadData.cellKey.equals(item.key) && i >= 5) {
                // The last-read separator carries the saved read time; like the stale one, it is
                // inserted before the matching item.
                FeedItem separator = new FeedItem(-1);
                separator.behotTime = item.behotTime;
                separator.lastReadTooEarly = false;
                separator.lastReadTime = lastReadData.readTime;
                newItems.add(i, separator);
                dividerIndex = i - 1;
                break;
            }
        }

        // The item just above the inserted separator gets its divider flag.
        if (dividerIndex >= 0) {
            newItems.get(dividerIndex).showDivider = true;
        }
    }

    /**
     * Pages are keyed by category.
     */
    @Override
    public String getPageKey() {
        return category;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // The adapter is told it is scrolling only during a fling.
        if (feedAdapter != null) {
            feedAdapter.setScrolling(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        }
        // When scrolling stops, an online list asks the adapter to preload from the last visible
        // data row; a preload that starts is logged as "pre_load_more".
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (listView == null || feedAdapter == null) {
                return;
            }
            if (!isViewValid()) {
                return;
            }
            try {
                if (networkMonitor.isAvailable()) {
                    // Header rows are subtracted, so the position indexes the adapter's data.
                    if (feedAdapter.preloadContent(listView.getLastVisiblePosition() - listView.getHeaderViewsCount())) {
                        sendListEvent("pre_load_more");
                        EventLogger.onEventSimple(getActivity(), "category", "pre_load_more_all");
                    }
                }
            } catch (Exception e) {
                // for safety
            }
        }
    }

    /**
     * Reports the scroll offset to the host callback, triggers load-more near the end, and lets
     * the adapter react to every scroll.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        try {
            // The reflection helper is created once and reused for the same list.
            if (listViewHelper == null) {
                listViewHelper = Reflector.on(view);
            }
            // Reads AbsListView's private field mFirstPositionDistanceGuess; any failure in this
            // block is swallowed and leaves the callback without an offset.
            int offset = (Integer) listViewHelper.field("mFirstPositionDistanceGuess").get();
            // At the top, a guess larger than the first child's height is treated as offset 0.
            if (firstVisibleItem == 0 && view.getChildAt(firstVisibleItem).getHeight() < Math.abs(offset)) {
                offset = 0;
            }
            if (feedCallback != null) {
                feedCallback.onViewScroll(view, offset);
            }
        } catch (Throwable e) {

        }

        // Load-more is checked when the visible rows reach within 5 of the end. Example: 40 rows
        // with first 30 and 6 visible gives 41, which is at least 40, so it checks; a list of one
        // row never does.
        if (totalItemCount > 1 && totalItemCount <= firstVisibleItem + visibleItemCount + 5) { // last
            checkLoadMore();
        }
        if (feedAdapter != null) {
            feedAdapter.onDetach();
        }
    }


    /**
     * Scroll changes reported by the view also notify the adapter through onDetach.
     */
    @Override
    public void onViewScrollChanged(int l, int t, int oldl, int oldt) {
        super.onViewScrollChanged(l, t, oldl, oldt);
        if (feedAdapter != null) {
            feedAdapter.onDetach();
        }
    }



}
