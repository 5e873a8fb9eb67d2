package com.ss.android.sdk.minusscreen.feed.view.DragSortGridView;

/**
 * An adapter whose items {@link DragGridView} lets the user reorder by dragging. Positions are the
 * adapter's own, not the grid's.
 */
public interface DragSortAdapter {

    /**
     * Moves the item at originalPosition to newPosition and refreshes the grid.
     */
    void moveItem(int originalPosition, int newPosition);

    /**
     * Draws the item at position invisible while it is being dragged; -1 shows all items.
     */
    void setHiddenPosition(int position);
}
