/*
 * Installs itself as the list's scroll listener in both constructors and hands each list scroll
 * event to one optional outside listener, so outside code sets its listener here rather than on
 * the list. The two readiness overrides decide whether the list sits at its top or bottom edge: a
 * list with no adapter, no items or no children always counts as ready, otherwise the edge item
 * must lie fully inside the padding.
 */
package com.ss.android.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * Pull-to-refresh around a list. It listens to the list's scrolling itself and passes the events
 * on to the listener from setOnScrollListener, and reports this view's own scroll (the pull) to
 * the OnViewScrollListener.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    /** Told each time the pull moves this view: t is negative while the header shows. */
    public interface OnViewScrollListener {
        void onViewScrollChanged(int l, int t, int oldl, int oldt);
    }

    private AbsListView.OnScrollListener onScrollListener;
    private OnViewScrollListener onViewScrollListener;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
        getRefreshableView().setOnScrollListener(this);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    /**
     * Replaces any earlier listener; null turns forwarding off while this view stays the list's
     * listener.
     */
    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    public final void setOnViewScrollListener(OnViewScrollListener listener) {
        onViewScrollListener = listener;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onViewScrollListener != null) {
            onViewScrollListener.onViewScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        T list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        // There is nothing to scroll, so the edge counts as reached.
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        // An item above is off screen, so the list is scrolled away from its top.
        if (list.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = list.getChildAt(0);
        // Position 0 is shown, but its top must not sit above the top padding: a top of -5 with
        // padding 0 means it is partly scrolled off.
        return first != null && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        int lastItemPosition = list.getCount() - 1;
        // For example, 20 items with position 17 last on screen is not ready.
        if (list.getLastVisiblePosition() < lastItemPosition) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last child must end within the inner bottom edge: in an 810-high list with bottom
        // padding 10, a bottom of 800 is ready and 801 is not.
        return last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
