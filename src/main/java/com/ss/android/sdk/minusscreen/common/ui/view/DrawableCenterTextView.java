package com.ss.android.sdk.minusscreen.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose left compound drawable and text are drawn together in the middle of the view,
 * instead of the drawable sitting at the left edge. Without a left drawable it draws as a plain
 * TextView.
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            // Shift the canvas so that drawable + padding + text are centred as one block. For
            // example a 40px icon, 10px padding and 100px text in a 300px view start at 75px.
            float textWidth = getPaint().measureText(getText().toString());
            int contentWidth = (int) (textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding());
            int available = getWidth() - getPaddingLeft() - getPaddingRight();
            if (contentWidth < available) {
                canvas.save();
                canvas.translate((available - contentWidth) / 2f, 0);
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        super.onDraw(canvas);
    }
}
