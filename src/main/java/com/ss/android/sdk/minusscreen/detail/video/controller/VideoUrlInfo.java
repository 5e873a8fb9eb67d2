package com.ss.android.sdk.minusscreen.detail.video.controller;

import org.json.JSONObject;

/**
 * Play addresses of one video as the video URL API returns them. The best listed definition is
 * kept in urlInfo, with its backup addresses for retries.
 */
public class VideoUrlInfo {

    /**
     * One definition of the video. URLs may come Base64-encoded; VideoUtils.prepareUrl decodes
     * them before use.
     */
    public static class UrlInfo {
        public String definition;
        public String url;
        public String backupUrl1;
        public String backupUrl2;
        public String backupUrl3;
        public int width;
        public int height;
        public long size;

        static UrlInfo fromJson(JSONObject json) {
            UrlInfo info = new UrlInfo();
            info.definition = json.optString("definition");
            info.url = json.optString("main_url");
            info.backupUrl1 = json.optString("backup_url_1");
            info.backupUrl2 = json.optString("backup_url_2");
            info.backupUrl3 = json.optString("backup_url_3");
            info.width = json.optInt("vwidth");
            info.height = json.optInt("vheight");
            info.size = json.optLong("size");
            return info;
        }
    }

    public String videoId;
    public int status;
    /** Length in seconds, 0 when unknown. */
    public int duration;
    public UrlInfo urlInfo;

    /**
     * Reads the "data" object of the API answer. Returns null when it lists no playable entry.
     * Of the entries in video_list the one with the largest height wins, so "video_2" at 480 is
     * preferred over "video_1" at 360.
     */
    public static VideoUrlInfo fromJson(String videoId, JSONObject data) {
        if (data == null) {
            return null;
        }
        JSONObject list = data.optJSONObject("video_list");
        if (list == null) {
            return null;
        }
        UrlInfo best = null;
        java.util.Iterator<String> keys = list.keys();
        while (keys.hasNext()) {
            JSONObject entry = list.optJSONObject(keys.next());
            if (entry == null) {
                continue;
            }
            UrlInfo info = UrlInfo.fromJson(entry);
            if (VideoUtils.prepareUrl(info.url) == null) {
                continue;
            }
            if (best == null || info.height > best.height) {
                best = info;
            }
        }
        if (best == null) {
            return null;
        }
        VideoUrlInfo result = new VideoUrlInfo();
        result.videoId = data.optString("video_id", videoId);
        result.status = data.optInt("status");
        result.duration = data.optInt("video_duration");
        result.urlInfo = best;
        return result;
    }
}
