package com.ss.android.sdk.minusscreen.detail.video.controller;

import android.content.Context;

import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.account.model.ArticleItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the player's events (play, pause, full screen, ...) under one event tag for the video
 * being played.
 */
public class VideoEventTracker {

    private final Context context;
    private String tag = "video";
    private ArticleItem article;
    private long adId;

    public VideoEventTracker(Context context) {
        this.context = context;
    }

    /**
     * Binds the tracker to the video now played: later trackEvent(label) calls are logged under
     * tag with the article's ids and adId.
     */
    public void trackEvent(String tag, ArticleItem article, long adId) {
        this.tag = tag;
        this.article = article;
        this.adId = adId;
    }

    /** Logs one event, e.g. "feed_play", for the bound video; without one the ids are 0. */
    public void trackEvent(String label) {
        long groupId = 0L;
        JSONObject extras = null;
        if (article != null) {
            groupId = article.mGroupId;
            extras = new JSONObject();
            try {
                extras.put("item_id", article.mItemId);
                extras.put("aggr_type", article.mAggrType);
            } catch (JSONException e) {
                extras = null;
            }
        }
        EventLogger.onEventWithExtras(context, tag, label, groupId, adId, extras);
    }
}
