/*
 * Extends the base comment dialog so that its views follow a day or a night theme. onCreate lets
 * the base class build the dialog, looks up extra views by resource name at runtime and fetches
 * the ArticleSettings singleton. Each time the panel is shown, refreshTheme reads the night-mode
 * flag, and applyThemeColors picks the matching colors and drawables for the buttons, title bar,
 * background, input field and labels. The overlay is turned off for this dialog.
 */
package com.ss.android.sdk.article.base.app.comment;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.ArticleSettings;

public class ThemedCommentDialog extends CommentDialog {
    protected TextView bottomHintView;
    protected TextView leftButton;
    protected TextView rightButton;
    protected TextView repostLabel;
    protected View rootView;
    /**
     * Source of the night-mode flag; it is null until onCreate runs, so refreshTheme must not be
     * called before then.
     */
    protected ArticleSettings themeManager;
    protected View inputLayout;
    /**
     * Copied from themeManager on each refresh; it selects which resource set applyThemeColors
     * uses.
     */
    protected boolean nightMode = false;


    public ThemedCommentDialog(Activity activity, boolean isShare) {
        super(activity, isShare);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back and send buttons are themed only when they are TextViews; otherwise leftButton
        // and rightButton stay null and are skipped.
        if (this.backButton instanceof TextView) {
            leftButton = (TextView)this.backButton;
        }
        if (this.sendButton instanceof TextView) {
            this.rightButton = (TextView)this.sendButton;
        }
        // IDs are resolved by name through ResourcesId at runtime; findViewById returns null for
        // an id that is not in this dialog's layout.
        this.rootView = this.findViewById(ResourcesId.inst().getId("id", "jrtt_root_view"));
        this.inputLayout = this.findViewById(ResourcesId.inst().getId("id", "jrtt_input_layout"));
        this.bottomHintView = (TextView) this.findViewById(ResourcesId.inst().getId("id", "jrtt_comment_bottom_hint"));
        this.repostLabel = (TextView) this.findViewById(ResourcesId.inst().getId("id", "jrtt_repost_label"));
        this.themeManager = ArticleSettings.getInstance();
    }

    @Override
    protected void onShowPanel() {
        // The theme is applied again on every show, so a night-mode switch made while the dialog
        // was hidden takes effect the next time it opens.
        super.onShowPanel();
        this.refreshTheme();
    }

    @Override
    protected boolean shouldShowOverlay() {
        return false;
    }

    public void refreshTheme() {
        this.nightMode = this.themeManager.isNightMode();
        Logger.v("ThemedCommentDialog", "tryRefreshTheme");
        Logger.v("ThemedCommentDialog mNightMode", String.valueOf(this.nightMode));
        this.applyThemeColors();
    }

    /**
     * The first block picks button, title and title bar resources and applies them only to views
     * that were found. The second block styles the root, input layout, edit text, repost label,
     * bottom hint and limit text without null checks, so those views must exist when this runs.
     */
    protected void applyThemeColors() {
        ColorStateList btnTextColor = null;
        int titleBarRes = 0;
        int buttonRes = 0;
        int titleTextColorRes = 0;
        int bottomHintTextColor;
        int rootViewBackgroundColor;
        int inputBackgroundRes;
        int contentTextColor;
        int contentHintTextColor;
        int repostTextColor;
        Resources resources = getContext().getResources();
        // Night mode uses the same resource names with a "_night" suffix.
        if (this.nightMode) {
            btnTextColor = resources.getColorStateList(ResourcesId.inst().getId("color", "jrtt_btn_common_text_night"));
            titleBarRes = ResourcesId.inst().getId("drawable", "jrtt_bg_titlebar_night");
            buttonRes = ResourcesId.inst().getId("drawable", "jrtt_btn_common_night");
            titleTextColorRes = ResourcesId.inst().getId("color", "jrtt_title_text_color_night");
        } else {
            btnTextColor = resources.getColorStateList(ResourcesId.inst().getId("color", "jrtt_btn_common_text"));
            titleBarRes = ResourcesId.inst().getId("drawable", "jrtt_bg_titlebar");
            buttonRes = ResourcesId.inst().getId("drawable", "jrtt_btn_common");
            titleTextColorRes = ResourcesId.inst().getId("color", "jrtt_title_text_color");
        }
        //取消按钮
        if (this.leftButton != null) {
            ViewUtils.setBackgroundResource(this.leftButton, buttonRes);
            this.leftButton.setTextColor(btnTextColor);
        }
        // 发送按钮
        if (this.rightButton != null) {
            ViewUtils.setBackgroundResource(this.rightButton, buttonRes);
            this.rightButton.setTextColor(btnTextColor);
        }
        // 标题
        if (this.titleText != null) {
            this.titleText.setTextColor(resources.getColor(titleTextColorRes));
        }
        // title bar 背景
        if (this.titleBar != null) {
            this.titleBar.setBackgroundResource(titleBarRes);
        }
        ResourcesId.inst().getId("color","jrtt_comment_dlg_bottom_hint");
        if (this.nightMode) {
            bottomHintTextColor = resources.getColor(ResourcesId.inst().getId("color","jrtt_comment_dlg_bottom_hint_night"));
            rootViewBackgroundColor = resources.getColor(ResourcesId.inst().getId("color", "jrtt_comment_dlg_bg_night"));
            inputBackgroundRes =  ResourcesId.inst().getId("drawable", "jrtt_ss_textfield_bg_night");
            contentTextColor = resources.getColor(ResourcesId.inst().getId("color","jrtt_comment_dlg_text_night"));
            contentHintTextColor = resources.getColor(ResourcesId.inst().getId("color","jrtt_comment_dlg_text_hint_night"));
            repostTextColor = resources.getColor(ResourcesId.inst().getId("color","jrtt_comment_dlg_repost_label_night"));

            this.rootView.setBackgroundColor(rootViewBackgroundColor);
            ViewUtils.setBackgroundResource(this.inputLayout, inputBackgroundRes);
            this.editText.setTextColor(contentTextColor);
            this.editText.setHintTextColor(contentHintTextColor);
            this.repostLabel.setTextColor(repostTextColor);
        } else {
            bottomHintTextColor = resources.getColor(ResourcesId.inst().getId("color","jrtt_comment_dlg_bottom_hint"));
            rootViewBackgroundColor = resources.getColor(ResourcesId.inst().getId("color","jrtt_comment_dlg_bg"));
            inputBackgroundRes = ResourcesId.inst().getId("drawable","jrtt_ss_textfield_bg");
            contentTextColor = resources.getColor(ResourcesId.inst().getId("color","jrtt_comment_dlg_text"));
            contentHintTextColor = resources.getColor(ResourcesId.inst().getId("color","jrtt_comment_dlg_text_hint"));
            repostTextColor = resources.getColor(ResourcesId.inst().getId("color","jrtt_comment_dlg_repost_label"));

            this.rootView.setBackgroundColor(rootViewBackgroundColor);
            ViewUtils.setBackgroundResource(this.inputLayout, inputBackgroundRes);
            this.editText.setTextColor(contentTextColor);
            this.editText.setHintTextColor(contentHintTextColor);
            this.repostLabel.setTextColor(repostTextColor);
        }
        // The limit counter shares the bottom hint color in both modes.
        this.bottomHintView.setTextColor(bottomHintTextColor);
        this.limitText.setTextColor(bottomHintTextColor);
    }
}
