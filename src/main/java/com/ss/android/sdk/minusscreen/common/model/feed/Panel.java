/*
 * Describes a panel cell: where to fetch its template and data, the data callback name, cell
 * height, refresh interval, and cached template HTML and data. parseJson fills these from JSON but
 * keeps the previous templateHtml, lastTimestamp and data when the JSON offers no usable
 * replacement. isValid checks the fields needed to show the cell, and isRefreshDue compares
 * lastTimestamp with the interval.
 */
package com.ss.android.sdk.minusscreen.common.model.feed;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.utils.AppUtil;

import org.json.JSONObject;

public class Panel {

    public long panelId;
    public String baseUrl;
    public String templateUrl;
    public String templateHtml;
    public String templateMd5 = "";
    public String dataUrl;
    public String dataCallback;
    public JSONObject data;
    public int cellHeight;
    public int refreshInterval;
    public boolean isDeleted;
    public long lastTimestamp;
    public boolean pinned;
    public boolean enabled;
    public boolean dataFlag;

    /**
     * Defaults give empty template HTML, an empty data object, enabled true and pinned false;
     * parseJson never changes pinned or enabled.
     */
    public Panel() {
        templateHtml = "";
        pinned = false;
        enabled = true;
        data = new JSONObject();
    }

    public void parseJson(JSONObject jsonObject) {
        try {
            panelId = jsonObject.optLong("id");
            baseUrl = jsonObject.optString("base_url");
            templateUrl = jsonObject.optString("template_url");
            templateMd5 = jsonObject.optString("template_md5");
            dataUrl = jsonObject.optString("data_url");
            dataCallback = jsonObject.optString("data_callback");
            cellHeight = jsonObject.optInt("cell_height");
            // Clamped to at least 10, so a missing or zero refresh_interval yields 10.
            refreshInterval = Math.max(jsonObject.optInt("refresh_interval"), 10);
            isDeleted = jsonObject.optBoolean("is_deleted");

            String templateString = jsonObject.optString("template_html");
            if (!StringUtils.isEmpty(templateString)) {
                templateHtml = templateString;
            }

            String timeString = jsonObject.optString("last_timestamp");
            if (!StringUtils.isEmpty(timeString)) {
                // Only positive values replace lastTimestamp. Non-numeric text throws, and the
                // catch then skips data and dataFlag.
                long time = Long.valueOf(timeString);
                if (time > 0) {
                    lastTimestamp = time;
                }
            }

            String dataString = jsonObject.optString("data");
            if (!StringUtils.isEmpty(dataString)) {
                // data arrives as a string of JSON and is parsed here; malformed text is caught
                // and logged, leaving the previous data in place.
                data = new JSONObject(dataString);
            }

            // Boolean.valueOf gives true only for "true" in any letter case, so a missing key
            // gives false.
            dataFlag = Boolean.valueOf(jsonObject.optString("data_flag"));
        } catch (Exception e) {
            Logger.e("Panel", "exception in extractFields " + e.toString());
        }
    }

    public boolean isValid() {
        return panelId > 0
                && AppUtil.isHttpUrl(templateUrl)
                && AppUtil.isHttpUrl(dataUrl)
                && !StringUtils.isEmpty(dataCallback)
                && cellHeight > 0;
    }

    // refreshInterval is in seconds
    public boolean isRefreshDue() {
        // refreshInterval is scaled to milliseconds before comparing. Example: an interval of 10
        // with lastTimestamp 5000 ms ago gives 10000 > 5000, so the refresh is not due. A
        // lastTimestamp of 0 makes it due at once.
        long now = System.currentTimeMillis();
        if ((refreshInterval * 1000L) <= (now - lastTimestamp)) {
            return true;
        } else {
            return false;
        }
    }
}
