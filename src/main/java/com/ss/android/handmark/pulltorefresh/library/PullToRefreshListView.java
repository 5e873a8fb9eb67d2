package com.ss.android.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.ss.android.common.ui.view.PinnedHeaderListView;
import com.ss.android.common.util.ResourcesId;

/**
 * Pull-to-refresh around a PinnedHeaderListView. It can also put a search bar at the top of the
 * list (layout "jrtt_feed_search_bar").
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    private View searchHeader;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new PinnedHeaderListView(context, attrs);
        // the attributes carry this view's id, which the inner list must not share
        listView.setId(android.R.id.list);
        return listView;
    }

    /**
     * Adds (or removes) a search bar as a list header. A tap on it goes to clickListener, and
     * themeListener restyles it on each theme change of getLoadingLayoutProxy, at once when a
     * theme was set before.
     */
    public void setSearchEnabled(boolean enabled, View.OnClickListener clickListener,
            OnDayNightThemeChangeListener themeListener) {
        ListView listView = getRefreshableView();
        if (!enabled) {
            if (searchHeader != null) {
                listView.removeHeaderView(searchHeader);
                searchHeader = null;
                getProxy().setThemedHeader(null, null);
            }
            return;
        }
        if (searchHeader == null) {
            int layoutId = ResourcesId.inst().getId("layout", "jrtt_feed_search_bar");
            searchHeader = LayoutInflater.from(getContext()).inflate(layoutId, listView, false);
            listView.addHeaderView(searchHeader, null, false);
        }
        searchHeader.setOnClickListener(clickListener);
        getProxy().setThemedHeader(searchHeader, themeListener);
    }
}
