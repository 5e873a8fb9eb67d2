package com.ss.android.sdk.minusscreen.common.ui.item;

import android.view.View;

import com.ss.android.sdk.minusscreen.common.model.FeedItem;

/**
 * Binds feed data to list item views and releases them again on recycle.
 */
public interface ItemListener {
    public void setData(FeedItem object);

    public void bindItem(int position, View convertView);

    public void bindItemWithPosition(int position, View convertView, int getViewTypeCount);

    public void recycleItem(int position, View convertView);

    boolean hasContent();

    void refreshItems();
}
