/*
 * Download ad with a rating: on top of the AdItem fields it reads a rate, a download count, an app
 * size, button text and an action type from JSON.
 */
package com.ss.android.sdk.minusscreen.common.model;

import org.json.JSONObject;

public class RatedAdItem extends AdItem {
    public String appSize;
    public String downloadCount;
    public int rate = -1;
    public String buttonText;
    public int actionType;

    public RatedAdItem(int displayType) {
        super(displayType);
    }

    @Override
    public void extractFields(JSONObject data) {
        // Unlike the parent, this continues after the super call, so data must be non-null or the
        // optInt below throws.
        super.extractFields(data);
        // rate starts at -1, and a missing "rate" key keeps it at -1.
        this.rate = data.optInt("rate", -1);
        // The download count and app size are kept as the strings the server sent, with "" for a
        // missing key.
        this.downloadCount = data.optString("download_count");
        this.appSize = data.optString("app_size");
        this.buttonText = data.optString("btn_text");
        this.actionType = data.optInt("action_type");
    }
}
