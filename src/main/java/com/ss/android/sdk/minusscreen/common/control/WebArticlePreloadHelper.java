/*
 * Preloads the pages of web-type articles in the background, one request at a time, while its host
 * is resumed. `preloadArticle` adds eligible articles to a bounded access-ordered queue and then
 * calls `preloadNext`. `preloadNext` drains entries until it finds one worth loading, then starts
 * an async request. When the request finishes, `onPreloadDone` records the load time on success
 * and calls `preloadNext` again, so the queue is worked through as a chain. The lifecycle methods
 * gate this through the `resumed` and `destroyed` flags and pause, resume or stop the underlying
 * loader.
 */
package com.ss.android.sdk.minusscreen.common.control;

import android.content.Context;

import com.ss.android.common.app.LifecycleListener;
import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.util.ItemContext;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;
import com.ss.android.sdk.article.base.model.UrlResponse;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.common.model.Article;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// 預先載入網頁類文章的內容
public class WebArticlePreloadHelper implements LifecycleListener {
    ItemContext networkMonitor;
    Context appContext;
    AppData appServices;

    // 最多保留 10 篇待預載的文章
    PreloadQueue preloadQueue = new PreloadQueue(10, 16);

    /**
     * Allows only one request in flight: set when a load starts and cleared in `onPreloadDone`.
     */
    boolean preloading = false;
    private boolean resumed = false;
    private boolean destroyed = false;
    /**
     * The article currently being fetched. `preloadArticle` compares by identity and refuses to
     * requeue this same object.
     */
    Article preloadingArticle = null;
    private String referer;
    private String userAgent;

    public WebArticlePreloadHelper(Context appContext, ItemContext networkMonitor) {
        super();

        this.appContext = appContext.getApplicationContext();
        this.networkMonitor = networkMonitor;
        this.appServices = AppData.getInstance();

        userAgent = AppUtil.getUserAgent(appContext, null);
        referer = this.appServices.getDefaultReferer();
    }

    // 設定非同步下載 HTTP 數據用的 callback
    AsyncLoader.LoaderCallback<String, Article, Void, Void, Integer> preloadCallback =
            new AsyncLoader.LoaderCallback<String, Article, Void, Void, Integer>() {
                @Override
                public Integer loadInBackground(String key, Article data, Void request) {
                    return preloadPage(key);
                }

                @Override
                public void onLoaded(String key, Article data, Void request, Void params, Integer result) {
                    // A null result is treated as 0, which `onPreloadDone` counts as success. The
                    // URL key is passed on as `content`.
                    int code = result != null ? result.intValue() : 0;

                    onPreloadDone(code, key);
                }
            };

    AsyncLoader<String, Article, Void, Void, Integer> preloader = new AsyncLoader<String,
            Article, Void, Void, Integer>(8, 1, preloadCallback);

    // 接受外部傳 article 並放入佇列
    public void preloadArticle(Article data) {
        // An article is queued only when it is web type, needs preloading on the current network,
        // and is not the one being fetched. In every case the method still tries to start the next
        // preload.
        if (data != null && data.isWebType() && data.needPreloadWeb(networkMonitor.getNetworkType(), false)
                && data != this.preloadingArticle) {
            // Remove previous preload article
            this.preloadQueue.remove(data.mGroupId);
            // Removing before putting places the article at the tail as the newest entry. With a
            // capacity of 10, adding an 11th article evicts the least recently used one.
            this.preloadQueue.put(data.mGroupId, data);
        }
        preloadNext();
    }

    // ~~ 實作介面
    @Override
    public void onResume() {
        resumed = true;
        // The referer is refreshed on every resume, so requests started afterwards use the current
        // default.
        referer = AppData.getInstance().getDefaultReferer();
        preloader.resume();
        preloadNext();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        resumed = false;
        preloader.stop();
    }

    @Override
    public void onPause() {
        // Only blocks new preloads. Unlike `onStop`, it leaves the loader itself running.
        resumed = false;
    }

    @Override
    public void onStop() {
        resumed = false;
        preloader.pause();
    }


