package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A FrameLayout that watches the touches passing through it for a horizontal fling and reports
 * it to its OnSwipeListener (used to close a page with a swipe). The touches still reach the
 * children as usual.
 */
public class SwipeOverlayFrameLayout extends FrameLayout {

    public interface OnSwipeListener {
        /** The finger moved from left to right. Returns whether the swipe was used. */
        boolean onSwipeRight();

        /** The finger moved from right to left. Returns whether the swipe was used. */
        boolean onSwipeLeft();
    }

    /** Minimum horizontal travel of a swipe, in dp. */
    private static final int MIN_DISTANCE_DP = 80;

    private OnSwipeListener mListener;
    private boolean mSwipeEnabled = true;
    private final GestureDetector mDetector;
    private final int mMinDistance;
    private final int mMinVelocity;

    public SwipeOverlayFrameLayout(Context context) {
        this(context, null);
    }

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMinDistance = (int) (MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 2;
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return e1 != null && e2 != null && onHorizontalFling(e2.getX() - e1.getX(),
                        e2.getY() - e1.getY(), velocityX);
            }
        });
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mListener = listener;
    }

    /** While disabled no swipe is reported. */
    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    /**
     * A swipe must travel at least MIN_DISTANCE_DP sideways, more than twice as far sideways as
     * up or down, and fast enough to count as a fling.
     */
    private boolean onHorizontalFling(float dx, float dy, float velocityX) {
        OnSwipeListener listener = mListener;
        if (!mSwipeEnabled || listener == null || Math.abs(dx) < mMinDistance || Math.abs(dx) <= 2 * Math.abs(dy)
                || Math.abs(velocityX) < mMinVelocity) {
            return false;
        }
        return dx > 0 ? listener.onSwipeRight() : listener.onSwipeLeft();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeEnabled && mListener != null) {
            mDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
