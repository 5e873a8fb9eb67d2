package com.ss.android.sdk.article.base.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the server sends it: the id and the current user's relation to them.
 */
public class BaseUser {
    public final long id;
    public final UserInfo relation;

    public BaseUser(long id) {
        this.id = id;
        this.relation = new UserInfo(id);
    }

    /** Reads the relation flags; false when there is nothing to read. */
    public boolean parse(JSONObject obj) {
        if (obj == null) {
            return false;
        }
        relation.setFriend(obj.optInt("is_friend") == 1);
        relation.setBlocked(obj.optInt("is_blocked") == 1);
        relation.setBlocking(obj.optInt("is_blocking") == 1);
        return true;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("is_friend", relation.isFriend() ? 1 : 0);
        obj.put("is_blocked", relation.isBlocked() ? 1 : 0);
        obj.put("is_blocking", relation.isBlocking() ? 1 : 0);
        return obj;
    }
}
