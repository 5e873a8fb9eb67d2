package com.ss.android.sdk.article.base.app.impression;

import java.util.List;

/**
 * A list whose items are tracked for impressions: which holders it shows, which positions are on
 * screen, and whether the list itself is in the foreground.
 */
public interface ImpressionListener {

    /** Whether the item at position is currently on screen. */
    boolean isPositionVisible(int position, BaseCommentHolder impression);

    /** Whether the list is in the foreground; impressions are counted only then. */
    boolean isActive();

    /** The tracked holders, one per item position. */
    List<BaseCommentHolder> getItems();
}