    // 嘗試在佇列中找出下一個要 preload 的網頁
    private void preloadNext() {
        if (destroyed || !resumed) {
            // 已銷毀或未 resume 時不載入
            return;
        }

        if (preloading) {
            // 正在載入中則略過
            return;
        }

        if (preloadQueue.isEmpty()) {
            // 佇列無值的話就 return
            return;
        }

        // 獲得網路狀態
        BaseNetworkUtils.NetworkType type = networkMonitor.getNetworkType();
        if (type == null || type == BaseNetworkUtils.NetworkType.NONE) {
            // 若是無網路 則無任何動作
            return;
        }

        boolean forceLoad = false;

        long currentTime = System.currentTimeMillis();

        // 取出要進行 preload 的 article
        Article article = null;

        // 依 LinkedHashMap 的存取順序逐一取出
        Iterator<Map.Entry<Long, Article>> iterator = preloadQueue.entrySet().iterator();
        // Access order puts the least recently used article first. Each visited entry is removed
        // even when skipped, so articles tried within 30 seconds, non-HTTP URLs or ones no longer
        // needing preload are dropped, not retried later.
        while (iterator.hasNext()) {
            article = iterator.next().getValue();

            iterator.remove();  // 在佇列中移掉目前的 item

            if (article.needPreloadWeb(type, forceLoad)) {
                // For example, an article last tried 20,000 ms ago is skipped, while one tried
                // 31,000 ms ago is loaded.
                if (currentTime - article.mWebTypeTryLoadTime < 30000) {    // 30 秒內嘗試過則略過
                    continue;
                }

                String url = article.mArticleUrl;
                if (AppUtil.isHttpUrl(url) == false) {
                    continue;
                }

                // The try time is stamped before the request so the 30-second window holds even if
                // the load fails.
                article.mWebTypeTryLoadTime = currentTime;
                preloadingArticle = article;
                preloading = true;

                if (Logger.debug()) {
                    Logger.d("WebArticlePreloadHelper", "preload web type: "
                            + article.mArticleUrl);
                }

                // 非同步下載網頁的資料
                preloader.loadData(url, article, null, null);

                return;

            }
        }
    }


    /**
     * Sends a GET with gzip, referer and user agent headers when those are set. It returns the
     * HTTP status, or an error code derived from any exception. When `requestUrl` returns null,
     * the initial value is returned unchanged.
     */
    int preloadPage(String key) {
        int statusCode = 18;
        try {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept-Encoding", "gzip");

            if (!StringUtils.isEmpty(referer)) {
                headers.put("Referer", referer);
            }

            if (!StringUtils.isEmpty(userAgent)) {
                headers.put("User-Agent", userAgent);
            }

            UrlResponse response = AppUtil.requestUrl(key, 512000, headers);
            if (response != null) {
                statusCode = response.statusCode;
            }
        } catch (Exception exception) {
            // 網絡錯誤
            statusCode = NetworkUtils.getErrorCode(exception, null);
        }
        return statusCode;
    }

    // 下載完畢後記錄載入時間並繼續下一篇
    void onPreloadDone(int statusCode, String content) {
        final Article article = preloadingArticle;
        preloadingArticle = null;
        preloading = false;

        if (article != null) {
            // Removes the article again in case `preloadArticle` requeued an equal entry while the
            // request ran.
            preloadQueue.remove(article.mGroupId);
        }

        if (article != null && null != content) {
            if (Logger.debug()) {
                Logger.d("WebArticlePreloadHelper", "preload web done "
                        + article.mGroupId + " " + statusCode + " " + content);
            }
            // Only status 0 or 200 records the load time, both on the article and in
            // `ArticleStatsStore`. Any other status just moves on to the next preload.
            if (statusCode == 0 || statusCode == 200) {
                long currentTime = System.currentTimeMillis();
                article.mWebTcLoadTime = currentTime;
                ArticleStatsStore.getInstance(appContext).updateWebLoadTime(article.mGroupId, article.mItemId, currentTime,
                        true);
            }
        }
        preloadNext();
    }

    /**
     * 有容量上限的 LRU 佇列
     */
    static class PreloadQueue extends LinkedHashMap<Long, Article> {
        private static final long serialVersionUID = -586159710183835312L;

        final int mMaxSize;

        public PreloadQueue(int maxSize, int initialCapacity) {
            super(initialCapacity, 0.75f, true);
            this.mMaxSize = maxSize;
            // The check runs after the super call, so a non-positive size still throws
            // `IllegalArgumentException` before the queue can be used.
            if (maxSize <= 0) {
                throw new IllegalArgumentException("maxSize <= 0");
            }
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Article> eldest) {
            return size() > mMaxSize;
        }
    }
}
