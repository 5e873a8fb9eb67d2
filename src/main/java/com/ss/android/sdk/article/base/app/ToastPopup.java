/*
 * Shows a short, non-interactive popup in a Dialog with an optional icon and text, and dismisses
 * it after a delay through a Runnable posted to a Handler. Every show variant goes through
 * showInternal. It fills the views, drops any pending dismiss, closes the current popup and shows
 * it again with the new gravity. cancel turns the popup off for good, after which show and dismiss
 * calls do nothing.
 */
package com.ss.android.sdk.article.base.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;

/**
 * A self-managed in-app short toast popup
 */
public class ToastPopup {

    Dialog dialog;
    /**
     * new Handler() binds to the constructing thread's Looper, so the popup must be created on a
     * thread that has one, and the dismiss task runs there.
     */
    Handler handler;
    Runnable dismissTask;
    View contentView;
    ImageView iconView;
    TextView textView;
    /**
     * One-way: set by cancel and never cleared.
     */
    boolean cancelled = false;

    public ToastPopup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_popup_toast"), null);
        iconView = (ImageView)contentView.findViewById(ResourcesId.inst().getId("id", "jrtt_icon"));
        textView = (TextView)contentView.findViewById(ResourcesId.inst().getId("id", "jrtt_text"));
        dialog = new Dialog(context, ResourcesId.inst().getId("style", "jrtt_popuptoast_dialog"));
        dialog.setContentView(contentView);
        // Together these flags keep the window from taking focus, blocking touches outside it, or
        // receiving touches itself, so taps reach the screen behind.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        handler = new Handler();
        dismissTask = new Runnable() {
            public void run() {
                dismiss();
            }
        };
    }

    public void showText(String text) {
        // The text and icon variants default to 2000 ms centered; the variants with a view
        // argument use 1500 ms.
        showInternal(null, 0, 0, text, 2000, Gravity.CENTER);
    }

    public void showTextFor(String text, int showTimeInMS, int gravity) {
        showInternal(null, 0, 0, text, showTimeInMS, gravity);
    }

    public void showIconText(int iconResId, String text) {
        showInternal(null, iconResId, 0, text, 2000, Gravity.CENTER);
    }

    public void showIconTextFor(int iconResId, String text, int showTimeInMS, int gravity) {
        showInternal(null, iconResId, 0, text, showTimeInMS, gravity);
    }

    public void showViewIcon(View popOverView, int iconResId, int textResId) {
        showInternal(popOverView, iconResId, textResId, null, 1500, Gravity.CENTER);
    }

    public void showViewText(View popOverView, int iconResId, String text) {
        showInternal(popOverView, iconResId, 0, text, 1500, Gravity.CENTER);
    }

    private void showInternal(View popOverView, int iconResId, int textResId, String text,
            int duration, int gravity) {
        // A zero or negative duration shows nothing.
        if (cancelled || duration <= 0) {
            return;
        }
        boolean hasContent = false;
        if (iconResId > 0) {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
            hasContent = true;
        } else {
            iconView.setVisibility(View.GONE);
        }
        // A text resource id wins over the string. With only an icon, the text view is hidden.
        // With neither icon nor text, for example iconResId 0, textResId 0 and text "", the method
        // returns without touching the dialog.
        if (textResId > 0) {
            textView.setText(textResId);
            textView.setVisibility(View.VISIBLE);
            hasContent = true;
        } else if (!StringUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            hasContent = true;
        } else if (hasContent) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }
        if (!hasContent) {
            return;
        }
        // Removing the old timer keeps an earlier popup's dismiss from cutting the new one short.
        // If A is shown for 2000 ms and B comes 1500 ms later, B still gets its full duration.
        handler.removeCallbacks(dismissTask);
        dismiss();

        try {
            dialog.getWindow().setGravity(gravity);
            dialog.show();
            handler.postDelayed(dismissTask, duration);
        } catch (Exception e) {
            //ignore
        }
    }

    public void cancel() {
        if (cancelled) {
            return;
        }
        // The dismiss happens before the flag is set, because dismiss returns early once cancelled
        // is true.
        handler.removeCallbacks(dismissTask);
        dismiss();
        cancelled = true;
    }

    public void dismiss() {
        if (cancelled) {
            return;
        }
        try {
            // Dismisses only a showing dialog, and exceptions from dismissing are swallowed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
