/*
 * A full-screen dialog for writing a comment or a share post on an item, with a length limit, a
 * remaining-character label, platform buttons and drafts. show() stores the item and repost ids
 * and fills the text from a matching draft; each time the dialog appears, onShowPanel focuses the
 * field and opens the keyboard. submit() checks the login, the content and the network, covers the
 * screen and starts a PostCommentThread with the inherited messageHandler. onSendSuccess and
 * showSendError remove the cover and report the outcome. Dismissing saves unsent text as a draft
 * tagged with a hash of the group id, and a submit clears that draft.
 */
package com.ss.android.sdk.article.base.app.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ss.android.common.util.FileHashUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.model.PlatformInfo;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.app.ArticleContextHost;
import com.ss.android.sdk.article.base.app.BaseSendDialog;
import com.ss.android.sdk.article.base.app.DialogEventListener;
import com.ss.android.sdk.article.base.app.WeakDialogListener;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.task.PostCommentThread;

import java.util.ArrayList;

public class CommentDialog extends BaseSendDialog {

    /**
     * Picks share over comment for the title, the action sent with the post, the success toast and
     * the events logged.
     */
    final boolean isShare;

    CommentSuccessListener successListener;

    View coverView;
    protected TextView limitText;
    protected EditText editText;
    protected View backButton;
    protected TextView titleText;
    protected View sendButton;
    protected View titleBar;

    /**
     * 400 caps the text in afterTextChanged and setText, and is the base of the remaining-count
     * label.
     */
    protected int maxLength = 400;
    /**
     * When true, the text watcher trims any overflow; when false, a LengthFilter on the field caps
     * input instead.
     */
    protected boolean lengthLimited = true;

    View repostLayout;
    protected View nightOverlay;

    SpipeItem spipeItem;

    InputMethodManager inputMethodManager;

    String draftText = null;

    CommentPostListener postListener;

    /**
     * Positive when reposting: it picks the repost title, keys mode-2 drafts and is sent with the
     * post.
     */
    long repostGroupId = 0;
    long repostItemId = 0;

    /**
     * One-shot flag: onShowPanel puts the cursor at 0 instead of the end, then clears it.
     */
    boolean selectAll = false;
    boolean popupShowing;
    int showType;

    /**
     * Text from show() that arrives before onCreate has found editText; onCreate applies it and
     * then clears it.
     */
    String pendingText = null;

    private ArticleSettings draftStore;

    /**
     * saveDraft sets this back to 0 after it stores a draft, so later shows read no draft until
     * setCommentMode is called again.
     */
    private int commentMode = 0;

    ArticleContextHost toastHost;

    /**
     * Showing opens the input panel and dismissing saves the draft; cancel does nothing here.
     */
    private DialogEventListener dialogListener = new DialogEventListener() {

        @Override
        public void onCancel(DialogInterface dialog) {

        }

        @Override
        public void onShow(DialogInterface dialog) {
            onShowPanel();

        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            saveDraft();
        }

    };

    /**
     * Stores the draft as hash(id) + "---" + text so that applyDraft only restores it for the same
     * id; for example, text hello on group 42 is saved as hash("42")---hello. Nothing is saved in
     * mode 0 or for empty text, and mode 1 also needs spipeItem. Each mode has a single slot, so a
     * new draft replaces the old one.
     */
    protected void saveDraft() {
        if (commentMode == 0)
            return;

        String text = editText != null ? editText.getText().toString() : null;
        if (StringUtils.isEmpty(text))
            return;

        switch (commentMode) {
            case 1: {
                if (spipeItem == null)
                    break;
                String prefix = FileHashUtils.hashString(String.valueOf(spipeItem.mGroupId));
                draftStore.setCommentDraft(prefix + "---" + text);
            }
                break;
            case 2: {
                String prefix = FileHashUtils.hashString(String.valueOf(repostGroupId));
                draftStore.setRepostDraft(prefix + "---" + text);
            }
                break;
            default:
                break;
        }

        // Reached after any save attempt with non-empty text, even when mode 1 had no item, so
        // later dismissals save nothing until the mode is set again.
        commentMode = 0;
    }

    public CommentDialog(Activity activity) {
        this(activity, false);
    }

