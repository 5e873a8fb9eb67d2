package com.ss.android.sdk.minusscreen.feed.view.DragSortGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a {@link StickyHeaderAdapter} out on the grid: each section starts on a new row with a
 * header row (the header in the first cell, drawn across the whole row, and empty cells after
 * it), then its items, then empty cells that fill its last row unless it is the last section.
 * With 4 columns, sections of 6 and 9 items take grid positions 0-3 (header), 4-9 (items), 10-11
 * (padding), 12-15 (header) and 16-24 (items).
 */
class HeaderGridAdapter extends BaseAdapter {

    private static final int KIND_ITEM = 0;
    private static final int KIND_HEADER = 1;
    private static final int KIND_FILLER = 2;

    private final DragGridView grid;
    private final StickyHeaderAdapter delegate;
    private final List<Section> sections = new ArrayList<>();
    private int numColumns = 1;
    private int count;

    /** The view shown in the first cell of the row last handed out, which fillers match in height. */
    private View rowStartView;
    private int rowStartRow = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            rebuild();
            notifyDataSetInvalidated();
        }
    };

    private static class Section {
        long headerId;
        /** Adapter position of the first item. */
        int firstItem;
        int itemCount;
        /** Grid position of the header cell. */
        int start;
        /** Empty cells after the items. */
        int padding;
    }

    HeaderGridAdapter(DragGridView grid, StickyHeaderAdapter delegate) {
        this.grid = grid;
        this.delegate = delegate;
        delegate.registerDataSetObserver(observer);
        rebuild();
    }

    StickyHeaderAdapter getDelegate() {
        return delegate;
    }

    void detach() {
        delegate.unregisterDataSetObserver(observer);
    }

    int getNumColumns() {
        return numColumns;
    }

    void setNumColumns(int columns) {
        columns = Math.max(1, columns);
        if (columns != numColumns) {
            numColumns = columns;
            rebuild();
            notifyDataSetChanged();
        }
    }

    private void rebuild() {
        sections.clear();
        final int itemCount = delegate.getCount();
        Section current = null;
        for (int i = 0; i < itemCount; i++) {
            long headerId = delegate.getHeaderId(i);
            if (current == null || current.headerId != headerId) {
                current = new Section();
                current.headerId = headerId;
                current.firstItem = i;
                sections.add(current);
            }
            current.itemCount++;
        }
        int position = 0;
        for (int s = 0; s < sections.size(); s++) {
            Section section = sections.get(s);
            section.start = position;
            int rest = section.itemCount % numColumns;
            section.padding = (s == sections.size() - 1 || rest == 0) ? 0 : numColumns - rest;
            position += numColumns + section.itemCount + section.padding;
        }
        count = position;
    }

    /** Index of the section that holds grid position, or -1. */
    int getSectionOf(int position) {
        for (int s = sections.size() - 1; s >= 0; s--) {
            if (position >= sections.get(s).start) {
                return position < count ? s : -1;
            }
        }
        return -1;
    }

    int getSectionCount() {
        return sections.size();
    }

    /** Grid position of the header cell of a section. */
    int getSectionStart(int section) {
        return sections.get(section).start;
    }

    /** The adapter position shown at a grid position, or -1 for a header or empty cell. */
    int toAdapterPosition(int position) {
        int s = getSectionOf(position);
        if (s < 0) {
            return -1;
        }
        Section section = sections.get(s);
        int index = position - section.start - numColumns;
        return index >= 0 && index < section.itemCount ? section.firstItem + index : -1;
    }

    /** The grid position of an adapter position, or -1. */
    int toGridPosition(int adapterPosition) {
        for (Section section : sections) {
            if (adapterPosition >= section.firstItem
                    && adapterPosition < section.firstItem + section.itemCount) {
                return section.start + numColumns + adapterPosition - section.firstItem;
            }
        }
        return -1;
    }

    private int kindOf(int position) {
        if (toAdapterPosition(position) >= 0) {
            return KIND_ITEM;
        }
        int s = getSectionOf(position);
        if (s >= 0 && position == sections.get(s).start) {
            return KIND_HEADER;
        }
        return KIND_FILLER;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        int adapterPosition = toAdapterPosition(position);
        return adapterPosition >= 0 ? delegate.getItem(adapterPosition) : null;
    }

    @Override
    public long getItemId(int position) {
        int adapterPosition = toAdapterPosition(position);
        return adapterPosition >= 0 ? delegate.getItemId(adapterPosition) : -1;
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int adapterPosition = toAdapterPosition(position);
        return adapterPosition >= 0 && delegate.isEnabled(adapterPosition);
    }

    @Override
    public int getViewTypeCount() {
        return delegate.getViewTypeCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        switch (kindOf(position)) {
            case KIND_ITEM:
                return delegate.getItemViewType(toAdapterPosition(position));
            case KIND_HEADER:
                return delegate.getViewTypeCount();
            default:
                return delegate.getViewTypeCount() + 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        switch (kindOf(position)) {
            case KIND_ITEM:
                view = delegate.getView(toAdapterPosition(position), convertView, parent);
                break;
            case KIND_HEADER:
                view = getHeaderCell(getSectionOf(position), convertView);
                break;
            default:
                FillerCell filler = convertView instanceof FillerCell
                        ? (FillerCell) convertView : new FillerCell(parent.getContext());
                filler.reference = position / numColumns == rowStartRow ? rowStartView : null;
                view = filler;
                break;
        }
        if (position % numColumns == 0) {
            rowStartView = view;
            rowStartRow = position / numColumns;
        }
        return view;
    }

    /**
     * The header of a section in a cell that spans the grid's width; convertView may be an earlier
     * cell of this kind.
     */
    View getHeaderCell(int section, View convertView) {
        HeaderCell cell = convertView instanceof HeaderCell
                ? (HeaderCell) convertView : new HeaderCell(grid.getContext());
        View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
        View header = delegate.getHeaderView(sections.get(section).firstItem, old, cell);
        if (header != old) {
            cell.removeAllViews();
            if (header != null) {
                cell.addView(header);
            }
        }
        return cell;
    }

    /**
     * Holds a header and measures it at the grid's full inner width, so it covers its row. Only
     * the view with the grid's header click id takes touches, when one is set.
     */
    class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int gridWidth = grid.getWidth() > 0 ? grid.getWidth() : grid.getMeasuredWidth();
            int width = gridWidth - grid.getPaddingLeft() - grid.getPaddingRight();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            final int clickId = grid.getHeaderClickViewId();
            if (clickId != 0 && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                View target = findViewById(clickId);
                if (target == null || !isInside(target, ev.getX(), ev.getY())) {
                    return false;
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        private boolean isInside(View target, float x, float y) {
            int left = 0;
            int top = 0;
            View v = target;
            while (v != null && v != this) {
                left += v.getLeft() - v.getScrollX();
                top += v.getTop() - v.getScrollY();
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return x >= left && x < left + target.getWidth() && y >= top && y < top + target.getHeight();
        }
    }

    /**
     * An empty cell as tall as the first cell of its row, so the rows below stay in place.
     */
    static class FillerCell extends View {
        View reference;

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = reference != null ? reference.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}
