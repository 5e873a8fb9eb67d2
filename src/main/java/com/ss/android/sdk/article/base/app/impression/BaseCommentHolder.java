package com.ss.android.sdk.article.base.app.impression;

import com.ss.android.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * What one list row shows, for impression tracking: the kind of item, its key, an optional value
 * and ad id, and extra key/value pairs. A CommentController times how long the row stays on
 * screen between startImpression and endImpression.
 */
public class BaseCommentHolder {
    /** The kind of item the row shows, e.g. 1 article, 2 ad, 17 card cell, 20 comment. */
    public int impressionType;
    public String impressionKey;
    public String impressionValue;
    public String impressionAdId;
    /** Extra fields logged with the impression; null when there are none. */
    public JSONObject impressionExtra;

    /** The record of the impression running now, filled by CommentController; null when off screen. */
    JSONObject activeRecord;
    long startTime;

    public void initImpression(int type, String key) {
        initImpression(type, key, null, null);
    }

    /**
     * adId is the id of the ad the row shows; an empty one is not logged.
     */
    public void initImpression(int type, String key, String adId) {
        initImpression(type, key, null, adId);
    }

    /**
     * extras are key/value pairs: "item_id", 12L, "aggr_type", 1. A trailing key without a value
     * is ignored.
     */
    public void initImpression(int type, String key, String value, String adId, Object... extras) {
        impressionType = type;
        impressionKey = key;
        impressionValue = value;
        impressionAdId = adId;
        impressionExtra = toJson(extras);
    }

    public boolean isVisible() {
        return activeRecord != null;
    }

    /** The record to log for this row, without its timing. */
    JSONObject buildRecord() {
        return buildRecord(impressionType, impressionKey, impressionValue, impressionAdId,
                impressionExtra);
    }

    static JSONObject buildRecord(int type, String key, String value, String adId, JSONObject extra) {
        JSONObject record = new JSONObject();
        try {
            record.put("type", type);
            record.put("id", key);
            if (!StringUtils.isEmpty(value)) {
                record.put("value", value);
            }
            if (!StringUtils.isEmpty(adId)) {
                record.put("ad_id", adId);
            }
            if (extra != null) {
                Iterator<String> names = extra.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    record.put(name, extra.opt(name));
                }
            }
        } catch (JSONException ignored) {
        }
        return record;
    }

    static JSONObject toJson(Object[] pairs) {
        if (pairs == null || pairs.length < 2) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i] == null) {
                continue;
            }
            try {
                json.put(String.valueOf(pairs[i]), pairs[i + 1]);
            } catch (JSONException ignored) {
            }
        }
        return json;
    }
}
