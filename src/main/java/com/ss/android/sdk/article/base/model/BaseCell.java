package com.ss.android.sdk.article.base.model;

import org.json.JSONObject;

/**
 * Base of the feed's cells that come as JSON: the cell's type, whether it was parsed, and the ad
 * a cell may carry (what a click does: 1 downloads an app, 2 opens a page or the app's schema).
 */
public class BaseCell {
    public int type;
    public int actionType;
    public long adId;
    public String appName;
    public String appPackage;
    public String downloadUrl;
    public String openUrl;
    public String schemaUrl;
    public String webUrl;
    public String extra;
    public String logExtra;
    public JSONObject adExtra;
    private boolean parsed;

    public void parse(JSONObject json) {
        type = json.optInt("type");
        actionType = json.optInt("action_type");
        adId = json.optLong("ad_id");
        appName = json.optString("app_name");
        appPackage = json.optString("package");
        downloadUrl = json.optString("download_url");
        openUrl = json.optString("open_url");
        schemaUrl = json.optString("schema_url");
        webUrl = json.optString("web_url");
        extra = json.optString("extra");
        logExtra = json.optString("log_extra");
        adExtra = json.optJSONObject("ad_extra");
        parsed = true;
    }

    /** A cell is shown only once it was parsed; subclasses add their own requirements. */
    public boolean isValid() {
        return parsed;
    }
}
