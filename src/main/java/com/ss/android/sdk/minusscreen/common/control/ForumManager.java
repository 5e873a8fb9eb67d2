/*
 * Loads forum data from the server on a background loader and keeps it in an in-memory cache keyed
 * by the decimal id string. The loader callback runs `loadForum` off the main thread, then hands
 * the result to `notifyForumLoaded`. That method stores the forum through `saveForum` and tells
 * every registered listener the forum id. `getForum` only reads the cache, so callers see data
 * after the load completes and listeners fire. Saved forums are also written to
 * `ArticleStatsStore`.
 */
package com.ss.android.sdk.minusscreen.common.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.util.CallbackList;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.CacheMap;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.common.model.forum.Forum;

import org.json.JSONObject;

// 載入並快取 forum 資料
public class ForumManager implements WeakHandler.HandlerCallback {
    private final Context appContext;

    private static ForumManager instance;
    private final Handler mainHandler;

    private CallbackList<ForumListener> listeners = new CallbackList<>();

    protected CacheMap<String, Forum> forumCache = new CacheMap<>();

    /**
     * Created lazily on the first call and reused after that. It keeps the application context of
     * whichever caller created it.
     */
    public static ForumManager getInstance(Context context) {
        if (instance == null) {
            instance = new ForumManager(context);
        }
        return instance;
    }


    public ForumManager(Context context) {
        super();
        // Holds the application context rather than the passed one, so a short-lived activity
        // context is not retained.
        this.appContext = context.getApplicationContext();
        this.mainHandler = new WeakHandler(Looper.getMainLooper(), this);
    }

    public void addListener(ForumListener listener) {
        if (null != listener) {
            this.listeners.add(listener);
        }
    }


    public interface ForumListener {
        void onForumLoaded(long forumId);
    }


    /**
     * Ids of 0 or below return null without touching the cache; otherwise a cache miss also
     * returns null.
     */
    public Forum getForum(long forumId) {
        if (forumId <= 0) {
            return null;
        }
        String id = String.valueOf(forumId);
        return this.forumCache.get(id);
    }

    // 存入快取並寫入本機資料
    private boolean saveForum(Forum data) {
        if (data == null || data.forumId <= 0) {
            return false;
        }

        String id = data.getIdString();
        // An already cached forum is updated in place with `copyFrom`, so objects returned earlier
        // by `getForum` see the new values.
        Forum forum = this.forumCache.get(id);
        if (forum == null) {
            this.forumCache.put(id, data); // 快取中沒有則直接放進去
        } else {
            forum.copyFrom(data);
        }
        ArticleStatsStore.getInstance(this.appContext).updateForum(data);
        return true;
    }

    private void notifyForumLoaded(Forum data) {
        if (data == null || data.forumId <= 0) {
            return;
        }

        // Listeners are told only after the forum was cached and persisted; invalid or null
        // results notify nobody.
        if (!saveForum(data)) {
            return;
        }

        for (ForumListener listener : this.listeners) {
            if (listener != null) {
                listener.onForumLoaded(data.forumId);
            }
        }
    }

    /**
     * Declared before `forumLoader` on purpose: field initializers run in order, so moving it
     * below would hand the loader a null callback.
     */
    AsyncLoader.LoaderCallback<Long, Void, Void, Void, Forum> loaderCallback =
            new AsyncLoader.LoaderCallback<Long, Void, Void, Void, Forum>() {

        // 在背景執行緒載入
        public Forum loadInBackground(Long forumId, Void data, Void request) {
            return loadForum(forumId.longValue());
        }

        public void onLoaded(Long request, Void param, Void params, Void data, Forum forum) {
            notifyForumLoaded(forum);
        }
    };

    AsyncLoader<Long, Void, Void, Void, Forum> forumLoader =
            new AsyncLoader<Long, Void, Void, Void, Forum>(3, 1, this.loaderCallback);

    // 從伺服器取得 forum 資料
    private Forum loadForum(long id) {
        // Any failure gives null: a non-positive id, an empty response, an API error or a thrown
        // exception. Null is then ignored by `notifyForumLoaded`.
        if (id <= 0) {
            return null;
        }

        Forum forum = null;
        try {
            UrlBuilder builder = new UrlBuilder(ApiUrls.FORUM_INFO_PATH);
            builder.addParam("forum_id", id);
            String response = NetworkUtils.executeGet(-1, builder.build());
            if (StringUtils.isEmpty(response)) {
                return null;
            }

            JSONObject object = new JSONObject(response);
            if (!ApiResponseUtils.isApiSuccess(object)) {
                Logger.e("ForumItemMgr", "get forum error: " + object);
                return null;
            }

            object = object.getJSONObject("data");
            long fid = object.optLong("id");
            // The response is accepted only when its `data.id` equals the requested id. A
            // mismatched forum yields null rather than caching data under the wrong key.
            if (fid == id) {
                forum = new Forum(fid);
                forum.parseJson(object);
            }
        } catch (Throwable th) {
            Logger.e("ForumItemMgr", "exception in loadForum : " + th);
        }
        return forum;
    }

    public void handleMsg(Message msg) {
        switch (msg.what) {
        }
    }
}
