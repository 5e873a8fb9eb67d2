/*
 * Holds one user action on an article item (tag, action id, action type and a raw JSON extra) and,
 * while it is being built, copies the dislike filter words, the extra string, the ad id and the
 * clicked flag out of that JSON into plain fields. Both constructors end in parseExtra, so callers
 * get a fully parsed object. isValid, isDislike and hasExtra decide both what parsing reads and
 * whether the action can be used.
 */
package com.ss.android.sdk.article.base.account.model;

import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemAction {

    public final String tag;
    public final long actionId;
    public final ArticleItem item;
    public int actionType;
    public String extraJson; // 这是一个JSON对象
    
    /* data parsed from extraJson */
    public JSONArray filterWords;
    public long adId;
    public String extra;
    public boolean clicked;
    
    /**
     * Wraps the bare group id in a new ArticleItem and delegates, so both constructors parse the
     * same way.
     */
    public ItemAction(String tag, long groupId, int actionType, long actionId, String extraJson) {
        this(tag, new ArticleItem(groupId), actionType, actionId, extraJson);
    }
    
    public ItemAction(String tag, ArticleItem item, int actionType, long actionId, String extraJson) {
        this.tag = tag;
        this.actionId = actionId;
        this.item = item;
        this.actionType = actionType;
        this.extraJson = extraJson;
        // Must run last: parseExtra reads tag, through isDislike, and actionType, through
        // hasExtra, so both must already be assigned.
        parseExtra();
    }

    /**
     * Parse errors are logged and swallowed, and fields parsed before the failure stay set. For a
     * dislike, a missing filter_words leaves filterWords null and the other fields are still parsed.
     */
    private void parseExtra() {
        if (StringUtils.isEmpty(extraJson)) {
            return;
        }
        try {
            JSONObject jsonData = new JSONObject(extraJson);
            if (isDislike()) {
                // optString returns the value's text, so filter_words works whether it holds an
                // embedded JSON array or a string that contains array text.
                String filterWordsjsonString = jsonData.optString("filter_words");
                if (!StringUtils.isEmpty(filterWordsjsonString)) {
                    filterWords = new JSONArray(filterWordsjsonString);
                }
            }
            
            if (hasExtra()) {
                extra = jsonData.optString("extra");
            }
            
            // When ad_id or clicked is absent, adId stays 0 and clicked stays false.
            if (jsonData.has("ad_id")) {
                adId = jsonData.optLong("ad_id");
            }
            
            if (jsonData.has("clicked")) {
                clicked = jsonData.optBoolean("clicked");
            }
        } catch (Exception ex) {
            Logger.e("ItemActionV3", "exception in extractExtra : " + ex.toString());
        }
    }

    /**
     * All three checks must pass: for example, tag "dislike", group id 12 and action id 0 is
     * invalid. item must be non-null or this throws.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(tag) && this.item.mGroupId > 0 && actionId > 0;
    }
    
    public boolean isDislike() {
        return "dislike".equals(tag);
    }
    
    /**
     * Only action types 1 and 2 read the "extra" key during parsing. For any other type, extra
     * stays null.
     */
    public boolean hasExtra() {
        return this.actionType == 1 || 
                this.actionType == 2;
    }

}
