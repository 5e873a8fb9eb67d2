/*
 * Extends BaseUser with the profile fields the post models show, and reads and writes them as
 * JSON. parse lets BaseUser read its part first, then fills screen name, avatar, description,
 * verified flag and role, and merges the friend flag into the inherited relation. toJson likewise
 * starts from BaseUser's object and adds these fields. fromJson finds the id under user_id or id,
 * builds the user and runs parse on the same object.
 */
package com.ss.android.sdk.minusscreen.common.model.post;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.sdk.article.base.model.BaseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseUser {
    public final long userId;
    public String screenName;
    public String avatarUrl;
    public String description;
    public boolean verified;
    public int role;    // 角色

    public User(long id) {
        super(id);
        this.userId = id;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        object.put("user_id", this.userId);
        object.put("screen_name", this.screenName);
        object.put("avatar_url", this.avatarUrl);
        object.put("description", this.description);
        object.put("user_verified", this.verified);
        object.put("role", this.role);
        return object;
    }

    @Override
    public boolean parse(JSONObject userObj) {
        super.parse(userObj);
        // The screen name comes from the first key present among screen_name, name and user_name;
        // if none is present, the existing value is kept.
        if (userObj.has("screen_name")) {
            screenName = userObj.optString("screen_name");
        } else if (userObj.has("name")) {
            screenName = userObj.optString("name");
        } else if (userObj.has("user_name")) {
            screenName = userObj.optString("user_name");
        }
        // optString returns an empty string for a missing key, so these fields are set to ""
        // rather than null.
        this.avatarUrl = userObj.optString("avatar_url");
        this.description = userObj.optString("description");
        verified = ApiResponseUtils.optBoolean(userObj, "user_verified", false);
        role = userObj.optInt("role");
        userObj.optJSONObject("user_role");
        if (relation != null) {
            // The friend flag is OR-merged: once true it stays true, and is_friend == 1 can only
            // turn it on.
            relation.setFriend(relation.isFriend() || userObj.optInt("is_friend") == 1);
        }
        return true;
    }

    public static User fromJson(JSONObject object, boolean assertId) {
        if (object == null) {
            return null;
        }
        long userId = object.optLong("user_id");
        if (object.has("user_id")) {
            userId = object.optLong("user_id");
        } else if (object.has("id")) {
            userId = object.optLong("id");
        }
        // parse here always returns true, so null comes back only for a null object or, with
        // assertId, a negative id. A missing id reads as 0 and passes: {} gives user 0, and {"id":
        // 42} gives user 42.
        if (assertId && userId < 0) {
            return null;
        }
        User user = new User(userId);
        if (user.parse(object)) {
            return user;
        }
        return null;
    }
}
