/*
 * Keeps one process-wide manager that opens a DislikeDialog for a feed item and can later place a
 * dialog next to the tapped icon. show closes any dialog still referenced, then builds and shows
 * the new one. It keeps only a weak reference, so the manager does not keep a dialog alive.
 * showAnchored compares the space below the icon with the dialog's height to decide whether the
 * dialog opens downward or upward. It then sets the arrow side, arrow margin, width and vertical
 * offset and shows the dialog.
 */
package com.ss.android.sdk.minusscreen.feed.ui.dislike;

import android.content.Context;
import android.view.View;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.minusscreen.common.data.DimenCache;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;

import java.lang.ref.WeakReference;

public class DislikeDialogManager {

    public static DislikeDialogManager instance = null;

    DislikeDialog.FocusListener focusListener;

    DislikeDialog.ConfirmListener confirmListener;

    WeakReference<DislikeDialog> dialogRef;

    boolean isAnchored = false;

    private DislikeDialogManager() {
        super();
    }

    public static DislikeDialogManager getInstance() {
        // The instance is created on first call. clear() resets it, so the next call creates a new
        // one.
        if (instance == null) {
            instance = new DislikeDialogManager();
        }
        return instance;
    }

    /**
     * 显示dislike对话框，如果已有对话框在显示则先关闭
     *
     * @param context context
     * @param popIcon popIcon
     * @param feedItem item
     * @param isNightMode isNightMode
     * @param focusListener focus listener
     * @param confirmListener 确认按键监听
     */
    public void show(Context context, View popIcon, FeedItem feedItem, boolean isNightMode,
                     DislikeDialog.FocusListener focusListener, DislikeDialog.ConfirmListener confirmListener) {
        // Every argument is required; if any is null, no dialog is shown.
        if (popIcon == null || feedItem == null || context == null || focusListener == null || confirmListener == null) {
            return;
        }

        // The weak reference may already be cleared, so the referent is checked before dismissing.
        if (dialogRef != null && dialogRef.get() != null) {
            // 如果正在显示，先hide掉，再show新的
            dialogRef.get().dismiss();
        }

        isAnchored = isNightMode;

        // The feed item's key becomes the menu key, so selections persist while the same item is
        // reopened.
        DislikeDialog dialog = new DislikeDialog(context, feedItem.filterWords, feedItem.key, popIcon.getId(),
            feedItem.dislikeDismissable);
        dialog.setNightMode(isNightMode);
        dialog.setFocusListener(focusListener);
        dialog.setConfirmListener(confirmListener);

        this.dialogRef = new WeakReference<>(dialog);

        dialog.show();
    }

    public void showAnchored(Context context, DislikeDialog dialog, View popIcon) {
        if (dialog == null || popIcon == null || context == null) {
            return;
        }
        // The focus listener is removed before the dialog is shown again.
        dialog.setFocusListener(null);

        // popicon相对于屏幕左上角的坐标
        int[] anchorActionPoint = new int[2];
        popIcon.getLocationOnScreen(anchorActionPoint);

        // 对话框的纵向位置
        int paddingBottom = 0;

        int screenWidth = ViewUtils.getScreenWidth(context);
        int screenHeight = ViewUtils.getScreenHeight(context);
        int titleBarHeight = ViewUtils.getStatusBarHeight(context);
        int ARROW_MARGIN = DimenCache.dislikeDialogArrowShift;

        // arrow向右对齐item的margin
        int newArrowRightMargin = DimenCache.feedItemHorizontalMargin;
        int AN_ARROW_TO_MENU_ICON_SPACE_OFFSET = DimenCache.dislikeDialogToPopIconSpace;

        // For the right-side icon, the arrow margin is derived from the icon's right edge. For
        // example, width 1080, right 1040, right padding 10, item margin 30 and arrow shift 20
        // give 1080-1040+10-30+20 = 40. Other icons keep the plain item margin.
        if (popIcon.getId() == ResourcesId.inst().getId("id", "jrtt_right_popicon")) {
            newArrowRightMargin = (screenWidth - popIcon.getRight() + popIcon.getPaddingRight())
                - DimenCache.feedItemHorizontalMargin + ARROW_MARGIN;
        }

        // popicon底边到屏幕底边的距离, 忽略pop_icon padding
        int AN_POP_ICON_TO_SCREEN_BOTTOM_BOTTOM = screenHeight - anchorActionPoint[1]
            - popIcon.getHeight() - AN_ARROW_TO_MENU_ICON_SPACE_OFFSET;

        // popdialog的高度
        int contentHeight = dialog.getContentHeight();
        // Once measured, a quarter is added as headroom, so 400 becomes 500. An unmeasured dialog
        // reports 0, so any positive space below picks the downward case.
        if (dialog.isMeasured()) {
            // 如果已经布局过了，给1.25倍padding预留位置
            contentHeight += (contentHeight / 4);
        }

        // Opens downward when the space below beats the padded height. For example, screen 1920,
        // icon top 800, height 48 and spacing 6 leave 1066, which beats 500.
        if (AN_POP_ICON_TO_SCREEN_BOTTOM_BOTTOM > contentHeight) {// 往下显示
            // The offset is moved from screen coordinates by subtracting the status bar, which
            // lands it just under the icon. With status bar 60 and bottom padding 8: 800-60+48-8+6
            // = 786.
            dialog.setTopArrowShown(true);
            // popportrait 坐标原点在左上角，需要将目标坐标转换到同一坐标系中
            paddingBottom = anchorActionPoint[1] - titleBarHeight + popIcon.getHeight()
                - popIcon.getPaddingBottom()
                + AN_ARROW_TO_MENU_ICON_SPACE_OFFSET;

            dialog.setTopArrowMargin(newArrowRightMargin);
        } else { // 往上显示
            dialog.setTopArrowShown(false);
            // The upward case uses the unpadded height, so the panel's bottom ends one spacing
            // above the icon's top edge plus its top padding.
            paddingBottom = anchorActionPoint[1] - dialog.getContentHeight() - titleBarHeight
                + popIcon.getPaddingTop() - AN_ARROW_TO_MENU_ICON_SPACE_OFFSET;
            dialog.setBottomArrowMargin(newArrowRightMargin);
        }

        // Refreshes the title and panel width before showing.
        dialog.updateLayoutWidth(popIcon.getId());
        dialog.setPosition(0, paddingBottom);
        dialog.show();
    }

    public void onHide() {
    }

    /**
     * Resets the singleton and drops the reference; a dialog already on screen stays open.
     */
    public void clear() {
        instance = null;
        focusListener = null;
        confirmListener = null;
        dialogRef = null;
    }

    public DislikeDialog getCurrentDialog() {
        // Null when nothing was shown or the dialog has been garbage-collected.
        if (dialogRef != null) {
            return dialogRef.get();
        }
        return null;
    }

}
