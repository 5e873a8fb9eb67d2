/*
 * Loads a short article list on a background AsyncTask and hands it back through onPostExecute on
 * the main thread. One process-wide instance, holding the application context, keeps the last
 * successful list and the last refresh time. A new load cancels any running one. The background
 * step first reads the local cache to get a read count. When the network is up, it then asks for
 * fresh data with that count, and falls back to the cache again if the answer is empty or not
 * selected. Feed items without an article are dropped before delivery.
 */
package com.ss.android.sdk.minusscreen.feed.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.ss.android.common.util.AsyncTaskUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.sdk.minusscreen.common.control.article.ArticleQueryThread;
import com.ss.android.sdk.minusscreen.common.control.article.ControlCell;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表的加载类
 */
public class ArticleListLoader {
    protected Context context;
    /**
     * The last non-empty list that was loaded. A later load that finds nothing keeps it, so the
     * callback still receives the previous list.
     */
    protected List<Article> articles;
    /**
     * Wall-clock millis of the last refresh. It is set to now on an accepted network result, or to
     * the cache's lastReadTime capped at the time the query began.
     */
    protected long lastRefreshTime = 0;
    /**
     * Only one query task is kept at a time; deliverResult sets this back to null once the result
     * is delivered.
     */
    protected AsyncTask queryTask;
    private static ArticleListLoader instance;

    protected ArticleListLoader(Context context) {
        this.context = context;
    }

    /**
     * Always stores the application context, so the caller's own context is not held by the
     * singleton.
     */
    public static synchronized ArticleListLoader getInstance(Context context) {
        if (null == instance) {
            synchronized (ArticleListLoader.class) {
                if (null == instance) {
                    instance = new ArticleListLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void loadArticles(final ArticleListQueryCallBack callback, final int count, final boolean refresh) {

        try {

            // A load started while another is pending replaces it, and the cancelled task delivers
            // nothing to its callback.
            if (queryTask != null
                    && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
                queryTask.cancel(true);
            }

            queryTask = new AsyncTask<Void, Void, Boolean>() {
                private List<Article> loaded;

                @SuppressLint("UseSparseArrays")
                @Override
                protected Boolean doInBackground(Void... params) {

                    Boolean ret = false;
                    try {
                        // A count of zero or less falls back to LIMIT_COUNT; for example, a count
                        // of -1 asks for 3 items.
                        int realCount = count;
                        if (realCount <= 0) {
                            realCount = LIMIT_COUNT;
                        }

                        List<FeedItem> results = queryArticles(realCount, refresh);

                        List<Article> articlesTemp = new ArrayList<Article>();
                        if (results != null) {
                            for (FeedItem item : results) {
                                if (null == item.article) {
                                    continue;
                                }
                                articlesTemp.add(item.article);
                            }
                        }
                        // An empty list, including one made only of items without an article,
                        // gives false and leaves loaded null, so the stored articles are not
                        // replaced. Any throwable in this block also ends as false.
                        if (!articlesTemp.isEmpty()) {
                            loaded = articlesTemp;
                            ret = true;
                        } else {
                            ret = false;
                        }

                    } catch (Throwable t) {
                    }

                    return ret;
                }

                // The callback gets the result flag with the stored list. After a failed load that
                // is the previous successful list, or null if no load ever succeeded. Throwables
                // from the callback are caught, so queryTask is still cleared.
                private void deliverResult(Boolean result) {
                    super.onPostExecute(result);
                    if (this.isCancelled()) {
                        return;
                    }
                    if (loaded != null) {
                        articles = loaded;
                    }
                    try {
                        if (callback != null) {
                            callback.onArticleListReceived(result, articles);
                        }
                    } catch (Throwable t) {
                    }
                    queryTask = null;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    deliverResult(result);
                }

            };
            AsyncTaskUtils.execute(queryTask, new Void[0]);
        } catch (Throwable t) {
        }

    }

    protected static final int LIMIT_COUNT = 3;

    /**
     * Returns the items of the last query tried, or null when that query failed or anything threw.
     */
    protected List<FeedItem> queryArticles(int limitCount, boolean refresh) {
        try {
            boolean canQueryFromNetwork = NetworkUtils.isNetworkAvailable(context);
            long lastReadTime = System.currentTimeMillis();
            long readCount = 0;

            ControlCell cell = null;

            // 先取缓存数据，用于counter
            cell = queryRequest(limitCount, true, 0);
            if (hasResult(cell)) {
                // The cached cell's displayTime becomes the readCount sent with the network query;
                // with no cached items it stays 0.
                readCount = cell.displayTime;
            }

            // 有网络
            if (canQueryFromNetwork) {
                cell = queryRequest(limitCount, refresh, readCount);
                // A network result is accepted only when it has items and isSelected is set. This
                // is the only path that sets lastRefreshTime to the current time.
                if (hasResult(cell) && cell.isSelected) {
                    lastRefreshTime = System.currentTimeMillis();
                    return cell.items;
                }

                // 请求失败了，则请求一次网络cache的数据
                cell = queryRequest(limitCount, true, 0);
            }

            // Example: the query began at 1000 and the cache reports lastReadTime 1500, so
            // lastRefreshTime becomes 1000. A lastReadTime of 0 leaves lastRefreshTime unchanged.
            if (hasResult(cell)) {
                if (cell.lastReadTime > 0) {
                    lastRefreshTime = cell.lastReadTime;
                    if (lastRefreshTime > lastReadTime) {
                        lastRefreshTime = lastReadTime;
                    }
                }
            }
            // Offline, this cell is the first cache read; online, it is the second cache read,
            // which may be null or empty.
            return cell != null ? cell.items : null;

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds a ControlCell with "__all__" and runs ArticleQueryThread.queryArticles, then reads
     * the results back from the same cell. A non-positive count becomes 5, and local reads always
     * send a readCount of 0. A false return or an exception gives null.
     */
    private ControlCell queryRequest(int count, boolean fromLocal, long readCount) {
        try {
            if (count <= 0) {
                count = 5;
            }
            if (fromLocal) {
                readCount = 0;
            }

            final boolean needNetworkData = false;

            ControlCell cell = new ControlCell(0, "__all__", fromLocal, readCount,
                    0, count, needNetworkData, false, "widget", null);
            if (!ArticleQueryThread.queryArticles(context, cell)) {
                return null;
            }

            return cell;
        } catch (Exception e) {

        }
        return null;
    }

    private boolean hasResult(ControlCell cell) {
        return cell != null && cell.items != null && !cell.items.isEmpty();
    }
}
