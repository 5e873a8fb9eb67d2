/*
 * Keeps three relation flags for one fixed user id behind getter and setter pairs; BaseUser.parse
 * and CommentItem.extractFields set them from server JSON, and BaseUser.toJson writes them back as
 * 0 or 1.
 */
package com.ss.android.sdk.article.base.model;

/**
 * The current user's relation to another user: friend, blocked by them, or blocking them.
 */
public class UserInfo {
    public final long userId;
    /**
     * Every flag starts false, so a new instance reports no relation until a setter runs.
     */
    private boolean friend;
    private boolean blocked;
    private boolean blocking;

    public UserInfo(long userId) {
        this.userId = userId;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }
}
