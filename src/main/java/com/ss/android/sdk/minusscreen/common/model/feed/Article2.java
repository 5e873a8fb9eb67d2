/*
 * Holds one article's id, source, title, publish time and first large image, read from JSON. The
 * id is fixed by the constructor, and each parseJson call overwrites the other fields.
 */
package com.ss.android.sdk.minusscreen.common.model.feed;

import com.ss.android.sdk.article.base.model.ImageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class Article2 {

    public long articleId;
    public ImageInfo largeImage;
    public String source;
    public String title;
    public long publishTime;

    public Article2(long itemId) {
        articleId = itemId;
    }

    public void parseJson(JSONObject json) {
        source = json.optString("source");
        title = json.optString("title");
        publishTime = json.optLong("publish_time");
        // Cleared first so a reparse without a usable large_image_list leaves no stale image; a
        // failure reading the array also leaves it null.
        largeImage = null;
        if (json.has("large_image_list")) {
            try {
                JSONArray largeImageList = json.getJSONArray("large_image_list");
                if (largeImageList.length() > 0) {
                    // Only the first entry of the list is used.
                    largeImage = ImageInfo.fromJson(largeImageList.getJSONObject(0), true);
                }
            } catch (Exception e) {
                // fallback, do nothing
            }
        }
    }
}
