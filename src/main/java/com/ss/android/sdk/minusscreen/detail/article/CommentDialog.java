/*
 * Builds the bottom-docked comment input dialog on top of ThemedCommentDialog. A TextWatcher keeps
 * the publish button enabled only while the trimmed text is non-empty. The limit counter warns
 * once the text runs over maxLength, and submit enforces that limit. submit also requires the
 * interactive setting in AppData. When that setting is off, it shows a prompt whose positive
 * button turns the setting on and calls submit again. Theme colors are set once in onCreate and
 * again whenever applyThemeColors runs.
 */
package com.ss.android.sdk.minusscreen.detail.article;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.comment.ThemedCommentDialog;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.detail.ui.view.ImeFrameLayout;

public class CommentDialog extends ThemedCommentDialog
        implements ImeFrameLayout.ImeEventListener {
    private ImeFrameLayout imeLayout;
    private TextView publishButton;
    private Context activity2;
    private AppData settings = AppData.getInstance();

    /**
     * Toast text that submit shows when the trimmed input is longer than maxLength. It comes from
     * the AppData setting, or from a string resource when that setting is empty.
     */
    private String tooLongMessage;

    public CommentDialog(Activity context, boolean padMode) {
        super(context, padMode);
        activity2 = context;
        // This one maxLength drives both the rejection in submit and the negative counter in
        // updateLimitText.
        maxLength = settings.getArticleCommentMaxTextLength();
        tooLongMessage = settings.getArticleCommentTooLongTips();
        if (StringUtils.isEmpty(tooLongMessage)) {
            tooLongMessage = context.getString(ResourcesId.inst().getId("string", "jrtt_detail_comment_too_long"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent background, MATCH_PARENT width with WRAP_CONTENT height, and bottom
        // gravity dock the dialog as a full-width strip along the bottom edge.
        getWindow().setBackgroundDrawableResource(ResourcesId.inst().getId("drawable", "jrtt_transparent"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        // disable length limit
        lengthLimited = false;
        imeLayout = (ImeFrameLayout) findViewById(ResourcesId.inst().getId("id", "jrtt_ime_layout"));
        // Of the keyboard callbacks, only onBackKeyPressed acts, and it closes the dialog.
        imeLayout.setOnImeEventListener(this);
        publishButton = (TextView) findViewById(ResourcesId.inst().getId("id", "jrtt_publish_btn"));

        // themed
        boolean isNight = AppData.getInstance().isNightMode();
        ViewUtils.setBackgroundResource((View) publishButton,
                NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_btn_publish"), isNight));
        publishButton.setTextColor(
                getContext().getResources().getColorStateList(NightModeManager.resolveColor(
                ResourcesId.inst().getId("color", "jrtt_btn_publish_text"), isNight)));

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Re-checks the publish button after every edit.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePublishState();
            }
        });

        TableLayout platformLayout = (TableLayout) findViewById(ResourcesId.inst().getId("id", "jrtt_platform_layout"));
        platformLayout.setStretchAllColumns(false);
        // Initial check, so the button starts disabled for empty or whitespace-only text; for
        // example "   " trims to length 0.
        updatePublishState();
    }

    @Override
    public void refresh() {
        super.refresh();
        // The base refresh may change the text, so the button state is synced again afterwards.
        updatePublishState();
    }

    private void updatePublishState() {
        boolean enableWrite = editText.getText().toString().trim().length() > 0;
        publishButton.setEnabled(enableWrite);
    }

    @Override
    public void submit() {
        // Without the interactive setting, nothing is sent. The prompt's positive button enables
        // the setting and re-enters this method.
        if (!settings.isInteractiveEnabled()) {
            showLoginDialog();
            return;
        }
        // The trimmed length is compared, so leading and trailing spaces don't count. For example,
        // with maxLength 100 and 101 characters after trimming, a toast appears and super.submit
        // is skipped.
        if (editText.getText().toString().trim().length() > maxLength) {
            ViewUtils.showToast(
                    activity2,
                    tooLongMessage, Gravity.CENTER);
            return;
        }
        super.submit();
    }

    @Override
    public void onKeyboardShown() {
    }

    @Override
    public void onKeyboardHidden() {
    }

    /**
     * A back key from the IME layout closes the dialog only while it is still showing, so a
     * repeated event does nothing.
     */
    @Override
    public void onBackKeyPressed() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourcesId.inst().getId("layout", "jrtt_article_comment_dialog");
    }

    @Override
    public int getPlatformItemLayout() {
        return ResourcesId.inst().getId("layout", "jrtt_article_platform_item");
    }

    @Override
    protected void updateLimitText() {
        // Uses the untrimmed length, unlike submit. With maxLength 100 and 103 characters the
        // counter shows "-3"; at or under the limit it stays hidden.
        int len = maxLength - editText.getText().length();
        if (len < 0) {
            limitText.setVisibility(View.VISIBLE);
            limitText.setText(String.valueOf(len));
        } else {
            limitText.setVisibility(View.GONE);
        }
    }

    /**
     * Both buttons dismiss the prompt. Only the positive one changes state, and the dialog can
     * also be cancelled, which sends nothing.
     */
    private void showLoginDialog() {
        AlertDialog.Builder builder = settings.createDialogBuilder(activity2);
        builder.setTitle(ResourcesId.inst().getId("string", "jrtt_tip"));
        builder.setMessage(
                ResourcesId.inst().getId("string", "jrtt_hint_interactive_detail_comment"));
        DialogInterface.OnClickListener onUseMobileTypefaceListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setNegativeButton(ResourcesId.inst().getId("string", "jrtt_disable"),
                onUseMobileTypefaceListener);
        DialogInterface.OnClickListener onKnowMobileTypefaceListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The setting is saved before calling submit, so the retry passes the interactive
                // check instead of reopening this prompt.
                settings.setInteractiveEnabled(activity2, true);
                submit();
            }
        };
        builder.setPositiveButton(ResourcesId.inst().getId("string", "jrtt_enable"),
                onKnowMobileTypefaceListener);
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    protected void applyThemeColors() {
        // Base theme colors are applied first, then the publish button and edit text colors are
        // set over them using the inherited nightMode.
        super.applyThemeColors();
        final Resources res = getContext().getResources();
        ViewUtils.setBackgroundResource((View) publishButton,
                NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_btn_publish"), nightMode));
        publishButton.setTextColor(
                res.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_btn_publish_text"), nightMode)));
        // 评论框body部分
        editText.setHintTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_update_comment_dialog_hint_text"), nightMode)));
        editText.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_update_content_text"), nightMode)));
    }
}
