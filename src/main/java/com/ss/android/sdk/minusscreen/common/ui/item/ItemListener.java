package com.ss.android.sdk.minusscreen.common.ui.item;

import android.view.View;

import com.ss.android.sdk.minusscreen.common.model.FeedItem;

/**
 * Receives clicks on feed list items: opening an item, opening it at its comments, and its
 * dislike popup.
 */
public interface ItemListener {
    public void setData(FeedItem object);

    public void onItemClick(int position, View view);

    public void onPopIconClick(int position, View anchorView, int cellType);

    public void onCommentClick(int position, View view);

    boolean hasContent();

    void refreshItems();
}
