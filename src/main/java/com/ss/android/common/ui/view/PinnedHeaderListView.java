package com.ss.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws the header of the section at its top over the rows, pushed up by the next
 * section's header as it arrives. The adapter (or the adapter wrapped for list header views)
 * tells which state the header is in through PinnedHeaderAdapter; the header view itself comes
 * from setPinnedHeaderView.
 */
public class PinnedHeaderListView extends ListView {

    /** An adapter whose rows fall into sections with a header each. */
    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        /** The next row is the next section's header, which pushes this one up. */
        int PINNED_HEADER_PUSHED_UP = 2;

        /** The state of the pinned header while position (an adapter position) is at the top. */
        int getPinnedHeaderState(int position);

        /** Binds header to the section of the row at position. */
        void configurePinnedHeader(View header, int position);
    }

    private View headerView;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;
    private boolean drawPinnedHeader = true;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        if (headerView != null) {
            // a fading edge would show through the pinned header
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /** Turns the drawing of the pinned header on or off; on by default. */
    public void setDrawPinnedHeader(boolean draw) {
        if (drawPinnedHeader != draw) {
            drawPinnedHeader = draw;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    private PinnedHeaderAdapter getPinnedHeaderAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    /** Places and binds the header for the row at listPosition (list header views included). */
    private void configureHeaderView(int listPosition) {
        PinnedHeaderAdapter adapter = getPinnedHeaderAdapter();
        int position = listPosition - getHeaderViewsCount();
        if (headerView == null || adapter == null || position < 0) {
            headerVisible = false;
            return;
        }
        switch (adapter.getPinnedHeaderState(position)) {
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                adapter.configurePinnedHeader(headerView, position);
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                int bottom = firstView != null ? firstView.getBottom() : headerHeight;
                int y = bottom < headerHeight ? bottom - headerHeight : 0;
                adapter.configurePinnedHeader(headerView, position);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, headerHeight + y);
                }
                headerVisible = true;
                break;
            default:
                headerVisible = false;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawPinnedHeader && headerView != null) {
            configureHeaderView(getFirstVisiblePosition());
            if (headerVisible) {
                drawChild(canvas, headerView, getDrawingTime());
            }
        }
    }
}