    public CommentDialog(Activity activity, boolean isShare) {
        // The dialog style is looked up by resource name at run time.
        super(activity, ResourcesId.inst().getId("style", "jrtt_ss_comment_panel"));

        this.isShare = isShare;

        draftStore = ArticleSettings.getInstance();

        // Success and failure toasts go through this host when the Activity provides one;
        // otherwise ViewUtils shows them.
        if (activity instanceof ArticleContextHost) {
            toastHost = (ArticleContextHost) activity;
        }

        // One wrapper serves as both the show and the dismiss listener.
        WeakDialogListener listener = new WeakDialogListener(dialogListener);
        setOnShowListener(listener);
        setOnDismissListener(listener);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesId.inst().getId("layout", "jrtt_ss_comment_dialog");
    }

    public int getPlatformItemLayout() {
        return ResourcesId.inst().getId("layout", "jrtt_ss_platform_item");
    }

    @Override
    protected void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // 获取InputMethodManager，操作键盘时需要使用它。
        inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills the window and asks for the soft keyboard to stay visible while the dialog is up.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        nightOverlay = findViewById(ResourcesId.inst().getId("id", "jrtt_night_mode_overlay"));

        coverView = findViewById(ResourcesId.inst().getId("id", "jrtt_ss_header_cover"));

        editText = (EditText) findViewById(ResourcesId.inst().getId("id", "jrtt_ss_share_text"));

        limitText = (TextView) findViewById(ResourcesId.inst().getId("id", "jrtt_ss_limit_text"));

        titleBar = findViewById(ResourcesId.inst().getId("id", "jrtt_title_bar"));

        sendButton = findViewById(ResourcesId.inst().getId("id", "jrtt_ss_share_btn"));

        // The back button is found inside the title bar, not across the whole dialog.
        backButton = titleBar.findViewById(ResourcesId.inst().getId("id", "jrtt_back"));

        titleText = (TextView) findViewById(ResourcesId.inst().getId("id", "jrtt_title"));

        repostLayout = findViewById(ResourcesId.inst().getId("id", "jrtt_repost_layout"));

