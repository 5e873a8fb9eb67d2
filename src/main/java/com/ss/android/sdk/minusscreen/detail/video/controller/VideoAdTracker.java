package com.ss.android.sdk.minusscreen.detail.video.controller;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.sdk.article.base.account.model.ArticleItem;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;

import org.json.JSONObject;

/**
 * Fetches, while a feed video plays, the related videos (and the ad slot's related entries when
 * adId is set) to offer when it ends. The answer is handed to the callback on the main thread,
 * only if the same video is still on screen and stop() was not called.
 */
public class VideoAdTracker {

    /** The player that receives the related videos. */
    public interface VideoViewCallback {
        boolean isPlayerVisible();

        /** The list item the player is bound to; null while in full screen. */
        Object getViewTag();

        void setRelatedVideos(VideoController.RelatedVideoResponse relatedVideos);
    }

    private final VideoViewCallback callback;
    private final ArticleItem article;
    private final long adId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Object startTag;
    private FetchTask task;
    private volatile boolean stopped;

    public VideoAdTracker(VideoViewCallback callback, ArticleItem article, long adId) {
        this.callback = callback;
        this.article = article;
        this.adId = adId;
    }

    /** Starts the fetch once; later calls do nothing. */
    public void start() {
        if (task != null || article == null || article.mGroupId <= 0) {
            return;
        }
        startTag = callback.getViewTag();
        task = new FetchTask();
        task.start();
    }

    /** Drops a pending or later answer. */
    public void stop() {
        stopped = true;
        if (task != null) {
            task.cancel();
        }
    }

    void deliver(final VideoController.RelatedVideoResponse response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stopped || !callback.isPlayerVisible()) {
                    return;
                }
                Object tag = callback.getViewTag();
                // In full screen the tag reads null; the video is still the one started with.
                if (tag != null && tag != startTag) {
                    return;
                }
                callback.setRelatedVideos(response);
            }
        });
    }

    private class FetchTask extends ApiResponseUtils {
        FetchTask() {
            super("VideoAdTracker");
        }

        @Override
        public void run() {
            try {
                UrlBuilder builder = new UrlBuilder(ApiUrls.VIDEO_RELATED_PATH);
                builder.addParam("group_id", article.mGroupId);
                builder.addParam("item_id", article.mItemId);
                builder.addParam("aggr_type", article.mAggrType);
                if (adId > 0) {
                    builder.addParam("ad_id", adId);
                }
                String response = NetworkUtils.executeGet(-1, builder.build());
                if (isCancelled() || StringUtils.isEmpty(response)) {
                    return;
                }
                JSONObject json = new JSONObject(response);
                if (!isApiSuccess(json)) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    deliver(VideoController.RelatedVideoResponse.fromJson(data));
                }
            } catch (Exception e) {
                Logger.w("VideoAdTracker", "fetch related videos failed: " + e);
            }
        }
    }
}
