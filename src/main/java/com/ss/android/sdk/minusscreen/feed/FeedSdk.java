/*
 * Process-wide SDK entry point that builds one FeedSdk, makes feed fragments and forwards
 * detail-page opens to the host. initSdk creates the instance either inline or on an AsyncTask,
 * guarded by double-checked locking on the volatile instance field. The constructor stores the
 * host callback in a static field, loads category and dimension data, applies the night color
 * mapping, installs a global pull-to-refresh header factory and registers FeedItemClickHandler as
 * the article opener. getInstance5 throws until initialization is done, and openDetailPage drops
 * requests while no callback is stored.
 */
package com.ss.android.sdk.minusscreen.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.ss.android.common.util.AsyncTaskUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.ss.android.sdk.app.ui.BaseFragment;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;
import com.ss.android.sdk.article.base.AbstractSdk;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.CategoryManager;
import com.ss.android.sdk.minusscreen.common.data.DimenCache;
import com.ss.android.sdk.minusscreen.common.model.CategoryItem;
import com.ss.android.sdk.minusscreen.common.ui.ArticleOpener;
import com.ss.android.sdk.minusscreen.common.ui.view.SsPullHeaderLayout;
import com.ss.android.sdk.minusscreen.feed.control.ArticleListLoader;
import com.ss.android.sdk.minusscreen.feed.control.ArticleListQueryCallBack;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleRecentFragment;

public class FeedSdk extends AbstractSdk {
    protected String logTag2 = "MinusScreenSdk";
    public CategoryItem defaultCategory;

    /**
     * Written once under the class lock; it is volatile so the unlocked checks in createInstance
     * and getInstance5 see a fully built object.
     */
    protected static volatile FeedSdk instance = null;
    protected static FeedSdkCallback sdkCallback;
    private static CategoryManager manager;

    /**
     * Holds the last async init task; while it is pending or running, further async initSdk calls
     * return at once.
     */
    protected static AsyncTask<Void, Void, Void> initTask = null;
    private static boolean preloadEnabled = true;