        if (isShare) {
            titleText.setText(ResourcesId.inst().getId("string", "jrtt_ss_title_share_dialog"));
        } else {
            titleText.setText(ResourcesId.inst().getId("string", "jrtt_ss_title_comment_dialog"));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelComment();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // With limiting off, the field itself is capped by a LengthFilter; with it on, the watcher
        // below trims instead.
        if (!lengthLimited)
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete fires afterTextChanged again, and that second call, now at maxLength,
                // updates the label; for example, pasting up to 405 characters deletes 5 and the
                // next pass shows 0 left.
                if (lengthLimited) {
                    int length = s.length();
                    if (length > maxLength) {
                        s.delete(maxLength, length);
                    } else {
                        updateLimitText();
                    }
                } else
                    updateLimitText();
            }
        });
        // If reading the hint fails, the hint from the layout stays.
        try {
            String hint = ArticleSettings.getInstance().getCommentHint();
            if (!StringUtils.isEmpty(hint)) {
                editText.setHint(hint);
            }
        } catch (Exception e) {

        }
        // Runs before any item is set, so Send starts disabled.
        updateSubmitState();


        // Consumes every touch on the cover, so while it is visible during a post the views under
        // it get no input.
        coverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        initPlatformViews();

        // Applies text that show() stored before the views existed.
        setText(pendingText);
        pendingText = null;
    }

    protected boolean shouldShowOverlay() {
        return true;
    }

    /**
     * Runs each time the dialog is shown. It matches the night overlay to the setting, focuses the
     * field, opens the keyboard, and for a comment dialog picks the repost or plain title from
     * repostGroupId.
     */
    protected void onShowPanel() {
        ArticleSettings settings = ArticleSettings.getInstance();
        int visibility = settings.isNightMode() ? View.VISIBLE : View.GONE;

        if (shouldShowOverlay() && nightOverlay != null)
            nightOverlay.setVisibility(visibility);

        if (editText != null) {
            editText.requestFocus();

            // The cursor goes to the end of any existing text, or to 0 when selectAll was set.
            int pos = StringUtils.isEmpty(editText.getText().toString()) ? 0 : editText.getText().length();
            editText.setSelection(selectAll ? 0 : pos);

            // 弹出键盘。
            inputMethodManager.showSoftInput(editText, 0);
        }

        if (!isShare && titleText != null) {
            if (repostGroupId > 0) {
                titleText.setText(ResourcesId.inst().getId("string", "jrtt_ss_title_comment_dialog_repost"));
            } else {
                titleText.setText(ResourcesId.inst().getId("string", "jrtt_ss_title_comment_dialog"));
            }
        }

        selectAll = false;
    }

    /** The page's own pop-up is on screen (DetailActionHelper). */
    public void setPopupShowing(boolean showing) {
        popupShowing = showing;
    }

    /** 1 when the user opened the dialog, 2 when the page did. */
    public void setShowType(int type) {
        showType = type;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    /**
     * The cancel event is logged even while the cover is up, but then the dialog stays open so
     * that a post in flight is not left behind.
     */
    void cancelComment() {
        long group_id = 0L;
        if (null != spipeItem)
            group_id = spipeItem.mGroupId;
        EventLogger.onEvent(activity, "comment", "write_cancel", group_id, 0);

        if (coverView.getVisibility() == View.VISIBLE) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        dismiss();

    }

    @Override
    public void onBackPressed() {
        // Logs the same cancel event as the back button, with group id 0 when no item is set.
        super.onBackPressed();
        long group_id = 0L;
        if (null != spipeItem)
            group_id = spipeItem.mGroupId;
        EventLogger.onEvent(activity, "comment", "write_cancel", group_id, 0);
    }

    /**
     * Uses repost item id 0 for a plain comment.
     */
    public void show(SpipeItem item, String extra_text, long repost_group_id) {
        show(item, 0, extra_text, repost_group_id);
    }

    public void show(SpipeItem item, long repost_item_id, String extra_text, long repost_group_id) {
        this.showInternal("comment", item, repost_item_id, extra_text, repost_group_id);
    }

    /**
     * The ids are stored before applyDraft runs because mode 2 reads repostGroupId. If the views
     * do not exist yet, the text waits in pendingText. show() is skipped when the context is an
     * Activity that is finishing.
     */
    private void showInternal(String action, SpipeItem item, long repost_item_id, String extra_text, long repost_group_id) {
        this.repostGroupId = repost_group_id;
        this.repostItemId = repost_item_id;
        this.spipeItem = item;

        pendingText = null;
        if (editText != null) {
            setText(applyDraft(extra_text, item));
        } else {
            pendingText = applyDraft(extra_text, item);
        }

        Context context = getContext();
        if (context instanceof Activity) {
            if (!(((Activity) context).isFinishing()))
                show();
        } else
            show();
    }

    /**
     * Returns the saved draft in place of text only when its prefix matches the hash of the
     * current id; otherwise text comes back unchanged. For example, in mode 1 on group 42, a draft
     * saved for group 7 has another prefix and is ignored.
     */
    private String applyDraft(String text, SpipeItem item) {
        String result = text;
        switch (commentMode) {
            case 1: {
                if (item == null)
                    break;

                long group_id = item.mGroupId;
                String value = draftStore.getCommentDraft();
                String prefix = FileHashUtils.hashString(String.valueOf(group_id));
                if (!StringUtils.isEmpty(value) && value.startsWith(prefix + "---")) {
                    //有草稿才改instance的text
                    result = value.substring((prefix + "---").length());
                }
            }
                break;
            case 2: {
                //和item已经没关系了
                String value = draftStore.getRepostDraft();
                String prefix = FileHashUtils.hashString(String.valueOf(repostGroupId));
                if (!StringUtils.isEmpty(value) && value.startsWith(prefix + "---")) {
                    result = value.substring((prefix + "---").length());
                }
            }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 0 keeps no draft, 1 keeps a draft per group id, 2 keeps a draft per repost group id.
     */
    public void setCommentMode(int mode) {
        commentMode = mode;
    }

    /**
     * 初始化平台按钮
     */
    void initPlatformViews() {
        // When the layout has a repost section, that section is hidden and no platform buttons are
        // built.
        if (repostLayout != null) {
            repostLayout.setVisibility(View.GONE);
            return;
        }

        TableLayout container = (TableLayout) findViewById(ResourcesId.inst().getId("id", "jrtt_platform_layout"));
        container.setStretchAllColumns(true);
        int count = 0;
        TableRow row = new TableRow(getContext());
        // Five buttons per row: a full row is added when count reaches 5, 10 and so on. For
        // example, 7 platforms give rows of 5 and 2, and the last row is added after the loop.
        for (PlatformInfo info : items) {
            if (count % 5 == 0 && count > 0) {
                container.addView(row, new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                row = new TableRow(getContext());
            }

            row.addView(accountHelper.createPlatformView(count++, info, row));
        }

        if (row.getChildCount() > 0)
            container.addView(row, new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void refresh() {
        updateSubmitState();
    }

    public void setSuccessListener(CommentSuccessListener successListener) {
        this.successListener = successListener;
    }

    /**
     * null becomes empty, longer text is cut to maxLength, and the label and Send state are
     * refreshed.
     */
    private void setText(String text) {
        String result = text;
        if (result == null) {
            result = "";
        }
        if (result.length() > maxLength) {
            result = result.substring(0, maxLength);
        }
        editText.setText(result);
        updateLimitText();
    }

    protected void updateLimitText() {
        // Clamped at 0 because text set with a LengthFilter or before trimming can briefly exceed
        // maxLength.
        int left = maxLength - editText.getText().length();
        if (left < 0)
            left = 0;

        limitText.setText(String.valueOf(left));
        updateSubmitState();
    }

    /**
     * Send is enabled only when an item is set and either some platform is enabled and visible or
     * the text has non-blank content.
     */
    void updateSubmitState() {
        if (spipeItem == null) {
            sendButton.setEnabled(false);
            return;
        }
        boolean enabled = false;
        for (PlatformInfo info : items) {
            if (info.enabled && info.visible) {
                enabled = true;
                break;
            }
        }

        if (enabled || editText.getText().toString().trim().length() > 0)
            enabled = true;

        sendButton.setEnabled(enabled);
    }


    /**
     * Restores cancel, removes the cover and clears the text before dismissing, so saveDraft finds
     * nothing to store; share posts also show a success toast.
     */
    @Override
    protected void onSendSuccess(Message msg) {
        //success
        setCancelable(true);

        coverView.setVisibility(View.GONE);

        editText.setText("");
        updateSubmitState();

        if (isShowing())
            dismiss();

        if (isShare) {
            if (toastHost != null) {
                toastHost.showToast(ResourcesId.inst().getId("drawable", "jrtt_ic_toast_post_ok"),
                        ResourcesId.inst().getId("string", "jrtt_ss_post_ok"));
            } else {
                ViewUtils.showToast(activity, ResourcesId.inst().getId("string", "jrtt_ss_post_ok"), Gravity.CENTER);
            }
        }


        if (msg.obj == null) {
            return;
        }

        CommentItem comment = null;

        if (msg.obj instanceof CommentItem) {
            comment = (CommentItem) (msg.obj);
        }

        // With arg1 108, user info is fetched again and the comment's expired platforms are shown.
        if (msg.arg1 == 108 && accountManager != null) {
            accountManager.fetchUserInfo(activity);

            if (comment != null && accountManager != null) {
                accountManager.showExpiredPlatformDialog(comment.expiredPlatform, activity);
            }
        }

        // A listener exception is swallowed so that the cleanup already done stands.
        try {
            if (successListener != null && comment != null) {
                successListener.addNewComment(comment);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void showSendError(int error_code) {

        if (error_code == 105) {
            resetItems();
            if (accountManager != null) {
                accountManager.handleLogoutSuccess();
            }
        } else if (error_code == 108) {
            resetItems();
            if (accountManager != null) {
                accountManager.fetchUserInfo(activity);
            }
        }

        //fail

        setCancelable(true);


        coverView.setVisibility(View.GONE);


        updateSubmitState();

        if (toastHost != null) {
            toastHost.showToast(ResourcesId.inst().getId("drawable", "jrtt_ic_toast_post_fail"),
                    ResourcesId.inst().getId("string", "jrtt_ss_post_fail"));
        } else {
            ViewUtils.showToast(activity, ResourcesId.inst().getId("string", "jrtt_ss_post_fail"), Gravity.CENTER);
        }
    }

    @Override
    protected void onExtraMessage(Message msg) {
        // Message 1010 with arg1 108 carries the expired platform names as a String.
        if (msg.what == 1010) {
            if (msg.arg1 == 108 && msg.obj != null && msg.obj instanceof String) {
                if (accountManager != null) {
                    accountManager.showExpiredPlatformDialog((String) msg.obj, activity);
                }
            }
        }
    }

    /**
     * The checks run in order: an item, a login, some content or platform, then a network; each
     * failure stops before anything is posted.
     */
    public void submit() {
        if (spipeItem == null) {
            dismiss();
            return;
        }

        if (!accountManager.isLoggedIn()) {
            ViewUtils.showToast(activity, ResourcesId.inst().getId("string", "jrtt_ss_error_not_login"),
                    Gravity.CENTER);
            return;
        }

        String text = editText.getText().toString();

        if (text != null)
            text = text.trim();

        boolean emptyText = (text == null || text.length() == 0);

        // Only enabled, visible platforms are collected, by name.
        ArrayList<String> platforms = new ArrayList<String>();
        if (accountManager.isLoggedIn()) {
            for (PlatformInfo info : items) {
                if (info.enabled && info.visible) {
                    platforms.add(info.name);
                }
            }
        }

        boolean emptyPlatform = platforms.isEmpty();

        // With both flags true, the only case rejected is no text together with no platform.
        boolean allowEmptyText = true;
        boolean allowEmptyPlatform = true;

        if (emptyPlatform && emptyText) {
            ViewUtils.showToast(activity,
                    ResourcesId.inst().getId("string", "jrtt_ss_error_no_content_or_platform"),
                    Gravity.CENTER);
            return;
        }

        if (!allowEmptyText && emptyText) {
            editText.setText("");
            ViewUtils.showToast(activity,
                    ResourcesId.inst().getId("string", "jrtt_ss_error_empty_content"),
                    Gravity.CENTER);
            return;
        }

        if (!allowEmptyPlatform && emptyPlatform) {
            accountHelper.onNoPlatformSelected();
            ViewUtils.showToast(activity, ResourcesId.inst().getId("string", "jrtt_ss_error_no_platform"),
                    Gravity.CENTER);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ViewUtils.showToast(activity, ResourcesId.inst().getId("string", "jrtt_ss_comment_error_no_network"),
                    Gravity.CENTER);
            return;
        }

        // The keyboard is hidden, the cover is shown and cancel is turned off, so back cannot
        // dismiss the dialog while the post runs.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        //cover the contents to avoid clicking other views while posting
        coverView.setVisibility(View.VISIBLE);

        setCancelable(false);

        String action = isShare ? "share" : "comment";

        // The thread gets the trimmed text, the chosen platform names, the item and both repost
        // ids.
        new PostCommentThread(activity, messageHandler, platforms,
                text, spipeItem, repostItemId, action,
                this.isShare, 0, repostGroupId).start();

        if (isShare) {
            EventLogger.onEventSimple(activity, "xiangping", "write_confirm");
            String play_source = "";
            // Logs one comment_share event per platform. A name not in this list reuses the
            // previous label, or an empty one; for example, qq_weibo followed by an unknown name
            // logs share_tweibo twice.
            for (String platform : platforms) {
                if (platform != null) {
                    if ("sina_weibo".equals(platform)) {
                        play_source = "share_sina_weibo";
                    } else if ("qq_weibo".equals(platform)) {
                        play_source = "share_tweibo";
                    } else if ("renren_sns".equals(platform)) {
                        play_source = "share_renren_sns";
                    } else if ("kaixin_sns".equals(platform)) {
                        play_source = "share_kaixin";
                    }
                    EventLogger.onEvent(activity, "comment_share", play_source, spipeItem.mGroupId, 0);
                }
            }

        } else {
            EventLogger.onEventSimple(activity, "xiangping", "write_confirm");
        }

        if (null != postListener) {
            postListener.onPost(action, platforms, spipeItem.mGroupId, repostGroupId);
        }

        // The draft is cleared as soon as the post starts, before the result is known.
        clearDraft();
    }

    /**
     * Clears only the slot for the current mode; mode 0 leaves both slots alone.
     */
    private void clearDraft() {
        if (draftStore == null)
            return;

        switch (commentMode) {
            case 1:
                draftStore.setCommentDraft(null);
                break;
            case 2:
                draftStore.setRepostDraft(null);
                break;
            default:
                break;
        }
    }

    /**
     * onSendSuccess calls this when the reply carries a CommentItem.
     */
    public interface CommentSuccessListener {
        public void addNewComment(CommentItem comment);
    }

    public interface CommentPostListener {

        /**
         * @param action      评论类型（comment/share）
         * @param targetPlats 转发目标平台
         * @param dstGID      目标的group ID。
         * @param srcGID      如果是转发评论，此值为转发目标的 src group ID；否则为0
         */
        void onPost(String action, ArrayList<String> targetPlats, long dstGID, long srcGID);
    }
}
