package com.ss.android.sdk.minusscreen.detail.video.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;

import org.json.JSONObject;

/**
 * Fetches the play addresses of a video by its id from the video URL API, off the main thread.
 * The answer comes back on the handler: message 10 with a VideoUrlInfo as obj, or 11 on failure;
 * both carry "video_id" in their data. A cancelled load reports nothing.
 */
public class MediaTaskLoader extends ApiResponseUtils {

    static final int MSG_FETCHED = 10;
    static final int MSG_FAILED = 11;

    private final Handler handler;
    private final int sourceType;
    private final String videoId;

    public MediaTaskLoader(Handler handler, int sourceType, String videoId) {
        super("MediaTaskLoader");
        this.handler = handler;
        this.sourceType = sourceType;
        this.videoId = videoId;
    }

    @Override
    public void run() {
        VideoUrlInfo info = null;
        if (!StringUtils.isEmpty(videoId)) {
            try {
                UrlBuilder builder = new UrlBuilder(ApiUrls.VIDEO_URLS_PATH);
                builder.addParam("video_id", videoId);
                builder.addParam("source_type", sourceType);
                String response = NetworkUtils.executeGet(-1, builder.build());
                if (!StringUtils.isEmpty(response)) {
                    JSONObject json = new JSONObject(response);
                    if (isApiSuccess(json)) {
                        info = VideoUrlInfo.fromJson(videoId, json.optJSONObject("data"));
                    }
                }
            } catch (Exception e) {
                Logger.w("MediaTaskLoader", "fetch video url failed: " + e);
            }
        }
        if (isCancelled()) {
            return;
        }
        Message msg = handler.obtainMessage(info != null ? MSG_FETCHED : MSG_FAILED, info);
        Bundle data = new Bundle();
        data.putString("video_id", videoId);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
