/*
 * Wraps a PopupWindow for quick-action menus. The constructor makes a touch outside the window
 * dismiss it and, when the concrete subclass implements OnDismissListener, registers it as the
 * dismiss listener. preShow only sets size, background and touch/focus flags; it does not show the
 * window.
 */
package com.ss.android.common.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * The PopupWindow under a quick-action menu: a touch outside dismisses it, and a subclass that
 * listens for the dismissal hears it.
 */
public class QuickActionBase {
    protected final PopupWindow popupWindow;
    protected final WindowManager windowManager;
    protected ViewGroup rootView;

    public QuickActionBase(Context context) {
        this.popupWindow = new PopupWindow(context);
        this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE arrives here because preShow marks the window outside-touchable;
                // returning true consumes the event.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Runs in the base constructor, so the check sees the subclass's interfaces, though
        // subclass fields are not yet set.
        if (this instanceof PopupWindow.OnDismissListener) {
            this.popupWindow.setOnDismissListener((PopupWindow.OnDismissListener) this);
        }
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setContentView(View view) {
        popupWindow.setContentView(view);
    }

    protected void preShow() {
        // On older platform versions a PopupWindow without a background ignores outside touches
        // and Back, so a transparent one is set.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }
}
