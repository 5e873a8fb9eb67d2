/*
 * Shows a popup row of titled actions next to an anchor view, with an arrow pointing at the
 * anchor. addAction inflates one item per action into trackContainer and wires its title click to
 * the OnActionSelectedListener with the item's position and action id. showAtOffset measures
 * rootView and keeps the horizontal position inside the screen edge margin. It places the popup
 * above the anchor's centre when it fits and below otherwise, then shows it through the inherited
 * popupWindow. rootView, windowManager, popupWindow and preShow come from QuickActionBase.
 */
package com.ss.android.common.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickActionPopup extends QuickActionBase implements PopupWindow.OnDismissListener {
    private List<QuickAction> actions;
    /**
     * Number of items added so far; it gives each new item both its position and its index in
     * trackContainer.
     */
    private int actionCount;
    protected ImageView arrowDown;
    protected ImageView arrowUp;
    private List<ActionItemHolder> actionViews;
    private int defaultLimit;
    private ActionDismissListener dismissListener;
    private final int edgeMargin;
    private LayoutInflater inflater;
    OnActionSelectedListener listener;
    /**
     * While true, onDismiss does not notify dismissListener; each show resets it to false.
     */
    boolean dismissing;
    protected boolean dismissible;
    protected Animation showAnimation;
    protected ViewGroup trackContainer;

    public interface OnActionSelectedListener {
        void onActionSelected(QuickActionPopup popup, int position, int actionId);
    }

    protected static class ActionItemHolder {
        public ImageView shareLine;
        public TextView titleView;
        public View view;

        protected ActionItemHolder() {
        }
    }

    public interface ActionDismissListener {
        void onDismissed();
    }

    public QuickActionPopup(Context context) {
        super(context);
        // 3dp is the minimum gap kept between the popup and the left and right screen edges.
        this.edgeMargin = (int) ViewUtils.dipToPx(context, 3.0f);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.actions = new ArrayList();
        this.actionViews = new ArrayList();
        this.showAnimation = AnimationUtils.loadAnimation(context, ResourcesId.inst().getId("anim", "jrtt_rail"));
        // Overshooting curve: t2 = 1.55t - 1.1 gives about -0.01 at t=0, peaks at 1.2 near t=0.71,
        // and ends near 0.9975 at t=1.
        this.showAnimation.setInterpolator(new Interpolator() {
            public float getInterpolation(float t) {
                float t2 = (1.55f * t) - 1.1f;
                return 1.2f - (t2 * t2);
            }
        });
        // Inflating here sets rootView, trackContainer and both arrows, which addAction and
        // positionPopup rely on.
        inflateLayout(ResourcesId.inst().getId("layout", "jrtt_quickaction"));
        this.defaultLimit = 4;
        this.dismissible = true;
        this.actionCount = 0;
    }

    public QuickAction getAction(int index) {
        return this.actions.get(index);
    }

    public void inflateLayout(int layoutResId) {
        this.rootView = (ViewGroup) this.inflater.inflate(layoutResId, null);
        this.trackContainer = (ViewGroup) this.rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_tracks"));
        this.arrowUp = (ImageView) this.rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_arrow_up"));
        this.arrowDown = (ImageView) this.rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_arrow_down"));
        this.rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(this.rootView);
    }

    public void addAction(QuickAction action) {
        this.actions.add(action);
        View actionItemView = this.inflater.inflate(getItemLayoutId(), this.trackContainer, false);
        ActionItemHolder holder = new ActionItemHolder();
        holder.view = actionItemView;
        holder.titleView = (TextView) actionItemView.findViewById(ResourcesId.inst().getId("id", "jrtt_tv_title"));
        holder.shareLine = (ImageView) actionItemView.findViewById(ResourcesId.inst().getId("id", "jrtt_pm_share_line"));
        this.actionViews.add(holder);
        bindItemText(action, holder);
        // Position and id are captured when the item is added, so each click reports the index the
        // item was added at. listener must be set before any title is clicked, since the handler
        // calls it without a null check.
        final int position = this.actionCount;
        final int actionId = action.getActionId();
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                QuickActionPopup.this.listener.onActionSelected(QuickActionPopup.this, position, actionId);
            }
        });
        actionItemView.setFocusable(true);
        actionItemView.setClickable(true);
        // Every item except the first shows its shareLine.
        if (this.actionCount > 0) {
            holder.shareLine.setVisibility(View.VISIBLE);
        }
        this.trackContainer.addView(actionItemView, this.actionCount);
        this.actionCount++;
    }

    protected int getItemLayoutId() {
        return ResourcesId.inst().getId("layout", "jrtt_action_item");
    }

    public void setListener(OnActionSelectedListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAtOffset(anchor, 0);
    }

    public void showAtOffset(View anchor, int arrow) {
        preShow();
        Rect rect = new Rect();
        int[] location = new int[2];
        this.dismissing = false;
        anchor.getLocationOnScreen(location);
        // The popup is placed relative to the anchor's centre on screen.
        rect.set(location[0], location[1], anchor.getWidth() + location[0], location[1] + anchor.getHeight());
        positionPopup(rect.centerX(), rect.centerY(), anchor, arrow);
    }

    private void positionPopup(int anchorX, int anchorY, View anchorView, int arrow) {
        this.rootView.measure(-2, -2);
        int width = this.rootView.getMeasuredWidth();
        int height = this.rootView.getMeasuredHeight();
        int screenWidth = this.windowManager.getDefaultDisplay().getWidth();
        int x = 0;
        int y = 0;
        // A popup wider than the screen starts at 0. One too wide to fit with both margins is
        // centred on the screen. Otherwise it is centred on the anchor and pushed back inside the
        // margins. For example, screen 1080, width 400, margin 9 and anchorX 100 give x = -100,
        // which is clamped to 9.
        if (width >= screenWidth) {
            x = 0;
        } else {
            int marginWidth = this.edgeMargin * 2;
            if (width + marginWidth >= screenWidth) {
                x = (screenWidth - width) / 2;
            } else {
                x = anchorX - (width / 2);
                int right = anchorX + (width / 2);
                if (x < this.edgeMargin) {
                    x = this.edgeMargin;
                } else if (right > screenWidth - this.edgeMargin) {
                    x = (screenWidth - this.edgeMargin) - width;
                }
            }
        }
        boolean onTop = true;
        // When arrow + height exceeds anchorY there is no room above, so the popup goes below with
        // its top at anchorY; for example, height 400 at anchorY 300 goes below.
        if (arrow + height > anchorY) {
            onTop = false;
            y = anchorY;
        } else {
            y = anchorY - height;
        }
        // Arrow offset measured from the popup's left edge to the anchor centre; in the example
        // above, 100 - 9 = 91.
        int arrowX = anchorX - x;
        if (arrowX < 0) {
            arrowX = 0;
        }
        // A popup above the anchor shows the down arrow, and one below it shows the up arrow.
        updateArrow(onTop ? ResourcesId.inst().getId("id", "jrtt_arrow_down") : ResourcesId.inst().getId("id", "jrtt_arrow_up"), arrowX);
        this.popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * leftMargin centres the shown arrow on arrowX, using arrowUp's width for both arrows.
     */
    protected void updateArrow(int requestedArrowId, int arrowX) {
        View showArrow = requestedArrowId == ResourcesId.inst().getId("id", "jrtt_arrow_up") ? this.arrowUp : this.arrowDown;
        View hideArrow = requestedArrowId == ResourcesId.inst().getId("id", "jrtt_arrow_up") ? this.arrowDown : this.arrowUp;
        int measuredWidth = this.arrowUp.getMeasuredWidth();
        // The hidden arrow is INVISIBLE rather than GONE, so it keeps its place in the layout.
        showArrow.setVisibility(View.VISIBLE);
        ((ViewGroup.MarginLayoutParams) showArrow.getLayoutParams()).leftMargin = arrowX - (measuredWidth / 2);
        hideArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDismiss() {
        if (!(this.dismissing || this.dismissListener == null)) {
            this.dismissListener.onDismissed();
        }
    }

    protected void bindItemText(QuickAction action, ActionItemHolder holder) {
        // A null title hides the title view, which also holds the click handler, so that item
        // cannot be selected.
        String title = action.getTitle();
        if (title != null) {
            holder.titleView.setText(title);
            return;
        }
        holder.titleView.setVisibility(View.GONE);
    }
}
