/*
 * Root view of the dislike dialog that treats a touch outside its main panel as a request to
 * close. Each draw records the panel's bounds. onInterceptTouchEvent compares each touch point
 * with those bounds and reports misses through the callback.
 */
package com.ss.android.sdk.minusscreen.feed.ui.dislike;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ss.android.common.util.ResourcesId;

public class DislikeRelativeLayout extends RelativeLayout {

    int[] location = new int[2];

    Rect bounds = new Rect();

    View mainLayout;

    public interface OutsideTouchListener {
        void onOutsideTouch();
    }

    OutsideTouchListener callback;

    public void setCallback(OutsideTouchListener callback) {
        this.callback = callback;
    }

    public DislikeRelativeLayout(Context context) {
        super(context);
    }

    public DislikeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DislikeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        refreshBounds();
    }

    private void refreshBounds() {
        mainLayout = findViewById(ResourcesId.inst().getId("id",
            "jrtt_dislike_dialog_main_layout"));
        mainLayout.getLocationOnScreen(location);
        // Bounds are the panel's position within its parent. They match this layout's touch
        // coordinates when the panel is a direct child.
        bounds = boundsOf(mainLayout);
    }

    private Rect boundsOf(View v) {
        if (null == v) {
            return null;
        }
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Before the first draw, bounds is an empty rect that contains no point, so every touch
        // counts as outside. Outside touches are consumed and never reach the children.
        if (bounds != null && !bounds.contains(x, y)) {
            // 点击区域在MainView外响应事件，如果触摸范围没有在Bounds之内则消费掉该事件
            if (callback != null) {
                callback.onOutsideTouch();
            }
            return true;
        }
        return false;
    }

}
