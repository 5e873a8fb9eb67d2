/*
 * Holds one comment read from JSON: author name and avatar, text, link, digg and image counts, a
 * single image and an image list. parseJson replaces the constructor's id with the "id" field,
 * which becomes 0 when that key is absent.
 */
package com.ss.android.sdk.minusscreen.common.model.feed;

import com.ss.android.sdk.article.base.model.ImageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment {

    public long commentId;
    public String userName;
    public String avatarUrl;
    public String text;
    public String url;
    public int diggCount;
    public int imageCount;
    public ImageInfo imageInfo;
    public long behotTime;
    public ArrayList<ImageInfo> imageList;

    public Comment(long commentId) {
        this.commentId = commentId;
    }

    /**
     * There is no null check, so jsonObject must not be null.
     */
    public void parseJson(JSONObject jsonObject) {
        commentId = jsonObject.optLong("id");
        userName = jsonObject.optString("user_name");
        avatarUrl = jsonObject.optString("avatar_url");
        text = jsonObject.optString("text");
        url = jsonObject.optString("url");
        diggCount = jsonObject.optInt("digg_count");
        imageCount = jsonObject.optInt("image_count");
        imageInfo = ImageInfo.fromJson(jsonObject.optJSONObject("image_info"), false);
        behotTime = jsonObject.optLong("behot_time", 0);
        JSONArray images = jsonObject.optJSONArray("image_list");
        // imageList stays null when image_list is absent, but becomes an empty list when the array
        // exists with no decodable entries. Entries for which fromJson returns null are dropped,
        // so the list size can fall short of the array length and need not match imageCount.
        if (images != null) {
            imageList = new ArrayList<>();
            int size = images.length();
            for (int i = 0; i < size; i++) {
                JSONObject imageObject = images.optJSONObject(i);
                ImageInfo info = ImageInfo.fromJson(imageObject, false);
                if (info != null) {
                    imageList.add(info);
                }
            }
        }
    }
}
