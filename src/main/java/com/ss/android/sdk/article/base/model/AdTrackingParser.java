/*
 * Both readers share one routine and differ only in the key stem, "click_track_url" or
 * "track_url"; the list comes back as the result and the single URL through the caller's one-slot
 * array.
 */
package com.ss.android.sdk.article.base.model;

import com.ss.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads an ad's tracking URLs: the list under "<kind>_url_list" and the single URL under
 * "<kind>_url" (the list's first when absent), which goes to out[0].
 */
public class AdTrackingParser {
    public static List<String> parseClickUrls(JSONObject data, String[] out) {
        return parse(data, "click_track_url", out);
    }

    public static List<String> parseImpressionUrls(JSONObject data, String[] out) {
        return parse(data, "track_url", out);
    }

    private static List<String> parse(JSONObject data, String key, String[] out) {
        List<String> urls = new ArrayList<String>();
        // Null data or a missing array yields an empty list, never null; empty entries are
        // skipped.
        JSONArray array = data == null ? null : data.optJSONArray(key + "_list");
        for (int i = 0; array != null && i < array.length(); i++) {
            String url = array.optString(i);
            if (!StringUtils.isEmpty(url)) {
                urls.add(url);
            }
        }
        // optString gives "" for a missing key, so with no single URL and no list entries out[0]
        // becomes "".
        String single = data == null ? "" : data.optString(key);
        if (StringUtils.isEmpty(single) && !urls.isEmpty()) {
            single = urls.get(0);
        }
        // A null or empty out array drops the single URL; BaseAd passes null this way.
        if (out != null && out.length > 0) {
            out[0] = single;
        }
        return urls;
    }
}
