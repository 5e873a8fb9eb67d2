package com.ss.android.sdk.minusscreen.feed.view.DragSortGridView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView for a {@link StickyHeaderAdapter}: each section of the adapter gets a header row (see
 * {@link HeaderGridAdapter} for the layout). The item click and long-click listeners get adapter
 * positions, not grid positions.
 * <p>
 * When the adapter is also a {@link DragSortAdapter}, holding an item of the first section for
 * the drag response time picks it up (the long-click listener is told first, as for a long
 * press); it follows the finger and is moved with
 * {@link DragSortAdapter#moveItem(int, int)} onto each enabled item of the first section it passes.
 * Moves announced through {@link #animateMove(int, int, int)} before a data change are animated by
 * the {@link ChildAnimationController} once the grid has laid out the new data.
 */
public class DragGridView extends GridView {

    private HeaderGridAdapter headerAdapter;
    private DragSortAdapter sortAdapter;
    private boolean headersSticky = true;
    private int headerClickViewId;
    private int requestedColumns;
    private long dragResponseMs = ViewConfiguration.getLongPressTimeout();
    private ChildAnimationController animationController;
    private boolean orderDesc;
    private OnItemLongClickListener longClickListener;
    private final int touchSlop;

    private boolean longPressHandled;
    private int downX;
    private int downY;
    private boolean dragging;
    private int dragPosition = -1;
    private BitmapDrawable dragImage;
    private int dragOffsetX;
    private int dragOffsetY;

    private final List<ChildAnimationController.Move> pendingMoves = new ArrayList<>();
    private final SparseArray<Rect> oldBounds = new SparseArray<>();
    private int[] oldSectionStarts = new int[0];

    private View stickyHeader;
    private int stickyHeaderSection = -1;

    private final Runnable startDragRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headerAdapter != null) {
            headerAdapter.detach();
        }
        headerAdapter = null;
        stickyHeader = null;
        stickyHeaderSection = -1;
        sortAdapter = adapter instanceof DragSortAdapter ? (DragSortAdapter) adapter : null;
        if (adapter instanceof StickyHeaderAdapter) {
            headerAdapter = new HeaderGridAdapter(this, (StickyHeaderAdapter) adapter);
            headerAdapter.setNumColumns(requestedColumns > 0 ? requestedColumns : getNumColumns());
            super.setAdapter(headerAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto-fit columns the count is only known here; the layout of the sections follows it.
        if (headerAdapter != null && getNumColumns() > 0 && getNumColumns() != headerAdapter.getNumColumns()) {
            headerAdapter.setNumColumns(getNumColumns());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The adapter position shown at a grid position, or -1 for a header or empty cell.
     */
    private int toAdapterPosition(int gridPosition) {
        if (gridPosition < 0) {
            return -1;
        }
        return headerAdapter != null ? headerAdapter.toAdapterPosition(gridPosition) : gridPosition;
    }

    private int toGridPosition(int adapterPosition) {
        return headerAdapter != null ? headerAdapter.toGridPosition(adapterPosition) : adapterPosition;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int adapterPosition = toAdapterPosition(position);
                if (adapterPosition >= 0) {
                    listener.onItemClick(parent, view, adapterPosition, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        longClickListener = listener;
        if (listener == null) {
            super.setOnItemLongClickListener(null);
            return;
        }
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int adapterPosition = toAdapterPosition(position);
                if (adapterPosition < 0) {
                    return false;
                }
                longPressHandled = true;
                return listener.onItemLongClick(parent, view, adapterPosition, id);
            }
        });
    }

    /**
     * Whether a section's header stays pinned at the top while its items scroll under it.
     */
    public void setAreHeadersSticky(boolean sticky) {
        if (headersSticky != sticky) {
            headersSticky = sticky;
            invalidate();
        }
    }

    /**
     * The id of the one view in a header that takes taps; the rest of the header ignores them.
     */
    public void setHeaderClickViewId(int id) {
        headerClickViewId = id;
    }

    int getHeaderClickViewId() {
        return headerClickViewId;
    }

    /**
     * How long an item must be held before it is picked up.
     */
    public void setDragResponseMS(long ms) {
        dragResponseMs = ms;
    }

    public void setChildAnimationController(ChildAnimationController controller) {
        animationController = controller;
    }

    /**
     * Starts the animations of the next batch from the highest target position down.
     */
    public void setOrderDesc(boolean desc) {
        orderDesc = desc;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isAnimationRunning() {
        return animationController != null && animationController.isRunning();
    }

    /**
     * Announces, before the adapter changes, that the cell which will be at grid position to was
     * at grid position from; mode is the 1-based section of to.
     */
    public void animateMove(int from, int to, int mode) {
        if (animationController == null) {
            return;
        }
        if (pendingMoves.isEmpty()) {
            takeSnapshot();
        }
        pendingMoves.add(new ChildAnimationController.Move(from, to, mode));
    }

    private void takeSnapshot() {
        oldBounds.clear();
        final int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            oldBounds.put(first + i, new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
        }
        final int sections = headerAdapter != null ? headerAdapter.getSectionCount() : 0;
        oldSectionStarts = new int[sections];
        for (int s = 0; s < sections; s++) {
            oldSectionStarts[s] = headerAdapter.getSectionStart(s);
        }
    }

    /**
     * Also stops the cells' animations and drops the pending moves.
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
        pendingMoves.clear();
        if (animationController != null) {
            animationController.cancel();
        }
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // The pinned header is bound again on its next draw, in case its section changed.
        stickyHeaderSection = -1;
        if (!pendingMoves.isEmpty()) {
            List<ChildAnimationController.Move> moves = new ArrayList<>(pendingMoves);
            pendingMoves.clear();
            if (animationController != null) {
                animationController.start(moves, oldBounds, oldSectionStarts, orderDesc);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                longPressHandled = false;
                if (sortAdapter != null) {
                    postDelayed(startDragRunnable, dragResponseMs);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    onDragMove(x, y);
                    return true;
                }
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    removeCallbacks(startDragRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDragRunnable);
                if (dragging) {
                    endDrag();
                    return true;
                }
                break;
            default:
                if (dragging) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Items of the first section can be dragged and dropped onto, the others cannot.
     */
    private boolean isSortable(int adapterPosition) {
        ListAdapter adapter = headerAdapter != null ? headerAdapter.getDelegate() : getAdapter();
        if (adapter == null || adapterPosition < 0 || adapterPosition >= adapter.getCount()) {
            return false;
        }
        return headerAdapter == null
                || headerAdapter.getDelegate().getHeaderId(adapterPosition) == headerAdapter.getDelegate().getHeaderId(0);
    }

    private View getChildAtGridPosition(int gridPosition) {
        return gridPosition < 0 ? null : getChildAt(gridPosition - getFirstVisiblePosition());
    }

    private void startDrag() {
        int gridPosition = pointToPosition(downX, downY);
        int adapterPosition = toAdapterPosition(gridPosition);
        if (adapterPosition < 0 || !isSortable(adapterPosition)) {
            return;
        }
        if (!longPressHandled && longClickListener != null) {
            longPressHandled = true;
            longClickListener.onItemLongClick(this, getChildAtGridPosition(gridPosition), adapterPosition,
                    getItemIdAtPosition(gridPosition));
        }
        // The grid's own press and long-press handling of this touch ends here.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        // The long-click listener may have changed the data (e.g. into edit mode); lay it out now
        // so the cell below is checked as it will be drawn.
        layoutChildren();

        View child = getChildAtGridPosition(toGridPosition(adapterPosition));
        if (child == null || !child.isEnabled()) {
            return;
        }
        dragImage = createDragImage(child);
        if (dragImage == null) {
            return;
        }
        dragging = true;
        dragPosition = adapterPosition;
        Rect bounds = dragImage.getBounds();
        dragOffsetX = downX - bounds.left;
        dragOffsetY = downY - bounds.top;
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        sortAdapter.setHiddenPosition(adapterPosition);
        invalidate();
    }

    private BitmapDrawable createDragImage(View child) {
        if (animationController != null) {
            return animationController.createImage(child);
        }
        if (child.getWidth() <= 0 || child.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(bitmap));
        BitmapDrawable image = new BitmapDrawable(getResources(), bitmap);
        image.setBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        return image;
    }

    private void onDragMove(int x, int y) {
        Rect bounds = dragImage.getBounds();
        int left = x - dragOffsetX;
        int top = y - dragOffsetY;
        dragImage.setBounds(left, top, left + bounds.width(), top + bounds.height());
        invalidate();

        // Near the top or bottom edge the grid scrolls along.
        int edge = getHeight() / 8;
        if (y < edge) {
            smoothScrollBy(-edge / 4, 0);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(edge / 4, 0);
        }

        int target = toAdapterPosition(pointToPosition(x, y));
        if (target < 0 || target == dragPosition || !isSortable(target)) {
            return;
        }
        View targetView = getChildAtGridPosition(toGridPosition(target));
        if (targetView == null || !targetView.isEnabled()) {
            return;
        }
        moveDragged(target);
    }

    /**
     * Moves the dragged item to target; the items between shift by one place and are animated.
     */
    private void moveDragged(int target) {
        int section = headerAdapter != null ? headerAdapter.getSectionOf(toGridPosition(target)) + 1 : 1;
        if (target > dragPosition) {
            for (int p = dragPosition + 1; p <= target; p++) {
                animateMove(toGridPosition(p), toGridPosition(p - 1), section);
            }
        } else {
            for (int p = target; p < dragPosition; p++) {
                animateMove(toGridPosition(p), toGridPosition(p + 1), section);
            }
        }
        sortAdapter.moveItem(dragPosition, target);
        dragPosition = target;
        sortAdapter.setHiddenPosition(target);
    }

    private void endDrag() {
        dragging = false;
        dragImage = null;
        dragPosition = -1;
        if (sortAdapter != null) {
            sortAdapter.setHiddenPosition(-1);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(startDragRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headersSticky) {
            drawStickyHeader(canvas);
        }
        if (animationController != null) {
            animationController.drawFlights(canvas, getDrawingTime());
        }
        if (dragging && dragImage != null) {
            dragImage.setAlpha(0xE0);
            dragImage.draw(canvas);
        }
    }

    /**
     * Pins the header of the topmost section once its own header row has scrolled away; the next
     * section's header row pushes it up.
     */
    private void drawStickyHeader(Canvas canvas) {
        if (headerAdapter == null || getChildCount() == 0) {
            return;
        }
        final int first = getFirstVisiblePosition();
        final int section = headerAdapter.getSectionOf(first);
        if (section < 0) {
            return;
        }
        final int top = getPaddingTop();
        if (first == headerAdapter.getSectionStart(section) && getChildAt(0).getTop() >= top) {
            return;
        }
        if (section != stickyHeaderSection || stickyHeader == null) {
            stickyHeader = headerAdapter.getHeaderCell(section, stickyHeader);
            stickyHeaderSection = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());

        int headerTop = top;
        if (section + 1 < headerAdapter.getSectionCount()) {
            View next = getChildAtGridPosition(headerAdapter.getSectionStart(section + 1));
            if (next != null && next.getTop() < top + stickyHeader.getHeight()) {
                headerTop = next.getTop() - stickyHeader.getHeight();
            }
        }
        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight());
        canvas.translate(getPaddingLeft(), headerTop);
        stickyHeader.draw(canvas);
        canvas.restoreToCount(save);
    }
}
