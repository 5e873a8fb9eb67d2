/*
 * Holds a link name and the URL to open, read from the JSON keys "name" and "open_url"; it counts
 * as valid only when both are non-empty.
 */
package com.ss.android.sdk.minusscreen.common.control.article;

import com.ss.android.common.util.StringUtils;

import org.json.JSONObject;

public class OpenLink {
    public String name;
    public String openUrl;

    public void parseFields(JSONObject obj) {
        // optString gives "" for a missing key, so a missing field makes isValid return false.
        this.name = obj.optString("name");
        this.openUrl = obj.optString("open_url");
    }

    public boolean isValid() {
        return !StringUtils.isEmpty(this.name) && !StringUtils.isEmpty(this.openUrl);
    }
}
