/*
 * Turns one feed item's JSON into an article model on top of the SpipeItem base. extractFields
 * runs the base parse first, then fills in text, images, flags, one featured comment, a label and
 * a list of replies. Each optional block sits in its own try, so a bad image or comment drops only
 * that part. The raw JSON of images and replies is kept next to the parsed objects. copyFrom moves
 * parsed state over from another instance, and the phony flag, fixed at construction, is what
 * isPhony returns.
 */
package com.ss.android.sdk.minusscreen.common.model;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.sdk.article.base.account.model.ItemType;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.model.UserInfo;
import com.ss.android.sdk.minusscreen.common.model.feed.Reply;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯模型。
 */
public class FeedArticle extends SpipeItem {

    /**
     * Text and style number of the item label. extractFields builds a fresh one on every call,
     * with empty text and style 0 when the keys are absent.
     */
    public static class ArticleLabel {
        public String text;
        public int style;
    }

    public String content;

    public long groupId;

    public ImageInfo image;

    public int groupFlags;

    public int displayType;

    public CommentItem comment;

    @Deprecated
    public ArticleLabel label;

    /**
     * Fixed at construction. Only the protected constructor can set it to true; the public ones
     * pass false.
     */
    public final boolean phony;

    public String middleImageJson;
    public ImageInfo middleImage;

    public String largeImageJson;

    public ImageInfo largeImage;

    /**
     * Raw JSON array of god_comments, stored as soon as the array is non-empty, even if no entry
     * parses into a Reply.
     */
    public String godCommentsJson;
    public List<Reply> godComments;

    public FeedArticle(long uniqueId) {
        this(uniqueId, ItemType.ESSAY, false);
    }

    public FeedArticle(long uniqueId, ItemType type) {
        this(uniqueId, type, false);
    }

    /**
     * 构造SpipeItem，phony为true时表示虚假条目
     *
     * @param type 数据类型
     */
    protected FeedArticle(long groupId, ItemType type, boolean phony) {
        super(type, groupId);
        this.phony = phony;
    }

    @Override
    public void extractFields(JSONObject jsonObj) {
        super.extractFields(jsonObj);
        // 图片new
        JSONObject imgObj = null;

        // isNull is true both for a missing key and for JSON null, so either case falls back to
        // description; an empty string under content does not.
        if (jsonObj.isNull("content")) {
            this.content = jsonObj.optString("description");
        } else {
            this.content = jsonObj.optString("content");
        }
        try {
            imgObj = jsonObj.optJSONObject("large_image");
            if (imgObj != null) {
                this.largeImage = ImageInfo.fromJson(imgObj, true);
                if (this.largeImage != null) {
                    this.largeImageJson = imgObj.toString();
                }
            }
        } catch (Exception e) {
        }
        try {
            imgObj = jsonObj.optJSONObject("middle_image");
            if (imgObj != null) {
                this.middleImage = ImageInfo.fromJson(imgObj, true);
                if (this.middleImage != null) {
                    this.middleImageJson = imgObj.toString();
                }
            }
        } catch (Exception e) {
        }

        this.groupFlags = jsonObj.optInt("group_flags");
        this.displayType = jsonObj.optInt("display_type");

        // Must follow the group_flags read above, because isGif tests that field; it only marks a
        // large image that has already been parsed.
        if (isGif()) {
            if (largeImage != null) {
                largeImage.mIsGif = true;
            }
        }

        // Cleared first, so a comment from an earlier parse does not survive when the new JSON has
        // none, has a non-object value, or has a comment_id of zero or less.
        comment = null;
        if (jsonObj.has("comment")) {
            try {
                JSONObject commentObj = jsonObj.getJSONObject("comment");
                parseComment(commentObj);
            } catch (Exception e) {
            }
        }
        label = new ArticleLabel();
        label.text = jsonObj.optString("label");
        label.style = jsonObj.optInt("label_style");
        try {
            JSONArray replyList = jsonObj.optJSONArray("god_comments");
            if (replyList == null) {
                return;
            }
            int commentLength = replyList.length();
            if (commentLength > 0) {
                List<Reply> commentList = new ArrayList<>();
                godCommentsJson = replyList.toString();
                for (int i = 0; i < commentLength; i++) {
                    // Entries for which Reply.fromJson returns null are dropped; an entry that is
                    // not an object throws, and the catch below abandons the whole list.
                    Reply comment = Reply.fromJson(replyList.getJSONObject(i));
                    if (comment != null) {
                        commentList.add(comment);
                    }
                }
                // Replaces godComments only when at least one reply parsed, so an array where
                // every entry fails keeps any earlier list.
                if (commentList.size() > 0) {
                    this.godComments = commentList;
                }
            }

        } catch (Exception e) {
        }
    }

