/*
 * Base for a feed entry with a fixed id, carrying author, linked resource and timestamps, plus a
 * Stats block of paging data and comment and like lists that ItemWrapper and PostItem read.
 */
package com.ss.android.sdk.minusscreen.common.model.post;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条动态
 */
public abstract class ContentItem {
    public final long id;
    protected final String idText;

    public int type;
    public String content;
    public long createTime;
    public long syncTime;
    public long modifyTime;
    public String actionDesc;
    public int deviceType;
    public String deviceModel;
    public User user;
    public GroupRef group;

    public Stats stats = new Stats();

    protected ContentItem(long id) {
        this.id = id;
        // An id of zero or below gives an empty idText, e.g. -1 gives "" while 42 gives "42".
        idText = id > 0 ? String.valueOf(id) : "";
    }

    public static class Stats {
        public String pageKey;
        public long cursor;
        public int commentVisibleCount;
        public int diggLimit;
        public int cellType;
        /**
         * Both lists are final and created once, so callers fill them in place rather than replace
         * them.
         */
        public final List<Comment> comments = new ArrayList<>();
        public final List<User> diggList = new ArrayList<>();
    }
}
