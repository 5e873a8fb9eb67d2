/*
 * Points a post at a linked resource by group id, item id and aggregation type, which are fixed at
 * construction, and carries display fields that stay mutable; toJson writes all seven fields.
 */
package com.ss.android.sdk.minusscreen.common.model.post;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关联的资源
 */
public class GroupRef {
    public final long groupId;
    public final long itemId;
    public final int aggrType;
    public String title;
    public int itemType;
    public String thumbUrl;
    public int mediaType;

    public GroupRef(long groupId, long itemId, int aggrType) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.aggrType = aggrType;
    }

    /**
     * 序列化
     *
     * @category 数据转换
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("group_id", groupId);
        obj.put("item_id", itemId);
        obj.put("aggr_type", aggrType);
        obj.put("item_type", itemType);
        // With org.json, putting a null value removes the key, so an unset title or thumb_url is
        // absent from the output.
        obj.put("title", title);
        obj.put("thumb_url", thumbUrl);
        obj.put("media_type", mediaType);
        return obj;
    }
}
