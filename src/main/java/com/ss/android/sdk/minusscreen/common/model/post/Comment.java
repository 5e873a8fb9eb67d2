/*
 * Holds one comment on a post, with its author, the user it replies to and its like data, and
 * writes it to a JSON object for PostItem's comment list.
 */
package com.ss.android.sdk.minusscreen.common.model.post;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class Comment {
    public long id;
    public long createTime;
    public String content;
    public User user;
    public User replyUser;
    public long replyId;
    public int diggCount;
    public boolean userDigg;

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("create_time", createTime);
        obj.put("content", content);
        if (user != null) {
            obj.put("user", user.toJson());
        }
        if (replyUser != null) {
            obj.put("reply_user", replyUser.toJson());
        }
        // reply_id and digg_count are written only when positive, so a zero or negative value
        // leaves the key out, while user_digg is always written as a boolean.
        if (replyId > 0) {
            obj.put("reply_id", replyId);
        }
        if (diggCount > 0) {
            obj.put("digg_count", diggCount);
        }
        obj.put("user_digg", userDigg);
        return obj;
    }
}
