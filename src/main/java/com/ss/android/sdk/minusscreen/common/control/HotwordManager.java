/*
 * Keeps an in-memory list of search hot words and tells registered listeners when the list
 * changes. refresh tags each request with a new id and runs requestHotwords on a low-priority
 * background thread. That worker first posts the SharedPreferences cache once as message 101, then
 * posts 10 for success or 11 for failure, carrying the id. The WeakHandler delivers these on the
 * main looper to handleMsg, which passes them to onRequestResult. mLoading blocks overlapping
 * requests, and refreshIfStale adds time and network checks before calling refresh.
 */
package com.ss.android.sdk.minusscreen.common.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.CallbackList;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.data.AppData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotwordManager implements WeakHandler.HandlerCallback {
    private static HotwordManager sInstance;
    /**
     * Set after the first requestHotwords call, even when the cache is empty or expired, so the
     * cache is read at most once per instance.
     */
    private boolean mLoaded = false;
    private boolean mLoading = false;
    /**
     * Incremented by each refresh; onRequestResult applies a result only when its id equals the
     * current value.
     */
    private int mRequestId = 0;
    private long mLastRefreshTime = 0;
    private long mLastRequestTime = 0;
    private final Context mContext;
    private WeakHandler mHandler;
    private List<String> mHotwordList;
    CallbackList<HotwordListener> mListeners;

    /**
     * The first call builds the instance from the application context and starts a network refresh
     * at once. A static synchronized method already holds the class monitor, so the inner block
     * locks the same monitor.
     */
    public static synchronized HotwordManager getInstance(Context context) {
        synchronized (HotwordManager.class) {
            if (sInstance == null) {
                sInstance = new HotwordManager(context);
                sInstance.refresh();
            }
            return sInstance;
        }
    }

    private HotwordManager(Context context) {
        this.mHotwordList = new ArrayList();
        this.mListeners = new CallbackList<>();
        this.mContext = context.getApplicationContext();
        // The handler runs on the main looper, so mHotwordList is changed and listeners are called
        // on the main thread.
        this.mHandler = new WeakHandler(Looper.getMainLooper(), this);
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 10:
                onRequestResult(true, msg.arg1, msg.obj, msg.arg2);
                return;
            case 11:
                onRequestResult(false, msg.arg1, msg.obj, msg.arg2);
                return;
            // The cached list posted by requestHotwords has no request id, and applying it changes
            // neither mLoading nor the refresh times.
            case 101:
                try {
                    List<String> list = (List) msg.obj;
                    // A null or empty list keeps the current words, but listeners are still
                    // notified.
                    if (list != null && !list.isEmpty()) {
                        this.mHotwordList.clear();
                        this.mHotwordList.addAll(list);
                    }
                    Iterator<HotwordListener> it = this.mListeners.iterator();
                    while (it.hasNext()) {
                        HotwordListener listener = it.next();
                        if (listener != null) {
                            listener.onHotwordsUpdated();
                        }
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                return;
        }
    }

    void onRequestResult(boolean result, int requestId, Object object, int errorCode) {
        // A result tagged with any id other than the latest is dropped without changing any state.
        if (requestId != this.mRequestId) {
            return;
        }
        this.mLoading = false;
        // On failure only mLoading is cleared. mLastRefreshTime stays old, so refreshIfStale can
        // retry once the 30-second request throttle has passed.
        if (result) {
            this.mLastRefreshTime = System.currentTimeMillis();
            try {
                List<String> list = (List) object;
                if (list != null && !list.isEmpty()) {
                    this.mHotwordList.clear();
                    this.mHotwordList.addAll(list);
                }
            } catch (Exception e) {
            }
            Iterator<HotwordListener> it = this.mListeners.iterator();
            while (it.hasNext()) {
                HotwordListener listener = it.next();
                if (listener != null) {
                    listener.onHotwordsUpdated();
                }
            }
        }
    }

    public void refresh() {
        if (this.mLoading) {
            return;
        }
        // The id is captured in a local before the task is queued, so the worker tags its messages
        // with this request and not a later one.
        int requestId = this.mRequestId + 1;
        this.mRequestId = requestId;
        this.mLastRequestTime = System.currentTimeMillis();
        this.mLoading = true;
        new ApiResponseUtils("HotwordList-Thread", ApiThread.Priority.LOW) {
            @Override
            public void run() {
                HotwordManager.this.requestHotwords(requestId);
            }
        }.enqueue();
    }

    public void refreshIfStale() {
        if (this.mLoading) {
            return;
        }
        // Automatic refresh happens only when getSearchWapMode returns zero or less.
        if (AppData.getInstance().getSearchWapMode() <= 0) {
            long now = System.currentTimeMillis();
            // refresh at most every 20 minutes
            if (now - this.mLastRefreshTime < 1200000L) {
                return;
            }
            // mLastRequestTime is set by every refresh, so this throttles retries after a failure.
            // For example, a call 10 s after a failed request returns here.
            if (now - this.mLastRequestTime < 30000) {
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(this.mContext)) {
                return;
            }
            refresh();
        }
    }

    /**
     * Runs on the background thread. Each path after the cache step posts one message, 10 or 11,
     * tagged with requestId, which clears mLoading on the main thread.
     */
    void requestHotwords(int requestId) {
        // deliver the cached list once before the first network result
        if (!this.mLoaded) {
            List<String> list = loadCachedHotwords();
            if (list != null && !list.isEmpty()) {
                Message msg = this.mHandler.obtainMessage(101);
                msg.obj = list;
                this.mHandler.sendMessage(msg);
            }
            this.mLoaded = true;
        }
        try {
            String response = NetworkUtils.executeGet(-1, ApiUrls.ARTICLE_HOT_WORDS_PATH);
            if (!StringUtils.isEmpty(response)) {
                JSONObject obj = new JSONObject(response);
                // getString throws when "message" is missing; the catch below turns that into a
                // failure message.
                String status = obj.getString("message");
                if (!"success".equals(status)) {
                    Logger.d("HotwordManager", "get category list error: " + response);
                    Message msg = this.mHandler.obtainMessage(11);
                    msg.arg1 = requestId;
                    // arg2 carries the error code, fixed at 18 for an empty or non-success
                    // response.
                    msg.arg2 = 18;
                    this.mHandler.sendMessage(msg);
                    return;
                }
                List<String> hotwordsList = new ArrayList<>();
                JSONArray dataObj = obj.getJSONArray("data");
                parseHotwords(hotwordsList, dataObj);
                // The raw data array is cached, not the filtered list, so reading the cache
                // applies the same filtering in parseHotwords.
                String cache = dataObj.toString();
                // Locks on this to keep the write and loadCachedHotwords from overlapping.
                synchronized (this) {
                    SharedPreferences.Editor edit = this.mContext.getSharedPreferences("hotword", Context.MODE_PRIVATE).edit();
                    edit.putString("hotword_list", cache);
                    edit.putLong("refresh_time", System.currentTimeMillis());
                    // commit writes synchronously, which is acceptable because this runs off the
                    // main thread.
                    edit.commit();
                }
                Message msg = this.mHandler.obtainMessage(10);
                msg.obj = hotwordsList;
                msg.arg1 = requestId;
                msg.arg2 = 0;
                this.mHandler.sendMessage(msg);
                return;
            }
            Message msg = this.mHandler.obtainMessage(11);
            msg.arg1 = requestId;
            msg.arg2 = 18;
            this.mHandler.sendMessage(msg);
        } catch (Throwable t) {
            int errCode = AppUtil.getErrorCodeFromException(this.mContext, t);
            Message msg = this.mHandler.obtainMessage(11);
            msg.arg1 = requestId;
            msg.arg2 = errCode;
            this.mHandler.sendMessage(msg);
        }
    }

    /**
     * Appends each non-empty string in order, so ["a","","b"] adds "a" and "b". If an element
     * throws, parsing stops and the words added so far are kept.
     */
    void parseHotwords(List<String> list, JSONArray arr) {
        try {
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                String name = arr.getString(i);
                if (!StringUtils.isEmpty(name)) {
                    list.add(name);
                }
            }
        } catch (Exception e) {
        }
    }

    List<String> loadCachedHotwords() {
        List<String> hotwords = new ArrayList<>();
        synchronized (this) {
            SharedPreferences sp = this.mContext.getSharedPreferences("hotword", Context.MODE_PRIVATE);
            String hotwordList = sp.getString("hotword_list", null);
            long refreshTime = sp.getLong("refresh_time", 0L);
            // the cache is valid for three days
            if (StringUtils.isEmpty(hotwordList) || System.currentTimeMillis() - refreshTime >= 259200000L) {
                // A missing refresh_time reads as 0, so a list stored without a time always counts
                // as expired.
                hotwordList = null;
            }
            if (hotwordList != null) {
                try {
                    parseHotwords(hotwords, new JSONArray(hotwordList));
                } catch (Exception e) {
                }
            }
        }
        // Never null: a missing, expired or unreadable cache gives an empty list.
        return hotwords;
    }

    /** A copy of the current words, in the order the server gave them. */
    public List<String> getHotwords() {
        return new ArrayList<>(this.mHotwordList);
    }

    public void addListener(HotwordListener listener) {
        // Listeners are called on the main thread after each cache load or successful fetch.
        this.mListeners.add(listener);
    }

    public void removeListener(HotwordListener listener) {
        this.mListeners.remove(listener);
    }

    public interface HotwordListener {
        void onHotwordsUpdated();
    }
}
