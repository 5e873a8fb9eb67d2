/*
 * Holds a forum's id and name and writes them as forum_id and forum_name into a JSON object.
 */
package com.ss.android.sdk.minusscreen.common.model.post;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子详情
 */
public class ForumInfo {
    public long forumId;
    public String forumName;

    /**
     * 序列化
     *
     * @category 数据转换
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("forum_id", this.forumId);
        obj.put("forum_name", this.forumName);
        return obj;
    }
}
