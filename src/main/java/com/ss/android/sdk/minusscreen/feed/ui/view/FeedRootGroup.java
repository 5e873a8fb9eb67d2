package com.ss.android.sdk.minusscreen.feed.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ss.android.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Root layout of a feed row. A press that starts on one of its touch targets (a child with its own
 * click, such as the quoted comment) highlights only that child: the row itself does not take the
 * pressed state the list gives it.
 */
public class FeedRootGroup extends RelativeLayout {

    private final List<View> touchTargets = new ArrayList<>();
    private boolean touchOnTarget;

    public FeedRootGroup(Context context) {
        super(context);
    }

    public FeedRootGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedRootGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Registers a descendant whose presses must not highlight the whole row. */
    public void addTouchTarget(View target) {
        if (target != null && !touchTargets.contains(target)) {
            touchTargets.add(target);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchOnTarget = isOnTouchTarget(ev.getX(), ev.getY());
            if (touchOnTarget) {
                setPressed(false);
            }
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchOnTarget = false;
        }
        return handled;
    }

    @Override
    public void setPressed(boolean pressed) {
        if (pressed && touchOnTarget) {
            return;
        }
        super.setPressed(pressed);
    }

    private boolean isOnTouchTarget(float x, float y) {
        int[] location = new int[2];
        for (View target : touchTargets) {
            if (target.getVisibility() != View.VISIBLE || !target.isClickable()) {
                continue;
            }
            if (!ViewUtils.getRelativeLocation(this, target, location, false)) {
                continue;
            }
            // the location is in this view's content coordinates, the touch in its own
            float left = location[0] - getScrollX();
            float top = location[1] - getScrollY();
            if (x >= left && x < left + target.getWidth() && y >= top && y < top + target.getHeight()) {
                return true;
            }
        }
        return false;
    }
}
