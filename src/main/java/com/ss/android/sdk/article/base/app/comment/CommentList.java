/*
 * A page of comments with the offset of the next page and a flag for more results. The copy
 * constructor builds a new list, so changes to the copy leave the source list alone, while both
 * share the same CommentItem objects.
 */
package com.ss.android.sdk.article.base.app.comment;

import com.ss.android.sdk.article.base.model.CommentItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Comment items plus the offset of the next page and whether the server has more.
 */
public class CommentList {
    public final List<CommentItem> items;

    public int offset;
    public boolean hasMore = true;

    public CommentList() {
        this(null);
    }

    public CommentList(CommentList item) {
        items = new ArrayList<>();

        if (item != null) {
            items.addAll(item.items);
            offset = item.offset;
            hasMore = item.hasMore;
        }
    }

    /**
     * Removes only the first item with that id; an id of 0 or less is rejected at once.
     */
    public boolean removeById(long commentID) {
        if (commentID <= 0)
            return false;

        Iterator<CommentItem> iterator = items.iterator();
        CommentItem item;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (commentID == item.id) {
                iterator.remove();
                return true;
            }
        }

        return false;
    }
}
