package com.ss.android.sdk.minusscreen.feed.view.DragSortGridView;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Animates the cells of a {@link DragGridView} from the places they had before a data change to
 * their new places. A cell that stays in its section slides there; a cell that moves to another
 * section is hidden meanwhile and a picture of its text view flies over the grid instead, so it is
 * not drawn under the cells it passes. The cells start one after another, from the first target
 * position or, in descending order, from the last.
 */
public class ChildAnimationController {

    /** Cells slide to their new places. With any other type they jump there. */
    public static final int ANIMATION_TRANSLATE = 1;

    private static final long MAX_STAGGER_MS = 15;

    private final int columnCount;
    private final long duration;
    private final int animationType;
    private final int textViewId;
    private final Resources resources;
    private final Animation.AnimationListener animationListener;
    private final DragGridView gridView;

    private final List<Flight> flights = new ArrayList<>();
    private long runningUntil = 0;

    /** A picture flying from a cell's old place to its new one. */
    private static class Flight {
        BitmapDrawable image;
        Animation animation;
        final Transformation transformation = new Transformation();
    }

    /** One pending move, in grid positions; section is the 1-based section of the target. */
    static class Move {
        final int from;
        final int to;
        final int section;

        Move(int from, int to, int section) {
            this.from = from;
            this.to = to;
            this.section = section;
        }
    }

    private ChildAnimationController(Builder builder) {
        columnCount = Math.max(1, builder.columnCount);
        duration = builder.duration;
        animationType = builder.animationType;
        textViewId = builder.textViewId;
        resources = builder.resources != null ? builder.resources
                : builder.gridView != null ? builder.gridView.getResources() : null;
        animationListener = builder.animationListener;
        gridView = builder.gridView;
    }

    DragGridView getGridView() {
        return gridView;
    }

    /**
     * True while the cells of the last batch are still moving.
     */
    public boolean isRunning() {
        return AnimationUtils.currentAnimationTimeMillis() < runningUntil || !flights.isEmpty();
    }

    /**
     * Stops the flying pictures; the cells' own animations are cleared by the grid.
     */
    void cancel() {
        flights.clear();
        runningUntil = 0;
    }

    /**
     * A picture of the cell's text view (or of the whole cell when it has none), with its bounds
     * in the grid's coordinates.
     */
    BitmapDrawable createImage(View cell) {
        View source = textViewId != 0 ? cell.findViewById(textViewId) : null;
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
            source = cell;
        }
        if (source.getWidth() <= 0 || source.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        source.draw(new Canvas(bitmap));
        BitmapDrawable image = new BitmapDrawable(resources, bitmap);
        int left = cell.getLeft();
        int top = cell.getTop();
        for (View v = source; v != cell && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            left += v.getLeft();
            top += v.getTop();
        }
        image.setBounds(left, top, left + source.getWidth(), top + source.getHeight());
        return image;
    }

    /**
     * Starts the moves of one batch, after the grid has laid out the new data.
     *
     * @param oldBounds    the cells' places before the change, by grid position
     * @param oldSectionStarts the grid positions where each section started before the change
     * @param orderDesc    start from the highest target position
     */
    void start(List<Move> moves, SparseArray<Rect> oldBounds, int[] oldSectionStarts, boolean orderDesc) {
        if (gridView == null || moves.isEmpty() || animationType != ANIMATION_TRANSLATE) {
            return;
        }
        List<Move> ordered = new ArrayList<>(moves);
        final int sign = orderDesc ? -1 : 1;
        Collections.sort(ordered, new Comparator<Move>() {
            @Override
            public int compare(Move a, Move b) {
                return sign * (a.to - b.to);
            }
        });
        final long stagger = Math.min(MAX_STAGGER_MS, duration / 2 / ordered.size());
        final int first = gridView.getFirstVisiblePosition();
        Animation last = null;
        long lastOffset = -1;
        int rank = 0;
        for (Move move : ordered) {
            View child = gridView.getChildAt(move.to - first);
            if (child == null) {
                continue;
            }
            Rect old = oldBounds.get(move.from);
            if (old == null) {
                old = estimateBounds(move.from, child, oldBounds);
            }
            int dx = old.left - child.getLeft();
            int dy = old.top - child.getTop();
            if (dx == 0 && dy == 0) {
                continue;
            }
            long offset = rank++ * stagger;
            Animation animation;
            if (sectionOf(move.from, oldSectionStarts) != move.section) {
                animation = fly(child, dx, dy, offset);
            } else {
                animation = new TranslateAnimation(dx, 0, dy, 0);
                animation.setDuration(duration);
                animation.setStartOffset(offset);
                animation.setInterpolator(new DecelerateInterpolator());
                child.startAnimation(animation);
            }
            if (animation != null && offset >= lastOffset) {
                last = animation;
                lastOffset = offset;
            }
        }
        if (last != null) {
            if (animationListener != null) {
                last.setAnimationListener(animationListener);
            }
            runningUntil = AnimationUtils.currentAnimationTimeMillis() + lastOffset + duration;
            gridView.invalidate();
        }
    }

