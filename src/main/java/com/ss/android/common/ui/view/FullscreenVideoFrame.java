package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Holds the view a web page shows full screen (an HTML5 video). It takes focus while shown, and
 * the Back key then asks its listener to leave full screen instead of leaving the page.
 */
public class FullscreenVideoFrame extends FrameLayout {
    public interface Listener {
        void onExitFullscreen();
    }

    private Listener mListener;

    public FullscreenVideoFrame(Context context) {
        super(context);
        init();
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Back is consumed on its release while the frame is shown and has a listener. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getVisibility() == VISIBLE
                && mListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                mListener.onExitFullscreen();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
