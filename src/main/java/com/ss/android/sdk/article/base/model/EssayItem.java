package com.ss.android.sdk.article.base.model;

/**
 * An essay (a short user post) as a post's source: its author, group and counts.
 */
public class EssayItem {
    public long userId;
    public String avatarUrl;
    public String screenName;
    public long groupId;
    public long itemId;
    public int aggrType;
    public int diggCount;
    public int commentCount;
    public String content;
    public long createTime;
}
