package com.ss.android.sdk.article.base;

import com.ss.android.sdk.article.base.account.model.SpipeItem;

/**
 * Hears the digg, bury, favorite and share actions a user takes on an item: once when an action
 * is sent and once when the server has answered.
 */
public interface ItemActionListener {
    /**
     * type is the action code (SpipeData.getActionName); time is when it was taken, in
     * milliseconds.
     */
    void onActionSent(int type, long time, SpipeItem item);

    /**
     * changed is true when the answer carried new counts, which are already on the item.
     */
    void onActionResult(int type, long time, SpipeItem item, boolean changed);
}
