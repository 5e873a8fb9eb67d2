/*
 * Models a post or status update that may forward another post, adding images, a forum, related
 * items and counters to ContentItem. toJson flattens the post into a server-style JSON layout,
 * taking paging and list data from the inherited Stats block. It nests User, GroupRef, Comment,
 * ForumInfo and image objects through their own serializers. fromArticle builds a post with no
 * server id from an article.
 */
package com.ss.android.sdk.minusscreen.common.model.post;

import android.text.TextUtils;

import com.ss.android.sdk.article.base.model.EssayItem;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.model.RelatedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题或动态
 */
public class PostItem extends ContentItem {
    public boolean sticky = false;    // 置顶
    public String title = "";
    public String subtitle = "";
    public String shareUrl = "";
    public PostItem origin;          // 转发的原始数据
    public int itemType;          // 动态类别
    public int forwardNum;         // 转发数
    public List<ImageInfo> thumbImages = new ArrayList<>();    // 缩略图
    public List<ImageInfo> largeImages = new ArrayList<>();    // 大图
    public Map<String, Integer> imageTypes = new HashMap<>();    // 图片类型
    public ForumInfo talkItem;           // 圈子
    public boolean admin;      // 是否管理员
    public int commentCount;
    public int diggCount;
    public boolean userDigg;
    public ArrayList<RelatedItem> relatedItems;
    public boolean deleted;

    public PostItem(long id) {
        super(id);
        // relatedItems is created here and the other lists at their declarations, so no list field
        // starts null.
        this.relatedItems = new ArrayList<>();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("cell_type", stats.cellType);
        obj.put("id", id);
        obj.put("type", type);
        obj.put("create_time", createTime);
        obj.put("modify_time", modifyTime);
        obj.put("content", content);
        obj.put("device_type", deviceType);
        obj.put("device_model", deviceModel);
        // The like flag is written as 1 or 0 here, unlike Comment.toJson, which writes a boolean.
        obj.put("user_digg", userDigg ? 1 : 0);
        obj.put("digg_count", diggCount);
        obj.put("comment_count", commentCount);
        obj.put("comment_visible_count", stats.commentVisibleCount);
        obj.put("action_desc", actionDesc);
        obj.put("share_url", shareUrl);
        if (user != null) {
            obj.put("user", user.toJson());
        }
        if (group != null) {
            obj.put("group", group.toJson());
        }
        // digg_list and comments appear only when their lists are non-empty; an empty list leaves
        // the key out rather than writing an empty array.
        if (!stats.diggList.isEmpty()) {
            JSONArray list = new JSONArray();
            for (User user : stats.diggList) {
                list.put(user.toJson());
            }
            obj.put("digg_list", list);
        }
        if (!stats.comments.isEmpty()) {
            JSONArray list = new JSONArray();
            for (Comment comment : stats.comments) {
                list.put(comment.toJson());
            }
            obj.put("comments", list);
        }
        obj.put("digg_limit", stats.diggLimit);
        obj.put("delete", deleted);
        // A forwarded post nests its origin's full JSON, built by this same method, so an origin
        // that itself forwards adds another level.
        if (origin != null) {
            obj.put("origin_id", origin.id);
            obj.put("origin_item", origin.toJson());
        }
        obj.put("item_type", itemType);
        obj.put("forward_num", forwardNum);
        if (!imageTypes.isEmpty()) {
            JSONObject typeObj = new JSONObject();
            for (String key : imageTypes.keySet()) {
                // TextUtils.isEmpty skips both null and empty keys; every other key keeps its
                // Integer value.
                if (!TextUtils.isEmpty(key)) {
                    typeObj.put(key, imageTypes.get(key));
                }
            }
            obj.put("image_type", typeObj);
        }
        if (!thumbImages.isEmpty()) {
            JSONArray list = new JSONArray();
            for (ImageInfo image : thumbImages) {
                JSONObject imageObj = image.toJsonObj();
                // Images whose toJsonObj returns null are dropped, so the array can come out empty
                // even when the image list was not.
                if (imageObj != null) {
                    list.put(imageObj);
                }
            }
            obj.put("thumb_image_list", list);
        }
        if (!largeImages.isEmpty()) {
            JSONArray list = new JSONArray();
            for (ImageInfo image : largeImages) {
                JSONObject imageObj = image.toJsonObj();
                if (imageObj != null) {
                    list.put(imageObj);
                }
            }
            obj.put("large_image_list", list);
        }
        if (talkItem != null) {
            obj.put("talk_item", talkItem.toJson());
        }
        // is_admin is written only for admins; for other users the key is left out rather than
        // written as 0.
        if (admin) {
            obj.put("is_admin", 1);
        }
        return obj;
    }

    /**
     * 根据文章数据生成一个动态
     */
    public static PostItem fromArticle(EssayItem article) {
        // The id -1 marks a post with no server id, and ContentItem turns it into an empty idText.
        // Only the author, linked group, counters, text and creation time come from the article;
        // every other field keeps its default.
        PostItem info = new PostItem(-1);
        User user = new User(article.userId);
        user.avatarUrl = article.avatarUrl;
        user.screenName = article.screenName;
        info.user = user;
        info.group = new GroupRef(article.groupId, article.itemId, article.aggrType);
        info.diggCount = article.diggCount;
        info.commentCount = article.commentCount;
        info.content = article.content;
        info.createTime = article.createTime;
        return info;
    }
}
