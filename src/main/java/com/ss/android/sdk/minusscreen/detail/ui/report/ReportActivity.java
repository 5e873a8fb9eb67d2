/*
 * Lets the user report an item or a user by picking one reason option, typing text when the
 * option's level is 0, and submitting on a background thread. Intent extras choose the report type
 * (0 and 2 report a group item, 1 reports a user) and carry the ids; init closes the activity when
 * the id that type needs is missing. buildOptions fills the options from AppData, or from array
 * resources when that list is empty. The option listener and text watcher keep selectedType and
 * the commit button's enabled state in step. The report thread replies through the WeakHandler,
 * and handleMsg shows a result tip, dismisses the progress dialog and finishes.
 */
package com.ss.android.sdk.minusscreen.detail.ui.report;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.android.common.util.CallbackList;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.article.base.account.model.ArticleItem;
import com.ss.android.sdk.article.base.activity.BaseThemeActivity;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.ToastPopup;
import com.ss.android.sdk.article.base.task.ReportContentThread;
import com.ss.android.sdk.article.base.task.ReportUserThread;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.model.cell.CellLabel;
import com.ss.android.sdk.minusscreen.detail.DetailSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseThemeActivity implements WeakHandler.HandlerCallback {

    private EditText contentEdit;
    private InputMethodManager inputMethodManager;
    /**
     * 0, 1 or 2 from the intent; it chooses the title, the option list, the id check and the
     * report thread.
     */
    private int reportType;
    private long userId;
    private long groupId;
    private long itemId;
    private int aggrType;
    /**
     * Set only for type 0, from AppData.getReportItemId, and passed to the content report thread.
     */
    private String reportCategory;
    private ScrollView scrollView;
    private WeakHandler handler = new WeakHandler(this);
    private AppData appSettings;
    /**
     * Every inflated option view, so selecting one can deselect the rest.
     */
    private CallbackList<View> optionViews = new CallbackList<>();
    /**
     * Level of the chosen option, or -1 for none; level 0 is the option that needs typed content.
     */
    private int selectedType = -1;
    private ToastPopup tipPopup;
    /**
     * Held weakly; handleMsg dismisses the dialog only if it is still referenced and showing.
     */
    private WeakReference<ProgressDialog> progressDialogRef;
    /**
     * Blocks a second submission until handleMsg receives the reply.
     */
    private boolean submitting = false;
    /**
     * Last theme applied; it starts false, so applyTheme changes nothing while day mode is active.
     */
    private boolean nightMode;

    @Override
    protected boolean shouldCloseWhenPressHome() {
        return DetailSdk.isLephone();
    }

    /**
     * Any Throwable from super.onCreate is caught. The IllegalStateException "SdkAppData not init"
     * triggers DetailSdk.reinit; any other failure closes the activity only when restoring saved
     * state, and is otherwise ignored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Throwable throwable) {
            if (throwable instanceof IllegalStateException && "SdkAppData not init".equals(throwable.getMessage())) {
                DetailSdk.reinit(this);
            } else if (savedInstanceState != null) {
                finish();
            }
        }
    }

    @Override
    protected int getLayout() {
        return ResourcesId.inst().getId("layout", "jrtt_report_activity");
    }

    @Override
    protected void init() {
        super.init();

        appSettings = AppData.getInstance();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        contentEdit = (EditText) findViewById(ResourcesId.inst().getId("id", "jrtt_content"));
        scrollView = (ScrollView) findViewById(ResourcesId.inst().getId("id", "jrtt_scroll_view"));
        mTitleView.setText(ResourcesId.inst().getId("string", "jrtt_title_report"));
        mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(ResourcesId.inst().getId("string", "jrtt_label_commit"));
        mRightBtn.setOnClickListener(commitListener);

        // Commit stays disabled until an option is chosen.
        mRightBtn.setEnabled(false);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        reportType = intent.getIntExtra("report_type", 0);
        userId = intent.getLongExtra("user_id", 0L);
        groupId = intent.getLongExtra("group_id", 0L);
        itemId = intent.getLongExtra("item_id", 0L);
        aggrType = intent.getIntExtra("aggr_type", 0);

        if (reportType == 0) {
            reportCategory = appSettings.getReportItemId();
        }

        if (reportType == 1) {
            mTitleView.setText(ResourcesId.inst().getId("string", "jrtt_title_report_user"));
        } else if (reportType == 2) {
            mTitleView.setText(ResourcesId.inst().getId("string", "jrtt_title_report"));
        }

        appSettings.setCurrentItemId(null);

        // Exits when the id needed by the type is missing; for example, type 1 with user_id 0
        // finishes. Types other than 0, 1 and 2 pass this check.
        if ((reportType == 0 && groupId <= 0) || (reportType == 1 && userId <= 0) || (reportType == 2 && groupId <= 0)) {
            finish();
            return;
        }

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Only for option 0 does the text decide whether commit is enabled; other options
            // leave it enabled.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (selectedType == 0) {
                    if (StringUtils.isEmpty(contentEdit.getText().toString())) {
                        mRightBtn.setEnabled(false);
                    } else {
                        mRightBtn.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Clicking the field scrolls to the bottom, as also happens when option 0 is chosen.
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();

            }
        });

        applyTheme();

        buildOptions();
    }

    /**
     * Returns early when the mode has not changed; in night mode it swaps the edit field's
     * background, text and hint colors through NightModeManager.resolveColor.
     */
    private void applyTheme() {
        boolean nightMode = appSettings.isNightMode();
        if (nightMode == this.nightMode) {
            return;
        }
        this.nightMode = nightMode;
        contentEdit.setBackgroundResource(NightModeManager.resolveColor(
                ResourcesId.inst().getId("drawable", "jrtt_report_edit_bg"), this.nightMode));
        contentEdit.setTextColor(getResources().getColor(
                NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_report_edit_text_color"),
                        this.nightMode)));
        contentEdit.setHintTextColor(getResources().getColor(
                NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_report_edit_hint_color"),
                        this.nightMode)));
    }

    @Override
    protected void onDestroy() {
        // Cancels a tip still on screen before the activity goes away.
        if (tipPopup != null) {
            tipPopup.cancel();
            tipPopup = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path, including the early exits in init and the one after a reply, uses
        // this slide-out animation.
        overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
                ResourcesId.inst().getId("anim", "jrtt_slide_out_right"));
    }

    @Override
    protected int getDayBackgroundRes() {
        return ResourcesId.inst().getId("color", "jrtt_report_activity_bg");
    }

    @Override
    protected int getNightBackgroundRes() {
        return ResourcesId.inst().getId("color", "jrtt_report_activity_bg_night");
    }

    /**
     * Tapping the selected option clears the selection. Tapping another deselects all, selects it
     * and reads its level from the tag: level 0 shows the text field and enables commit only if
     * text is present, while for example level 3 hides the field and enables commit. A tag that is
     * not a non-negative Integer leaves the view selected but selectedType unchanged.
     */
    private final View.OnClickListener optionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            if (v.isSelected()) { // 取消已选择的
                clearSelection();

            } else { // 选择新的
                for (View optionView : optionViews) {
                    optionView.setSelected(false);
                }
                // The loop above has just deselected v, so this always selects it.
                v.setSelected(!v.isSelected());

                final Object tagObj = v.getTag();
                int type = -1;
                if (tagObj instanceof Integer) {
                    type = ((Integer) tagObj).intValue();
                }

                if (type >= 0) {
                    selectedType = type;

                    if (selectedType == 0) { // 其它举报：显示输入框
                        contentEdit.setVisibility(View.VISIBLE);
                        if (StringUtils.isEmpty(contentEdit.getText().toString())) {
                            mRightBtn.setEnabled(false);
                        } else {
                            mRightBtn.setEnabled(true);
                        }
                        contentEdit.requestFocus();
                        inputMethodManager.showSoftInput(contentEdit, 0);

                        scrollToBottom();
                    } else {
                        contentEdit.setVisibility(View.GONE);
                        mRightBtn.setEnabled(true);
                        contentEdit.clearFocus();
                        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                    }
                }
            }

        }
    };

    /**
     * Returns to the no-choice state: nothing selected, field hidden, commit disabled and keyboard
     * closed.
     */
    private void clearSelection() {
        for (View optionView : optionViews) {
            optionView.setSelected(false);
        }
        selectedType = -1;
        contentEdit.setVisibility(View.GONE);
        mRightBtn.setEnabled(false);
        contentEdit.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        Log.d("ReportActivity", "report activity call super resume");
        super.onResume();
    }

    private void scrollToBottom() {
        // Runs the scroll 100 ms later instead of at once, so a view just made visible has been
        // laid out first.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }

    // 构建举报选项
    private void buildOptions() {
        // Night mode picks a different item layout; this is read once, when the options are built.
        LinearLayout container = (LinearLayout) findViewById(ResourcesId.inst().getId("id", "jrtt_report_options"));
        int layoutId = appSettings.isNightMode() ? ResourcesId.inst().getId("layout", "jrtt_report_item_night")
                : ResourcesId.inst().getId("layout", "jrtt_report_item");
        // Each report type has its own option list in AppData; any other type leaves models null
        // and falls through to the resource arrays.
        List<CellLabel> models = null;
        switch (reportType) {
            case 0:
                models = appSettings.getReportOptions();
                break;
            case 1:
                models = appSettings.getReportUserOptions();
                break;
            case 2:
                models = appSettings.getEssayReportOptions();
                break;
        }
        if (models == null) {
            models = new ArrayList<>();
        }
        // Names and values pair by index, so the values array must be at least as long as the
        // names array. Type 0 and any unknown type use the default arrays.
        if (models.isEmpty()) {
            int namesId = ResourcesId.inst().getId("array", "jrtt_report_names");
            int valuesId = ResourcesId.inst().getId("array", "jrtt_report_values");
            if (reportType == 1) {
                namesId = ResourcesId.inst().getId("array", "jrtt_report_user_names");
                valuesId = ResourcesId.inst().getId("array", "jrtt_report_user_values");
            } else if (reportType == 2) {
                namesId = ResourcesId.inst().getId("array", "jrtt_report_essay_names");
                valuesId = ResourcesId.inst().getId("array", "jrtt_report_essay_values");
            }
            String[] names = getResources().getStringArray(namesId);
            int[] values = getResources().getIntArray(valuesId);
            for (int i = 0, N = names.length; i < N; ++i) {
                CellLabel model = new CellLabel();
                model.text = names[i];
                model.level = values[i];
                models.add(model);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (CellLabel model : models) {
            final View reportView = inflater.inflate(layoutId, null, false);
            final TextView textView = (TextView) reportView.findViewById(
                    ResourcesId.inst().getId("id", "jrtt_option_text"));
            optionViews.add(reportView);
            textView.setText(model.text);
            // The level is stored as a boxed Integer, which optionListener reads back as
            // selectedType.
            reportView.setTag(model.level);
            reportView.setOnClickListener(optionListener);
            container.addView(reportView);
        }
    }

    /**
     * The title bar's right button submits the report.
     */
    private final View.OnClickListener commitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitReport();
        }
    };

    // 开始提交举报请求
    private void submitReport() {
        // A tap while a request is running is ignored.
        if (submitting) {
            return;
        }
        if (selectedType < 0) {
            ViewUtils.showToast(this, ResourcesId.inst().getId("string", "jrtt_toast_report_no_type"));
            return;
        }
        // Content is sent only for option 0 and stays null for every other option.
        String content = null;
        if (selectedType == 0) {
            content = contentEdit.getText().toString();
            if (StringUtils.isEmpty(content)) {
                ViewUtils.showToast(this, ResourcesId.inst().getId("string", "jrtt_toast_report_no_content"));
                return;
            }
        }
        // Set before the dialog and thread start, so the guard above holds until the reply
        // arrives.
        submitting = true;
        ProgressDialog dialog = AppUtil.createProgressDialog(this, appSettings.isNightMode());
        dialog.setMessage(getString(ResourcesId.inst().getId("string", "jrtt_info_is_committing_report")));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        progressDialogRef = new WeakReference<>(dialog);

        // Types 0 and 2 report an ArticleItem built from the group, item and aggr ids plus
        // reportCategory, which is null for type 2; type 1 reports userId.
        switch (reportType) {
            case 0:
            case 2:
                ReportContentThread contentThread = new ReportContentThread(this, handler, selectedType, content,
                        new ArticleItem(groupId, itemId, aggrType), reportCategory);
                contentThread.start();
                break;
            case 1:
                ReportUserThread userThread = new ReportUserThread(this, handler, selectedType, content, userId);
                userThread.start();
                break;
        }
    }

    /**
     * Ignored once the view is no longer valid. Any other message resets submitting, shows a
     * success or failure tip for codes 1034 and 1035, dismisses the progress dialog and finishes;
     * other codes finish without a tip.
     */
    @Override
    public void handleMsg(Message msg) {
        if (!isViewValid()) {
            return;
        }
        submitting = false;
        boolean isNightMode = appSettings.isNightMode();
        switch (msg.what) {
            case 1034:
                showTip(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_toast_post_ok"), isNightMode),
                        ResourcesId.inst().getId("string", "jrtt_toast_report_ok"));
                break;
            case 1035:
                showTip(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_toast_post_fail"), isNightMode),
                        ResourcesId.inst().getId("string", "jrtt_toast_report_fail"));
                break;
        }

        if (progressDialogRef != null) {
            final ProgressDialog dialog = progressDialogRef.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        finish();
    }

    private void showTip(int iconId, int labelId) {
        // The popup is created once and reused, anchored to the edit field, and is cancelled in
        // onDestroy.
        if (tipPopup == null) {
            tipPopup = new ToastPopup(this);
        }
        tipPopup.showViewIcon(contentEdit, iconId, labelId);
    }
}
