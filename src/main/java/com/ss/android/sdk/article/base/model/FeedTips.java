package com.ss.android.sdk.article.base.model;

import android.app.Activity;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.utils.AppUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * The "tips" object a feed response may carry: the text shown in the bar above a refreshed list
 * (with "%s" in countTemplate standing for the number of new items), how long it stays, and where
 * a tap on it leads.
 */
public class FeedTips {
    public long id;
    public String text;
    public String countTemplate;
    public int durationSeconds;
    public String openUrl;
    public String webUrl;
    public List<String> trackUrls;
    /** Set by the query from the store: older items are stored below the refreshed ones. */
    public boolean hasMore;
    /** Set when items already shown were dropped from the refreshed list. */
    public boolean hasDuplicate;

    /**
     * Null for a null object. A missing or non-positive "display_duration" gives 2 seconds.
     */
    public static FeedTips fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        FeedTips tips = new FeedTips();
        tips.id = json.optLong("id");
        tips.text = json.optString("display_info");
        tips.countTemplate = json.optString("display_template");
        tips.durationSeconds = json.optInt("display_duration", 2);
        if (tips.durationSeconds <= 0) {
            tips.durationSeconds = 2;
        }
        tips.openUrl = json.optString("open_url");
        tips.webUrl = json.optString("web_url");
        tips.trackUrls = AdTrackingParser.parseImpressionUrls(json, null);
        return tips;
    }

    /** Opens webUrl in the SDK's browser; false when it is not an http URL. */
    public boolean openWeb(Activity activity) {
        if (activity == null || StringUtils.isEmpty(this.webUrl) || !AppUtil.isHttpUrl(this.webUrl)) {
            return false;
        }
        return ActivityHelper.openUrl(activity, this.webUrl, null);
    }
}
