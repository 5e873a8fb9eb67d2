/*
 * Frame layout that infers soft keyboard show and hide from changes in its own height, and
 * intercepts the back key before the input method sees it. Size results and back presses both
 * reach the ImeEventListener through a runnable posted on the WeakHandler. The listener therefore
 * runs after the current layout or key dispatch has finished. handleMsg is left empty because only
 * post is used.
 */
package com.ss.android.sdk.minusscreen.detail.ui.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.WeakHandler;

public class ImeFrameLayout extends FrameLayout implements WeakHandler.HandlerCallback {

    private WeakHandler mHandler = new WeakHandler(this);

    private ImeEventListener mListener;

    public void setOnImeEventListener(ImeEventListener l) {
        mListener = l;
    }

    public ImeFrameLayout(Context context) {
        super(context);
    }

    public ImeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Logger.isDebug()) {
            Logger.d("ImeFrameLayout", String.format("h-oldh=%d,     (w=%d, h=%d, oldw=%d, oldh=%d)",
                    h - oldh, w, h, oldw, oldh));
        }

        if (mListener == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example on a 1920 px display: shrinking from 1800 to 1000 is a drop of 800,
                // above 100, so the keyboard counts as shown. Growing back to 1800 leaves
                // 1920-1800=120, under 150, so it counts as hidden. An oldh of 0 marks the first
                // layout and never counts as hidden.
                if (oldh - h > 100 && mListener != null) {
                    mListener.onKeyboardShown();
                }

                if (mListener != null && oldh != 0 && getWindowHeight() - h < 150) {
                    mListener.onKeyboardHidden();
                }
            }

        });

    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {

        if (Logger.isDebug()) {
            Logger.d("ImeFrameLayout", "dispatchKeyEventPreIme(" + event + ")");
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // The down event is tracked and consumed so the matching up can be recognized;
                // returning true keeps the input method from handling back.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled() && state.isTracking(event)) {
                    // Only an uncanceled up whose down was tracked here fires onBackKeyPressed;
                    // other back events fall through to the default dispatch.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onBackKeyPressed();
                            }
                        }
                    });
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public void handleMsg(Message msg) {

    }

    private int getWindowHeight() {
        return ((WindowManager)getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    public interface ImeEventListener {
        public void onKeyboardShown();

        public void onKeyboardHidden();

        public void onBackKeyPressed();
    }

}
