package com.ss.android.sdk.article.base.model;

import com.ss.android.sdk.article.base.account.SpipeData;

import org.json.JSONObject;

/**
 * A comment on an item, as the comment list and the post-comment answer send it.
 */
public class CommentItem {
    public long id;
    public long groupId;
    /** The key of the item the comment was posted on (SpipeItem.getItemKey). */
    public String itemKey;
    public long userId;
    public String userName;
    public String avatarUrl;
    public boolean userVerified;
    /** Whether the name is followed by a space that shows the verified mark. */
    public boolean spaceAfterName;
    public String text;
    public long createTime;
    public int diggCount;
    public int buryCount;
    public int replyCount;
    public int commentCount;
    public boolean userDigg;
    public boolean userBury;
    public boolean fromFriend;
    public UserInfo userInfo;
    /** The share platform whose login expired, when posting reported one. */
    public String expiredPlatform;
    /** "force_show": the feed shows the comment even where comments are hidden for signed-in users. */
    public boolean forceShow;

    /** Reads a comment object; comment_id and id both name the comment. */
    public void extractFields(JSONObject obj) {
        id = obj.has("comment_id") ? obj.optLong("comment_id") : obj.optLong("id");
        groupId = obj.optLong("group_id");
        userId = obj.optLong("user_id");
        userName = obj.optString("user_name");
        avatarUrl = obj.optString("user_profile_image_url", obj.optString("avatar_url"));
        userVerified = obj.optBoolean("user_verified");
        spaceAfterName = userVerified;
        text = obj.optString("text");
        createTime = obj.optLong("create_time");
        diggCount = obj.optInt("digg_count");
        buryCount = obj.optInt("bury_count");
        replyCount = obj.optInt("reply_count");
        commentCount = obj.optInt("comment_count");
        userDigg = obj.optInt("user_digg") > 0;
        userBury = obj.optInt("user_bury") > 0;
        fromFriend = obj.optInt("from_friend") > 0;
        forceShow = obj.optInt("force_show") > 0;
        userInfo = new UserInfo(userId);
        userInfo.setBlocked(obj.optInt("is_blocked") > 0);
        userInfo.setBlocking(obj.optInt("is_blocking") > 0);
    }

    /** Either side has blocked the other. */
    public boolean hasBlockRelation() {
        return userInfo != null && (userInfo.isBlocked() || userInfo.isBlocking());
    }

    /**
     * The text a reply starts with, quoting this comment: "//@name: text". Empty for the current
     * user's own comment.
     */
    public String buildRepostText(SpipeData spipeData) {
        if (spipeData != null && spipeData.isLoggedIn() && spipeData.getUserId() == userId) {
            return "";
        }
        return "//@" + userName + ": " + text;
    }
}
