/*
 * Shows a dimmed dialog anchored at the top-right where the user picks up to six reasons for
 * disliking a feed item from a grid, then confirms. The constructor inflates the layout, binds the
 * views, sets up the window and fills the grid through setItems. Each item tap toggles the item in
 * a static map that all instances share, and the title and confirm button text are then rebuilt
 * from that map's size. A caller places the dialog afterwards through the arrow, margin and
 * setPosition methods. A confirm tap dismisses the dialog before notifying the ConfirmListener.
 */
package com.ss.android.sdk.minusscreen.feed.ui.dislike;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.minusscreen.common.model.feed.DislikeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class DislikeDialog extends Dialog {

    /**
     * Kept after construction for resource lookups, screen-width queries and the null check in
     * setItems.
     */
    Context ownerContext;

    Resources resources;

    LayoutInflater inflater;

    DislikeRelativeLayout rootLayout;

    public ImageView topArrow;

    public ImageView bottomArrow;

    LinearLayout mainLayout;

    TextView titleView;

    TextView confirmButton;

    GridView itemGrid;

    /**
     * Stored by the constructor and passed on to updateLayoutWidth from setItems.
     */
    int rightMargin;

    public boolean dismissable = true;

    boolean touchEnabled = false;

    /**
     * Current theme. It starts false, so setNightMode(false) on a new dialog returns at once and
     * the layout's own day resources stay in place. updateTitle and the adapter also read it when
     * resolving colors.
     */
    boolean nightMode = false;

    public interface FocusListener {

        void onDialogFocus(DislikeDialog dialog);
    }

    FocusListener focusListener;

    public interface ConfirmListener {

        void onConfirm();
    }

    ConfirmListener confirmListener;

    public List<DislikeItem> items = new ArrayList<DislikeItem>();

    /**
     * Keys of the selected reasons, with their DislikeItem tags as values. The map is shared by
     * every DislikeDialog, so selections survive closing and reopening the dialog for the same
     * menuKey. Only items with a non-empty key are stored, so only they count towards the title.
     */
    static WeakHashMap<String, Object> selectedItems = new WeakHashMap<String, Object>();

    /**
     * The menu (feed item key) that selectedItems belongs to. setItems empties the map whenever a
     * different key arrives.
     */
    public static String menuKey = "";

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The focus listener is told on every focus change, gained or lost, before the current
        // theme is reapplied.
        if (this.focusListener != null) {
            this.focusListener.onDialogFocus(this);
        }

        setNightMode(nightMode);
    }

    public void setFocusListener(FocusListener listener) {
        this.focusListener = listener;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Empty or null keys always report unselected. The adapter uses this to restore a row's
     * selected state when it binds the row.
     */
    public boolean isItemSelected(String key) {
        if (TextUtils.isEmpty(key) || selectedItems == null) {
            return false;
        }
        return selectedItems.containsKey(key);
    }

    /**
     * Exactly one arrow is visible. True shows the top arrow (dialog below the anchor) and hides
     * the bottom one; false does the reverse.
     */
    public void setTopArrowShown(boolean shown) {
        ViewUtils.setViewVisibility(topArrow, shown ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(bottomArrow, shown ? View.GONE : View.VISIBLE);
        // Requests a redraw. DislikeRelativeLayout recomputes its outside-touch bounds in onDraw.
        rootLayout.invalidate();
    }

    public DislikeDialog(Context context, List<DislikeItem> items, String menu, int rightMargin,
                         boolean dismissable) {
        super(context, ResourcesId.inst().getId("style", "jrtt_dislike_dialog_style"));
        this.ownerContext = context;
        this.rightMargin = rightMargin;
        this.dismissable = dismissable;
        resources = context.getResources();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (DislikeRelativeLayout) inflater.inflate(
            ResourcesId.inst().getId("layout", "jrtt_dislike_dialog_layout"), null);

        // bindViews must run before the click listener is attached and before setItems, since both
        // read confirmButton and itemGrid.
        bindViews();
        confirmButton.setOnClickListener(okClickListener);
        setContentView(rootLayout);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Anchors the window to the top-right corner with zero offset. setPosition later moves it
        // relative to that same corner.
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        wl.x = 0;
        wl.y = 0;

        // Full width and content height, with the area behind dimmed to 30%.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.alpha = 1.0f;
        wl.dimAmount = 0.3f;

        window.setAttributes(wl);
        window.setWindowAnimations(ResourcesId.inst().getId("style", "jrtt_fade_animation"));
        // Fills the grid and sets the first title. If items is null or menu is empty, it does
        // nothing and the grid stays empty.
        setItems(items, menu);
        // A tap outside the main panel, as detected by DislikeRelativeLayout, dismisses the
        // dialog.
        rootLayout.setCallback(new DislikeRelativeLayout.OutsideTouchListener() {
            @Override
            public void onOutsideTouch() {
                dismiss();
            }
        });
        // Logs the show event once per constructed dialog, whether or not show() is called later.
        reportShow(context, "menu_with_reason");
    }

    private void bindViews() {
        if (rootLayout == null) {
            return;
        }

        topArrow = (ImageView) rootLayout.findViewById(ResourcesId.inst().getId("id",
            "jrtt_top_arrow"));
        mainLayout = (LinearLayout) rootLayout.findViewById(ResourcesId.inst().getId("id",
            "jrtt_dislike_dialog_main_layout"));
        titleView = (TextView) rootLayout.findViewById(ResourcesId.inst().getId("id",
            "jrtt_dislike_dialog_title"));
        itemGrid = (GridView) rootLayout.findViewById(ResourcesId.inst().getId("id",
            "jrtt_dislike_item_gridview"));
        confirmButton = (TextView) rootLayout.findViewById(ResourcesId.inst().getId("id",
            "jrtt_title_ok_btn"));
        bottomArrow = (ImageView) rootLayout.findViewById(ResourcesId.inst().getId("id",
            "jrtt_bottom_arrow"));
    }

    /**
     * Moves the arrow sideways by changing its right margin. The layout params must be
     * MarginLayoutParams, or the cast throws.
     */
    public void setTopArrowMargin(int newRightMargin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topArrow.getLayoutParams();
        layoutParams.rightMargin = newRightMargin;
        topArrow.setLayoutParams(layoutParams);
    }

    public void setBottomArrowMargin(int newRightMargin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomArrow
            .getLayoutParams();
        layoutParams.rightMargin = newRightMargin;
        bottomArrow.setLayoutParams(layoutParams);
    }

    /**
     * Zero until the root layout has been measured; DislikeDialogManager checks this through
     * isMeasured.
     */
    public int getContentHeight() {
        return rootLayout.getMeasuredHeight();
    }

    public boolean isMeasured() {
        return rootLayout.getMeasuredWidth() > 0 && rootLayout.getMeasuredHeight() > 0;
    }

    /**
     * With right gravity, x moves the window left from the right edge and y moves it down from the
     * top edge.
     */
    public void setPosition(int x, int y) {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        wl.x = x;
        wl.y = y;
        window.setAttributes(wl);
    }

    public void updateLayoutWidth(int rightMargin) {
        // The title is refreshed from the shared selection count first, so a reopened dialog shows
        // restored selections.
        updateTitle(selectedItems.size());

        // 1. 计算mainLayout宽度
        RelativeLayout.LayoutParams popMainLayoutParams = (RelativeLayout.LayoutParams) mainLayout
            .getLayoutParams();
        int maxWidth = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen",
            "jrtt_dislike_dialog_max_width"));
        int minOuterPadding = resources.getDimensionPixelSize(ResourcesId.inst().getId("dimen",
            "jrtt_list_item_horizontal_outside_padding"));
        // A fixed maximum width pinned right is used only when the screen fits it plus padding on
        // both sides. For example, with a 300px maximum and 15px padding the threshold is 330px: a
        // 1080px screen gets a 300px panel, and a 320px screen gets a stretched one.
        if (ViewUtils.getScreenWidth(ownerContext) > maxWidth + 2 * minOuterPadding) {
            popMainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            popMainLayoutParams.width = maxWidth;
        } else {
            popMainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Aligning to both sides with MATCH_PARENT stretches the panel across the root layout.
            popMainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            popMainLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // 设置给界面
        mainLayout.setLayoutParams(popMainLayoutParams);
    }

    public void setItems(List<DislikeItem> items, String menu) {
        // Returns without touching the grid when the context, items or grid is missing or the menu
        // is empty.
        if (ownerContext == null || items == null || itemGrid == null || StringUtils.isEmpty(menu)) {
            return;
        }

        // 如果menu key变更了，清空已选项
        if (!menu.equals(menuKey)) {
            selectedItems.clear();
            menuKey = menu;
        }

        // The dialog's own list is emptied and refilled with the caller's elements rather than
        // replaced by the caller's list.
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<DislikeItem>(items.size());
        }

        updateLayoutWidth(rightMargin);

        this.items.addAll(items);

        // A fresh adapter is made on each call, and it shows at most the first six entries.
        DislikeItemAdapter itemAdapter = new DislikeItemAdapter(this.items);
        itemGrid.setAdapter(itemAdapter);
    }

    View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Any exception from dismissing or from the listener is logged and not rethrown, so
            // the click cannot crash the UI.
            try {
                if (view.getId() == ResourcesId.inst().getId("id", "jrtt_title_ok_btn")) {
                    // Dismisses before notifying, so the listener runs after the dialog has
                    // started closing.
                    DislikeDialog.this.dismiss();
                    if (DislikeDialog.this.confirmListener != null) {
                        DislikeDialog.this.confirmListener.onConfirm();
                    }
                }
            } catch (Throwable tr) {
                Logger.e("DislikeDialog", "error occurs in DislikeDialog.clickedListener, "
                    + tr.toString());
            }
        }
    };

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Toggles first and then recounts, so the title and button text reflect the new
            // selection.
            toggleSelection(view);
            updateTitle(selectedItems.size());
        }
    };

    private void toggleSelection(View view) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        // Only views the adapter tagged with a DislikeItem are toggled.
        if (!(tag instanceof DislikeItem)) {
            return;
        }
        DislikeItem item = (DislikeItem) tag;
        // The view's selected flag, the item's flag and the shared map are changed together. An
        // item with an empty key changes its look but is never counted.
        boolean selected = !view.isSelected();
        view.setSelected(selected);
        item.selected = selected;

        if (!StringUtils.isEmpty(item.key)) {
            if (selected) {
                selectedItems.put(item.key, tag);
            } else {
                selectedItems.remove(item.key);
            }
        }
    }

    /**
     * 更新标题
     */
    private void updateTitle(int selectedCount) {
        if (resources == null || titleView == null || confirmButton == null) {
            return;
        }
        String confirmButtonText = null;
        String title = null;
        // With one or more selections, the button takes the ok string and the title takes the
        // count. With none, the button takes the delete string and a fixed title is shown.
        if (selectedCount > 0) {
            confirmButtonText = resources.getString(ResourcesId.inst().getId("string",
                "jrtt_dislike_dlg_btn_ok"));
            title = ownerContext.getResources()
                .getString(ResourcesId.inst().getId("string", "jrtt_dislike_dlg_title_with_selected_items"));
            // String.format fills the resource's placeholder with the count; for example, 3
            // selections put 3 into it.
            title = String.format(title, selectedCount);

            // 设置颜色
            SpannableString span = new SpannableString(title);
            // Colors only the character at index 2 of the formatted title, using the color
            // resolved for the current theme. The title must be at least three characters long, or
            // setSpan throws.
            span.setSpan(new ForegroundColorSpan(ownerContext.getResources().getColor(
                NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinzi4"), nightMode))), 2,
                3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            titleView.setText(span);

        } else {
            confirmButtonText = ownerContext.getResources().getString(
                ResourcesId.inst().getId("string", "jrtt_dislike_dlg_btn_delete"));
            title = ownerContext
                .getResources()
                .getString(ResourcesId.inst().getId("string", "jrtt_dislike_dlg_title_no_selected_items"));
            titleView.setText(title);
        }
        confirmButton.setText(confirmButtonText);
    }

    /**
     * Grid adapter over the dialog's item list.
     */
    class DislikeItemAdapter extends BaseAdapter {

        List<DislikeItem> items;

        public DislikeItemAdapter(List<DislikeItem> items) {
            // More than six items are cut to the first six. subList returns a view backed by the
            // dialog's list, not a copy.
            if (items.size() > 6) {
                this.items = items.subList(0, 6);
            } else {
                this.items = items;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new row. The row's first child must be the TextView that shows
            // the reason.
            DislikeItem item = items.get(i);

            ViewGroup itemView = (ViewGroup) inflater.inflate(
                ResourcesId.inst().getId("layout", "jrtt_dislike_item_textview"), viewGroup, false);
            final TextView textView = (TextView) itemView.getChildAt(0);
            textView.setText(item.label);
            // Selected state comes from the shared map, so rebuilt rows keep their selection.
            textView.setSelected(isItemSelected(item.key));
            textView.setClickable(true);
            textView.setOnClickListener(itemClickListener);
            // toggleSelection reads this tag back to find the item.
            textView.setTag(item);

            // Text color and background are resolved for nightMode at bind time.
            textView.setTextColor(resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst()
                .getId("color", "jrtt_dislike_item_text_selector"), nightMode)));

            ViewUtils.setBackgroundResource(textView, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable",
                "jrtt_dislike_item_selector"), nightMode));

            return itemView;
        }
    }

    public void setNightMode(boolean nightMode) {
        // Runs only when the mode changes. It re-skins the arrows, panel background, title and
        // confirm button. Item rows pick up the mode the next time the grid binds them.
        if (this.nightMode == nightMode) {
            return;
        }
        this.nightMode = nightMode;

        topArrow.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable",
            "jrtt_arrow_up_popup_textpage"), nightMode));
        // 设置背景
        ViewUtils.setBackgroundResource(mainLayout, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable",
            "jrtt_dislike_dialog_bg"), nightMode));

        titleView.setTextColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst()
            .getId("color", "jrtt_ssxinzi2"), nightMode)));

        ViewUtils.setBackgroundResource(confirmButton, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable",
            "jrtt_dislike_title_btn_background_selector"), nightMode));

        confirmButton.setTextColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst()
            .getId("color", "jrtt_ssxinzi7"), nightMode)));

        bottomArrow.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable",
            "jrtt_arrow_down_popup_textpage"), nightMode));
    }

    /**
     * Logs under the dislike category with the given event name.
     */
    private void reportShow(Context context, String eventName) {
        EventLogger.onEventSimple(context, "dislike",eventName);
    }
}
