/*
 * Text view that reports, through a listener, when its text switches between fully shown and cut
 * off. After each draw it reads the layout and decides whether the last line is ellipsized. It
 * calls the listener only when that answer differs from the one it stored last time.
 */
package com.ss.android.sdk.minusscreen.detail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

public class EllipsisTextView extends TextView {

    private boolean mEllipsized;
    private EllipsisStatusListener mListener;
    /**
     * Copy of the max line count, which changes only through the setMaxLines override; it stays 0
     * until that method is called.
     */
    private int mMaxLines;

    public EllipsisTextView(Context context) {
        super(context);
    }

    public EllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsisTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        mMaxLines = maxLines;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        final Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        final int lineCount = layout.getLineCount();
        if (lineCount <= 0) {
            return;
        }
        boolean ellipsized = false;
        if (layout instanceof StaticLayout) {
            ellipsized = layout.getEllipsisCount(lineCount - 1) > 0;
        } else {
            ellipsized = lineCount > mMaxLines;
        }

        // mEllipsized starts false, so a first draw that is not ellipsized never notifies the
        // listener.
        if (ellipsized == mEllipsized) {
            return;
        }
        mEllipsized = ellipsized;

        if (mListener != null) {
            mListener.onEllipsisStatusChanged(this, mEllipsized);
        }
    }

    public void setOnEllipsisStatusChangeListener(EllipsisStatusListener listener) {
        mListener = listener;
    }

    public static interface EllipsisStatusListener {
        void onEllipsisStatusChanged(TextView view, boolean ellipsized);
    }
}
