package com.ss.android.sdk.article.base.app.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ss.android.common.ui.view.PinnedHeaderListView;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.app.impression.BaseCommentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over data items that may be grouped into sections, each shown after a header row
 * that carries the section's data (S). Subclasses provide the data through the getData* methods
 * and report sections from generateSections with addSection; every notifyDataSetChanged rebuilds
 * them. Without sections, list positions and data positions are the same.
 * <p>
 * Rows report impressions as in BaseCommentAdapter. The adapter also drives the pinned section
 * header of a PinnedHeaderListView.
 */
public abstract class BaseListAdapter<S> extends BaseCommentAdapter
        implements PinnedHeaderListView.PinnedHeaderAdapter {

    /** The context the adapter was built with; rows are inflated and themed with it. */
    protected final Context appContext;
    /** True between the owner's resume and pause. */
    protected boolean resumed;
    /** Set by the owner; for subclasses that lay rows out more plainly. */
    protected boolean simpleMode;
    /** The type of the category the list shows, as the owner set it. */
    protected int categoryType;

    /** The sections in order, each covering the data items after the previous one. */
    private final List<Section<S>> sections = new ArrayList<>();
    private int sectionedDataCount;

    private static final class Section<S> {
        final int firstDataPosition;
        final int count;
        final S data;

        Section(int firstDataPosition, int count, S data) {
            this.firstDataPosition = firstDataPosition;
            this.count = count;
            this.data = data;
        }
    }

    public BaseListAdapter(Context context) {
        this.appContext = context;
    }

    protected abstract int getDataCount();

    public abstract Object getDataItem(int position);

    protected abstract int getDataViewTypeCount();

    protected abstract int getDataViewType(int position);

    protected abstract boolean isDataItemEnabled(int position);

    /**
     * The row of data item position. firstInSection and lastInSection tell whether it is the
     * first or last item of its section (of the whole list when there are no sections).
     */
    public abstract View getItemView(int position, View view, ViewGroup parent, boolean firstInSection,
            boolean lastInSection);

    protected abstract View createSectionView(Context context, ViewGroup parent);

    protected abstract void bindSectionView(boolean nightMode, int position, View view, S sectionData);

    /** Called on every data change to report the sections through addSection; none by default. */
    protected void generateSections() {
    }

    /** Adds a section over the next count data items, after those of the sections added before. */
    protected void addSection(int count, S data) {
        if (count <= 0) {
            return;
        }
        sections.add(new Section<>(sectionedDataCount, count, data));
        sectionedDataCount += count;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    /** Also gives a PinnedHeaderListView its header view, built like a section row. */
    @Override
    public void setListView(ListView listView) {
        super.setListView(listView);
        if (listView instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) listView).setPinnedHeaderView(createSectionView(appContext, listView));
        }
    }

    /** The list's page became the one shown: the impressions of the rows on screen start again. */
    public void onPrimary() {
        resumeImpression();
    }

    /** Rebinds the rows on screen, so they load what was held back, and restarts their impressions. */
    protected void loadVisibleItems() {
        notifyDataSetChanged();
        resumeImpression();
    }

    /** Ends the impressions of the rows on screen, e.g. when the list is paused. */
    protected void stopLoading() {
        pauseImpression();
    }

    @Override
    public void notifyDataSetChanged() {
        sections.clear();
        sectionedDataCount = 0;
        generateSections();
        super.notifyDataSetChanged();
    }

    /** The section whose header is at listPosition, or null when a data row is there. */
    private Section<S> sectionAt(int listPosition) {
        int rows = 0;
        for (Section<S> section : sections) {
            if (listPosition == rows) {
                return section;
            }
            rows += 1 + section.count;
            if (listPosition < rows) {
                return null;
            }
        }
        return null;
    }

    /** The section the row at listPosition belongs to (header or item), or null. */
    private Section<S> sectionOf(int listPosition) {
        int rows = 0;
        for (Section<S> section : sections) {
            rows += 1 + section.count;
            if (listPosition < rows) {
                return section;
            }
        }
        return null;
    }

    /**
     * The data position of the row at listPosition, or -1 for a section header. Rows after the
     * last section map one to one.
     */
    public int getItemPosition(int listPosition) {
        if (listPosition < 0) {
            return -1;
        }
        int rows = 0;
        for (Section<S> section : sections) {
            if (listPosition == rows) {
                return -1;
            }
            if (listPosition <= rows + section.count) {
                return section.firstDataPosition + (listPosition - rows - 1);
            }
            rows += 1 + section.count;
        }
        return sectionedDataCount + (listPosition - rows);
    }

    /** The list position of data item position: the inverse of getItemPosition. */
    public int getListPosition(int dataPosition) {
        if (dataPosition < 0) {
            return -1;
        }
        int headers = 0;
        for (Section<S> section : sections) {
            if (dataPosition < section.firstDataPosition) {
                break;
            }
            headers++;
        }
        return dataPosition + headers;
    }

    @Override
    public int getCount() {
        return getDataCount() + sections.size();
    }

    @Override
    public Object getItem(int position) {
        Section<S> section = sectionAt(position);
        if (section != null) {
            return section.data;
        }
        return getDataItem(getItemPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // the section rows get the type after the data types
        return getDataViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionAt(position) != null) {
            return getDataViewTypeCount();
        }
        return getDataViewType(getItemPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if (sectionAt(position) != null) {
            return false;
        }
        return isDataItemEnabled(getItemPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Section<S> header = sectionAt(position);
        if (header != null) {
            View view = convertView != null ? convertView : createSectionView(appContext, parent);
            bindSectionView(ArticleSettings.getInstance().isNightMode(), position, view, header.data);
            return view;
        }
        int dataPosition = getItemPosition(position);
        Section<S> section = sectionOf(position);
        boolean first;
        boolean last;
        if (section != null) {
            first = dataPosition == section.firstDataPosition;
            last = dataPosition == section.firstDataPosition + section.count - 1;
        } else {
            first = dataPosition == sectionedDataCount;
            last = dataPosition == getDataCount() - 1;
        }
        return getItemView(dataPosition, convertView, parent, first, last);
    }

    @Override
    public int getPinnedHeaderState(int position) {
        if (sections.isEmpty() || position < 0 || sectionOf(position) == null) {
            return PINNED_HEADER_GONE;
        }
        if (sectionAt(position + 1) != null) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        Section<S> section = sectionOf(position);
        if (header != null && section != null) {
            bindSectionView(ArticleSettings.getInstance().isNightMode(), position, header, section.data);
        }
    }
}
