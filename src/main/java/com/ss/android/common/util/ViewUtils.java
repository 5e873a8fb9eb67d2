package com.ss.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Null-safe view helpers. The setters skip a null view; the background setters keep the view's
 * padding, which a new background would otherwise replace with its own.
 */
public class ViewUtils {
    /** Passed for a size or margin in updateLayout and updateMargins: keep the current value. */
    public static final int KEEP = -3;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The system status bar's height in pixels, or 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static float dipToPx(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /** The same as dipToPx. */
    public static float dip2Px(Context context, float dip) {
        return dipToPx(context, dip);
    }

    /**
     * Writes into out the position of descendant inside ancestor, in the coordinates ancestor lays
     * out its children in: its top-left corner, or its centre when center is true. Returns false,
     * leaving out unchanged, when descendant is not inside ancestor.
     */
    public static boolean getRelativeLocation(View ancestor, View descendant, int[] out, boolean center) {
        if (ancestor == null || descendant == null || out == null || out.length < 2) {
            return false;
        }
        int x = 0;
        int y = 0;
        View view = descendant;
        while (view != ancestor) {
            ViewParent parent = view.getParent();
            if (!(parent instanceof View)) {
                return false;
            }
            x += view.getLeft();
            y += view.getTop();
            View parentView = (View) parent;
            // a scrolled container in between moves its children; the ancestor's own content
            // coordinates already include its scroll
            if (parentView != ancestor) {
                x -= parentView.getScrollX();
                y -= parentView.getScrollY();
            }
            view = parentView;
        }
        if (center) {
            x += descendant.getWidth() / 2;
            y += descendant.getHeight() / 2;
        }
        out[0] = x;
        out[1] = y;
        return true;
    }

    /** The top-left corner of descendant in ancestor's coordinates, or null when not inside it. */
    public static int[] getRelativeLocation(View descendant, ViewGroup ancestor) {
        int[] out = new int[2];
        return getRelativeLocation(ancestor, descendant, out, false) ? out : null;
    }

    /** Changes the visibility only when it differs, so no needless relayout happens. */
    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /** The same as setViewVisibility. */
    public static void setVisibility(View view, int visibility) {
        setViewVisibility(view, visibility);
    }

    /** Sets the text; a null text shows as empty. */
    public static void setText(TextView view, String text) {
        if (view == null) {
            return;
        }
        if (text == null) {
            text = "";
        }
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }

    /** The same as setText. */
    public static void setTextViewText(TextView view, String text) {
        setText(view, text);
    }

    public static void setImageRes(ImageView view, int resId) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    public static void setMinHeight(View view, int minHeight) {
        if (view != null) {
            view.setMinimumHeight(minHeight);
        }
    }

    /** Sets a drawable resource as background, keeping the padding. */
    public static void setBackgroundResource(View view, int resId) {
        if (view != null) {
            setBackgroundDrawable(view, resId == 0 ? null : view.getContext().getResources().getDrawable(resId));
        }
    }

    /** The same as setBackgroundResource. */
    public static void setBackgroundRes(View view, int resId) {
        setBackgroundResource(view, resId);
    }

    /** The same as setBackgroundResource. */
    public static void setViewBackground(View view, int resId) {
        setBackgroundResource(view, resId);
    }

    /** Sets a background drawable (null removes it), keeping the padding. */
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPadding(left, top, right, bottom);
    }

    /** The same as setBackgroundDrawable. */
    public static void setViewBackground(View view, Drawable drawable) {
        setBackgroundDrawable(view, drawable);
    }

    /** Fills the background with the colour of a colour resource. */
    public static void setBackgroundColorRes(View view, Resources res, int colorResId) {
        if (view == null) {
            return;
        }
        if (res == null) {
            res = view.getResources();
        }
        view.setBackgroundColor(res.getColor(colorResId));
    }

    /** The same as setBackgroundColorRes. */
    public static void setBackgroundColor(View view, Resources res, int colorResId) {
        setBackgroundColorRes(view, res, colorResId);
    }

    /** setBackgroundColorRes with the view's own resources. */
    public static void setBackgroundColor(View view, int colorResId) {
        setBackgroundColorRes(view, null, colorResId);
    }

    /** Sets the layout size; KEEP (-3) leaves a dimension as it is. */
    public static void updateLayout(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        boolean changed = false;
        if (width != KEEP && params.width != width) {
            params.width = width;
            changed = true;
        }
        if (height != KEEP && params.height != height) {
            params.height = height;
            changed = true;
        }
        if (changed) {
            view.setLayoutParams(params);
        }
    }

    /** Sets the margins; KEEP (-3) leaves a margin as it is. */
    public static void updateMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
        if (left != KEEP) {
            margins.leftMargin = left;
        }
        if (top != KEEP) {
            margins.topMargin = top;
        }
        if (right != KEEP) {
            margins.rightMargin = right;
        }
        if (bottom != KEEP) {
            margins.bottomMargin = bottom;
        }
        view.setLayoutParams(margins);
    }

    public static void showToast(Context context, int textResId) {
        if (context != null) {
            showToast(context, context.getString(textResId), Gravity.NO_GRAVITY);
        }
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, Gravity.NO_GRAVITY);
    }

    /** A short toast placed by gravity (Gravity.NO_GRAVITY keeps the system's place). */
    public static void showToast(Context context, int textResId, int gravity) {
        if (context != null) {
            showToast(context, context.getString(textResId), gravity);
        }
    }

    /** The same as showToast(context, textResId, gravity). */
    public static void showToastWithGravity(Context context, int textResId, int gravity) {
        showToast(context, textResId, gravity);
    }

    public static void showToast(final Context context, final String text, final int gravity) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                if (gravity != Gravity.NO_GRAVITY) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }

    /** A short centred toast with an icon above its text. */
    public static void showIconToast(final Context context, final int iconResId, final int textResId) {
        if (context == null) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context app = context.getApplicationContext();
                LinearLayout layout = new LinearLayout(app);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                int padding = (int) dipToPx(app, 16);
                layout.setPadding(padding, padding, padding, padding);
                layout.setBackgroundColor(0xCC000000);
                ImageView icon = new ImageView(app);
                icon.setImageResource(iconResId);
                layout.addView(icon);
                TextView text = new TextView(app);
                text.setText(textResId);
                text.setTextColor(0xFFFFFFFF);
                text.setGravity(Gravity.CENTER);
                layout.addView(text);
                Toast toast = new Toast(app);
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** Shows or leaves the activity's window in full screen (no status bar). */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (activity == null) {
            return;
        }
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