    public void parseComment(JSONObject commentObj) throws JSONException {
        CommentItem newComment = new CommentItem();
        // getLong throws JSONException when comment_id is missing or not a number, and that
        // reaches the caller; extractFields catches it.
        newComment.id = commentObj.getLong("comment_id");
        // A non-positive id returns before this.comment is set, so the field keeps its prior
        // value.
        if (newComment.id <= 0) {
            return;
        }

        newComment.fromFriend = (commentObj.optInt("from_friend", 0) > 0);
        newComment.createTime = commentObj.optLong("create_time");
        newComment.userId = commentObj.optLong("user_id");
        newComment.userName = commentObj.optString("screen_name");
        newComment.avatarUrl = commentObj.optString("avatar_url");
        newComment.text = commentObj.optString("text"); // 评论内容
        newComment.diggCount = commentObj.optInt("digg_count");
        newComment.buryCount = commentObj.optInt("bury_count");
        newComment.userDigg = commentObj.optInt("user_digg") > 0;
        newComment.userBury = commentObj.optInt("user_bury") > 0;
        newComment.id = commentObj.optLong("comment_id");
        newComment.userId = commentObj.optLong("user_id");
        newComment.replyCount = commentObj.optInt("reply_count");// 评论回复数
        newComment.avatarUrl = commentObj.optString("avatar_url");// 用户头像
        newComment.userName = commentObj.optString("user_name");// 用户姓名
        newComment.userVerified = commentObj.optBoolean("user_verified");// 评论是否已认证
        newComment.userInfo = new UserInfo(newComment.userId);
        if (commentObj.has("is_blocked")) {
            newComment.userInfo.setBlocked(ApiResponseUtils.optBoolean(commentObj, "is_blocked", false));
        }
        if (commentObj.has("is_blocking")) {
            newComment.userInfo.setBlocking(ApiResponseUtils.optBoolean(commentObj, "is_blocking", false));
        }

        // Assigned only after every field has been read, so an exception thrown above never leaves
        // a half-filled comment on the article.
        this.comment = newComment;
    }

    /**
     * Null is ignored. The base fields come through mergeFrom, then this class's fields are
     * assigned by reference, so the image objects, the comment and the godComments list are shared
     * with ssItem.
     */
    public void copyFrom(FeedArticle ssItem) {
        if (ssItem == null) {
            return;
        }
        mergeFrom(ssItem);
        this.content = ssItem.content;

        this.groupId = ssItem.groupId;
        this.image = ssItem.image;
        this.largeImage = ssItem.largeImage;
        this.middleImage = ssItem.middleImage;
        this.groupFlags = ssItem.groupFlags;
        this.displayType = ssItem.displayType;
        this.comment = ssItem.comment;
        this.godComments = ssItem.godComments;
    }

    @Override
    public boolean isPhony() {
        return phony;
    }

    /**
     * Tests bit 0x08 of groupFlags: group_flags 12 (binary 1100) gives true, and 4 gives false.
     */
    public boolean isGif() {
        return (groupFlags & 0x08) > 0;
    }
}
