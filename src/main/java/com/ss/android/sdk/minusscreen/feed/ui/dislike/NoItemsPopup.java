/*
 * Small dislike popup with no reason list, offering a single confirm button. The constructor
 * inflates and themes the content once, using the night-mode setting at that moment. It also
 * measures the content, so callers can read its size and compute a position before calling showAt.
 * Shows and confirm clicks are logged as dislike events. A null context leaves every field null;
 * after that each method returns quietly and the sizes read as 0.
 */
package com.ss.android.sdk.minusscreen.feed.ui.dislike;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.minusscreen.common.data.AppData;

public class NoItemsPopup {

    PopupWindow popup;

    TextView confirmView;

    View contentView;

    Context context;

    public NoItemsPopup(Context context) {
        if (context == null) {
            return;
        }

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // The theme is read only here, so a later mode change does not restyle the popup.
        boolean nightMode =  AppData.getInstance().isNightMode();

        contentView = inflater.inflate(
            ResourcesId.inst().getId("layout",
                "jrtt_dislike_dialog_layout_no_items"), null);
        if (contentView == null) {
            return;
        }

        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        confirmView = (TextView) contentView.findViewById(ResourcesId.inst().getId("id",
            "jrtt_dislike_tv"));

        confirmView.setTextColor(context.getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst()
            .getId("color", "jrtt_ssxinzi7"), nightMode)));

        ViewUtils.setBackgroundDrawable(confirmView, context.getResources().getDrawable(NightModeManager.resolveColor(ResourcesId.inst()
            .getId("drawable", "jrtt_dislike_title_btn_background_selector"), nightMode)));

        // With a background set and focusable on, the PopupWindow takes key input and closes on
        // touches outside it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(true);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        // An unconstrained measure gives the natural size returned by getContentWidth and
        // getContentHeight, available before the popup is shown.
        contentView.measure(widthSpec, heightSpec);
    }

    public int getContentWidth() {
        return contentView == null ? 0 : contentView.getMeasuredWidth();
    }

    public int getContentHeight() {
        return contentView == null ? 0 : contentView.getMeasuredHeight();
    }

    /**
     * 给确定按键设置点击事件
     *
     * @param listener 点击事件监听器
     */
    public void setConfirmClickListener(final View.OnClickListener listener) {
        // The listener is wrapped so the confirm event is logged first. Each call replaces the
        // previous wrapper.
        if (listener == null || confirmView == null) {
            return;
        }

        confirmView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EventLogger.onEventSimple(context, "dislike", "confirm_no_reason");
                    listener.onClick(view);
                }
            });
    }

    public void showAt(View anchor, int gravity, int x, int y) {
        if (popup == null) {
            return;
        }

        // The slide-in animation starts on the content first; then the popup is shown and the show
        // is logged.
        Animation popSlideIn = AnimationUtils.loadAnimation(context,
                ResourcesId.inst().getId("anim", "jrtt_dislike_pop_slide_in"));

        if (popSlideIn != null && contentView != null) {
            contentView.startAnimation(popSlideIn);
        }

        popup.showAtLocation(anchor, gravity, x, y);
        EventLogger.onEventSimple(context, "dislike", "menu_no_reason");
    }

    public void dismiss() {
        // Does nothing when construction stopped early.
        if (popup == null) {
            return;
        }
        popup.dismiss();
    }

}