    // Built here but never started by this class.
    AsyncTask<Void, Void, Void> preloadTask = new AsyncTask<Void, Void, Void>() {

        @Override
        protected Void doInBackground(Void... params) {
            DayNightColorMap.initDayToNightIds();
            return null;
        }

        // Runs on the main thread and also applies the saved night mode, which preload does not
        // do.
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            NightModeManager.setColorMapping(DayNightColorMap.getDayToNightIds());
            NightModeManager.setNightMode(ArticleSettings.getInstance().isNightMode());
        }
    };

    public FeedSdk(final Context context, final String appKey, final String channel,
            final FeedSdkCallback callback) {
        // The application context is passed on, and the resource callback is taken from the host
        // callback only when one is given.
        super(context.getApplicationContext(), appKey, channel, callback == null ? null : callback.getResourceCallback());
        logTag2 = "FeedSdk";
        defaultCategory = new CategoryItem("__all__",
                context.getString(ResourcesId.inst().getId(
                        "string", "jrtt_category_all")));

        manager = CategoryManager.init(context, null, multiCategoryEnabled);
        // The field is static, so openDetailPage and the async completion notice use the callback
        // the single instance was built with.
        sdkCallback = callback;
        NightModeManager.addListener(callback);
        DimenCache.initDimens(context);
        preload();

        PullToRefreshBase.setAnimationStyle(new PullToRefreshBase.IAnimationStyle() {
            @Override
            public LoadingLayout createLoadingLayout(Context context, PullToRefreshBase.Mode mode,
                    PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
                int type;
                LoadingLayout layout;
                // Attribute value 0 picks ROTATE and 1 picks FLIP; 2, any other value, or missing
                // attributes give the SDK's own header layout.
                if (attrs != null) {
                    type = attrs.getInteger(
                                    ResourcesId.inst().getStyleableInt(
                                    "styleable",
                                    "JRTT_PullToRefresh_jrtt_ptrAnimationStyle"), 2);
                } else {
                    type = 2;
                }
                switch (type) {
                    case 0:
                        layout = PullToRefreshBase.AnimationStyle.ROTATE.createLoadingLayout(context, mode,
                                scrollDirection, attrs);
                        break;
                    case 1:
                        layout = PullToRefreshBase.AnimationStyle.FLIP.createLoadingLayout(context, mode,
                                scrollDirection, attrs);
                        break;
                    case 2:
                    default:
                        layout = new SsPullHeaderLayout(context, mode, scrollDirection, attrs);
                        break;
                }
                return layout;
            }
        });

        addUiCallback(new FeedItemClickHandler());
    }

    /**
     * Applies the day-to-night color mapping synchronously on the constructing thread.
     * setPreloadEnabled(false) only has an effect if it is called before the instance is built.
     */
    private void preload() {
        if (!preloadEnabled) {
            return;
        }
        DayNightColorMap.initDayToNightIds();
        NightModeManager.setColorMapping(DayNightColorMap.getDayToNightIds());
    }

    /**
     * 新流接口,可以拉取任何类型的新闻流.
     */
    public static void fetchArticleList(Context context, ArticleListQueryCallBack listener,
            int type) {
        ArticleListLoader loader = ArticleListLoader.getInstance(context);
        // Delegates to the ArticleListLoader singleton, passing the listener and type through
        // unchanged.
        loader.loadArticles(listener, type, false);
    }

    /**
     * 用于生成 fragment
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static BaseFragment createFeedFragment(
            ISsFeedCallback feedCallback, CategoryItem... categories) {
        CategoryItem item = null;
        // Only the first category is used. No categories, null, or a null first entry fall back to
        // "__all__", which requires the SDK to be initialized.
        if (categories != null && categories.length > 0) {
            item = categories[0];
        }
        if (item == null) {
            item = getInstance5().defaultCategory;
        }

        Logger.v("MinusScreenSdk", "getItem " + item.category);
        Bundle bundle = new Bundle();
        bundle.putString("category", item.category);
        bundle.putInt("categorytype", item.type);
        bundle.putBoolean("use_info_structure", true);
        ArticleRecentFragment fragment = null;
        // Only types 1, 3 and 4 get an ArticleRecentFragment; any other type returns null and the
        // bundle is discarded.
        if (item.type == 4 || item.type == 3 || item.type == 1) {
            fragment = new ArticleRecentFragment();
            fragment.setFeedCallback(feedCallback);
        }

        if (fragment != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public static void initSdk(final Context context, final String appKey,
            final FeedSdkCallback callback, boolean async) {
        if (async) {
            if (initTask != null
                    && initTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
            initTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    FeedSdk.createInstance(context, appKey, callback);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // Notifies the stored static callback. If an instance already existed,
                    // createInstance did nothing, and this is the callback from the first build.
                    // The synchronous path sends no completion notice.
                    if (sdkCallback != null) {
                        sdkCallback.sdkInitComplete();
                    }
                }
            };
            AsyncTaskUtils.execute(initTask, new Void[0]);
        } else {
            FeedSdk.createInstance(context, appKey, callback);

        }
    }

    public static FeedSdk getInstance5() {

        if (instance == null) {
            throw new IllegalArgumentException("MinusScreenSdk not init");
        }

        return instance;
    }

    private static void createInstance(final Context context, final String appKey,
            final FeedSdkCallback callback) {
        // Double-checked: the outer test avoids locking once the instance is built, and the inner
        // one stops two threads from both constructing it. The channel is always null here.
        if (instance == null) {
            synchronized (FeedSdk.class) {
                if (instance == null) {
                    instance = new FeedSdk(context, appKey, null, callback);
                }
            }
        }
    }

    /**
     * 详情页打开的统一调用, 会被转发到绑定的回调上.
     */
    public static void openDetailPage(String source, String title, String keyword, String url, boolean isApp) {
        if (Logger.isDebug()) {
            Logger.d("Detail", "source = " + source + " title = " + title + " keywords= " + keyword + " url = " + url);
        }
        // The URL must be non-null, since normalizeUrl builds a StringBuilder from it, which
        // throws on null.
        url = normalizeUrl(url);
        if (sdkCallback != null) {
            sdkCallback.onOpenDetail(source, title, keyword, url, isApp);
        }
    }

    @Override
    public int getAppId() {
        return AppData.getAppId();
    }

    @Override
    public String getLogTag() {
        return logTag2;
    }

    @Override
    public String getVersionName() {
        return AppData.getVersionName();
    }

    @Override
    public int getVersionCode() {
        return AppData.getVersionCode();
    }

    /**
     * add custom uiCallback
     * @param opener
     */
    public void addUiCallback(ArticleOpener opener) {
        AppData.getInstance().setArticleOpener(opener);
    }

    public static String normalizeUrl(String url) {
        StringBuilder sb = new StringBuilder(url);
        return BaseNetworkUtils.buildUrl(sb);
    }

    @Override
    protected ArticleSettings createConfig() {
        return new AppData(this);
    }

    /**
     * enabled preload,default enabled
     *
     * @param enabled
     */
    public static void setPreloadEnabled(boolean enabled) {
        preloadEnabled = enabled;
    }

    public static void reinit(Context context) {
        if (context == null) {
            return;
        }
        Log.d("FeedSdk", "RE INIT");
        // Rebuilds synchronously with the saved client key and no callback. If an instance already
        // exists nothing changes; otherwise the new instance clears the stored callback.
        initSdk(context, FeedSdk.getSavedClientKey(context), null, false);
    }
}