    /**
     * Hides the cell until the flight ends and sends its picture from the old place.
     */
    private Animation fly(View child, int dx, int dy, long offset) {
        BitmapDrawable image = createImage(child);
        if (image == null) {
            return null;
        }
        Animation hide = new AlphaAnimation(0f, 0f);
        hide.setDuration(offset + duration);
        child.startAnimation(hide);

        Flight flight = new Flight();
        flight.image = image;
        flight.animation = new TranslateAnimation(dx, 0, dy, 0);
        flight.animation.setDuration(duration);
        flight.animation.setStartOffset(offset);
        flight.animation.setInterpolator(new DecelerateInterpolator());
        flight.animation.initialize(image.getBounds().width(), image.getBounds().height(),
                gridView.getWidth(), gridView.getHeight());
        flight.animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        flights.add(flight);
        return flight.animation;
    }

    /**
     * Draws the flying pictures over the grid; called from the grid's dispatchDraw.
     */
    void drawFlights(Canvas canvas, long drawingTime) {
        if (flights.isEmpty()) {
            return;
        }
        Iterator<Flight> it = flights.iterator();
        while (it.hasNext()) {
            Flight flight = it.next();
            boolean more = flight.animation.getTransformation(drawingTime, flight.transformation);
            int save = canvas.save();
            canvas.concat(flight.transformation.getMatrix());
            flight.image.draw(canvas);
            canvas.restoreToCount(save);
            if (!more) {
                it.remove();
            }
        }
        gridView.invalidate();
    }

    /**
     * The old place of a cell that was off screen: its column from the column count, and just
     * above or below the visible part of the grid.
     */
    private Rect estimateBounds(int position, View child, SparseArray<Rect> oldBounds) {
        int column = position % columnCount;
        int left = gridView.getPaddingLeft()
                + column * (gridView.getColumnWidth() + gridView.getHorizontalSpacing());
        int height = child.getHeight();
        boolean above = oldBounds.size() > 0 && position < oldBounds.keyAt(0);
        int top = above ? -height : gridView.getHeight();
        return new Rect(left, top, left + child.getWidth(), top + height);
    }

    private static int sectionOf(int position, int[] sectionStarts) {
        int section = 0;
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position >= sectionStarts[i]) {
                section = i + 1;
            }
        }
        return section;
    }

    public static class Builder {
        private int columnCount = 1;
        private long duration = 300;
        private int animationType = ANIMATION_TRANSLATE;
        private int textViewId;
        private Resources resources;
        private Animation.AnimationListener animationListener;
        private DragGridView gridView;

        /** The number of grid columns, used to place cells that were off screen. */
        public Builder setColumnCount(int columnCount) {
            this.columnCount = columnCount;
            return this;
        }

        /** The time in ms one cell takes to move. */
        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /** {@link #ANIMATION_TRANSLATE}, or any other value for no animation. */
        public Builder setAnimationType(int animationType) {
            this.animationType = animationType;
            return this;
        }

        /** The id of the view inside a cell that is pictured when the cell is dragged or flies. */
        public Builder setTextViewId(int textViewId) {
            this.textViewId = textViewId;
            return this;
        }

        /** Resources for the pictures' density. */
        public Builder setResources(Resources resources) {
            this.resources = resources;
            return this;
        }

        /** Told when the last cell of a batch starts and ends moving. */
        public Builder setAnimationListener(Animation.AnimationListener listener) {
            this.animationListener = listener;
            return this;
        }

        public Builder setGridView(DragGridView gridView) {
            this.gridView = gridView;
            return this;
        }

        public ChildAnimationController build() {
            return new ChildAnimationController(this);
        }
    }
}
