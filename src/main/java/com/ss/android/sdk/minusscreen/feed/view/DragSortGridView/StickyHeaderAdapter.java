package com.ss.android.sdk.minusscreen.feed.view.DragSortGridView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter whose items fall into sections. Consecutive items with the same header id form one
 * section, and {@link DragGridView} shows each section under a header row of its own.
 */
public interface StickyHeaderAdapter extends ListAdapter {

    /**
     * The id of the section the item at position belongs to.
     */
    long getHeaderId(int position);

    /**
     * The header of the section that holds the item at position.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
