package com.ss.android.sdk.article.base.app;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.account.model.ArticleItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects what happens to the page a BrowserFragment opens (how its first load went, how many
 * links were followed and pages visited) and logs it under the "wap_stat" category when the page
 * is left or destroyed.
 */
public class BrowserStatsReporter {
    private static final String CATEGORY = "wap_stat";
    private static final String LABEL = "browser";
    private static final String TRACK_KEY_PARAM = "webview_track_key";

    private static final int STATUS_NONE = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_FINISHED = 2;
    private static final int STATUS_FAILED = 3;

    private String mTrackKey;
    private int mLoadStatus = STATUS_NONE;
    private long mLoadStartTime;
    private long mLoadFinishTime;
    private int mErrorCode;
    private int mJumpCount;
    private int mPageCount;
    private String mLastHistoryUrl;

    /**
     * The track key a URL carries in its webview_track_key query parameter; null when it has none
     * or is not a hierarchical URL.
     */
    public static String parseTrackKey(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Uri.parse(url).getQueryParameter(TRACK_KEY_PARAM);
        } catch (Exception e) {
            return null;
        }
    }

    /** The key the page's stats are logged under by onPageDestroy. */
    public void setTrackKey(String trackKey) {
        mTrackKey = trackKey;
    }

    /**
     * Only the first page started is measured: its start time is kept until it finishes or fails.
     */
    public void onPageStarted(WebView view, String url, boolean mainFrame, String initialUrl) {
        if (!mainFrame || mLoadStatus != STATUS_NONE) {
            return;
        }
        mLoadStatus = STATUS_LOADING;
        mLoadStartTime = System.currentTimeMillis();
    }

    /** A link the page followed by itself or on a tap. */
    public void onOverrideUrl(WebView view, String url) {
        mJumpCount++;
    }

    /** An error before the first page finished marks its load as failed. */
    public void onReceivedError(WebView view, int errorCode, String failingUrl) {
        if (mLoadStatus == STATUS_LOADING) {
            mLoadStatus = STATUS_FAILED;
            mErrorCode = errorCode;
        }
    }

    /** Each new history entry (reloads and repeats of the same URL left out) is a visited page. */
    public void onUpdateHistory(WebView view, String url, boolean isReload) {
        if (isReload || StringUtils.isEmpty(url) || url.equals(mLastHistoryUrl)) {
            return;
        }
        mLastHistoryUrl = url;
        mPageCount++;
    }

    public void onPageFinished(WebView view, String url) {
        if (mLoadStatus == STATUS_LOADING) {
            mLoadStatus = STATUS_FINISHED;
            mLoadFinishTime = System.currentTimeMillis();
        }
    }

    /**
     * Logs the page the user leaves from: its URL, how deep the history went and how many links
     * were followed, with the article's group id when there is one.
     */
    public void onPageLeave(WebView webView, ArticleItem item, long adId) {
        if (webView == null) {
            return;
        }
        JSONObject extJson = new JSONObject();
        try {
            extJson.put("url", webView.getUrl());
            WebBackForwardList history = webView.copyBackForwardList();
            extJson.put("history_size", history != null ? history.getSize() : 0);
            extJson.put("jump_count", mJumpCount);
            if (item != null && item.mGroupId > 0) {
                extJson.put("group_id", item.mGroupId);
                extJson.put("item_id", item.mItemId);
            }
        } catch (JSONException e) {
            // not thrown: the keys are fixed and no value is a non-finite double
        }
        EventLogger.onEventFull(webView.getContext(), CATEGORY, "leave_page", LABEL, adId, 0L, extJson);
    }

    /** Logs how long the page stayed on screen, in milliseconds. */
    public void reportStayTime(Activity activity, long duration, long adId) {
        EventLogger.onEventFull(activity, CATEGORY, "stay_page", LABEL, adId, duration, null);
    }

    /** Logs the first load's outcome for an ad landing page. */
    public void onAdPageDestroy(Context context, long adId) {
        EventLogger.onEventFull(context, CATEGORY, "load_status", LABEL, adId, 0L, buildLoadJson());
    }

    /**
     * Logs the first load's outcome under the page's track key: the key passed in, otherwise the
     * one set with setTrackKey. Pages without a key log nothing.
     */
    public void onPageDestroy(Context context, long adId, String trackKey) {
        String key = !StringUtils.isEmpty(trackKey) ? trackKey : mTrackKey;
        if (StringUtils.isEmpty(key)) {
            return;
        }
        EventLogger.onEventFull(context, CATEGORY, "track_page", key, adId, 0L, buildLoadJson());
    }

    /**
     * load_status is 0 (never started), 1 (left while loading), 2 (finished) or 3 (failed);
     * load_time is set for a finished load, error_code for a failed one.
     */
    private JSONObject buildLoadJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("load_status", mLoadStatus);
            if (mLoadStatus == STATUS_FINISHED) {
                json.put("load_time", mLoadFinishTime - mLoadStartTime);
            } else if (mLoadStatus == STATUS_FAILED) {
                json.put("error_code", mErrorCode);
            }
            json.put("jump_count", mJumpCount);
            json.put("page_count", mPageCount);
        } catch (JSONException e) {
            // not thrown: the keys are fixed and no value is a non-finite double
        }
        return json;
    }
}
