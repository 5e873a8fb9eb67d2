/*
 * Wraps a ContentItem for display by copying its Stats paging and limit values into fields the
 * wrapper can change on its own. The digg and comment lists are the same list objects, so a change
 * to either list shows through both the wrapper and the item.
 */
package com.ss.android.sdk.minusscreen.common.model.post;

import java.util.List;

public class ItemWrapper<T extends ContentItem> {
    public final T item;
    public int cellType = 1;
    public String pageKey;
    public long cursor;
    public int commentVisibleCount;
    public int diggLimit;
    private final String idText;
    public final List<User> diggList;
    public final List<Comment> comments;

    public ItemWrapper(T item) {
        this.idText = item.id > 0 ? String.valueOf(item.id) : "";
        this.item = item;
        pageKey = item.stats.pageKey;
        cursor = item.stats.cursor;
        commentVisibleCount = item.stats.commentVisibleCount;
        diggLimit = item.stats.diggLimit;
        cellType = item.stats.cellType;
        diggList = item.stats.diggList;
        comments = item.stats.comments;
    }

}
