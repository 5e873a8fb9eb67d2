/*
 * Holds a recommended entry's title, subtitle, description, avatar and link, read from JSON.
 * isValid requires only a non-empty title and url.
 */
package com.ss.android.sdk.minusscreen.common.model.feed;

import com.ss.android.common.util.StringUtils;

import org.json.JSONObject;

public class Recommendation {
    public String title;
    public String subtitle;
    public String description;
    public String avatarUrl;
    public String url;

    /**
     * optString yields an empty string for a missing key, so no field is null after readJson.
     */
    public void readJson(JSONObject json) {
        title = json.optString("title");
        subtitle = json.optString("subtitle");
        description = json.optString("description");
        avatarUrl = json.optString("avatar_url");
        url = json.optString("url");
    }

    public boolean isValid() {
        return !StringUtils.isEmpty(title) && !StringUtils.isEmpty(url);
    }
}
