/*
 * Builds a reply from JSON: the content text plus the author parsed by User.fromJson. fromJson
 * returns null for null input or when no user can be read, so any Reply it returns has a non-null
 * user.
 */
package com.ss.android.sdk.minusscreen.common.model.feed;

import com.ss.android.sdk.minusscreen.common.model.post.User;

import org.json.JSONObject;

public class Reply {
    public String content;
    public User user;

    private boolean fill(JSONObject profile){
        content = profile.optString("content");
        user = User.fromJson(profile.optJSONObject("user"), false);
        if(user == null){
            return false;
        }
        return true;
    }
    public static Reply fromJson(JSONObject profile) {
        if(profile == null){
            return null;
        }
        Reply reply = new Reply();
        if(reply.fill(profile)) {
            return reply;
        }
        return null;
    }
}
