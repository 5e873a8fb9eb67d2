package com.ss.android.sdk.article.base.model;

/**
 * A user who saved (repinned) an article, as the article info lists them: the id and the avatar.
 */
public class RepinUser extends UserInfo {
    public String avatarUrl;

    public RepinUser(long userId) {
        super(userId);
    }
}
