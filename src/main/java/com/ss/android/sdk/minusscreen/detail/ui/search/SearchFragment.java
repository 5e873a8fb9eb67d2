/*
 * Builds a search bar with a suggestion drop-down. onCreateView finds the views, and
 * onActivityCreated then reads keyword and context from the arguments and wires the adapter, text
 * watcher, editor action and button listeners, so it depends on onCreateView having run. A
 * keyboard action, a search button or a suggestion tap all lead to submitSearch, which hides the
 * keyboard and records the word in ArticleStatsStore under getSearchType(). logEvent picks each
 * event's category from the from argument, and refreshTheme reapplies day or night resources only
 * when the AppData setting changes. buildUrl turns lastKeyword into a search page URL.
 */
package com.ss.android.sdk.minusscreen.detail.ui.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.app.BrowserFragment;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.app.ui.BaseFragment;
import com.ss.android.sdk.minusscreen.common.browser.WebBrowserFragment;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.common.ui.view.HistoryAutoCompleteTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFragment extends BaseFragment implements SuggestionAdapter.OnSuggestionListener {
    /**
     * Only read in goBack, when the host is not a SearchActivity. It stays false unless a subclass
     * sets it.
     */
    protected boolean slideOutLeft = false;
    protected InputMethodManager inputMethodManager;
    protected HistoryAutoCompleteTextView searchInput;
    protected SuggestionAdapter suggestionAdapter;
    protected ImageView searchButton;
    protected TextView rightSearchButton;
    protected ImageView clearInputButton;
    protected ImageView backButton;
    protected View inputLayout;
    protected View backgroundLayout;
    /**
     * Makes onResume log enter once. onActivityCreated resets it to true.
     */
    protected boolean firstResume = true;
    protected String keyword = null;
    protected String from = null;
    /**
     * Only restoreKeyword sets it. buildUrl returns null while it is null or empty.
     */
    protected String lastKeyword;
    protected long groupId;
    protected long itemId;
    protected int aggrType;
    /**
     * Chooses between the new and old input background in applyTheme. SearchActivity's Bundle has
     * no new_arch, so it stays false there.
     */
    protected boolean newArch = false;
    private Context context;
    /**
     * Last mode applied by refreshTheme. It starts false, so on the first resume applyTheme runs
     * only if the setting is night, and day mode keeps the layout's own resources.
     */
    protected boolean nightMode = false;
    private AppData appSettings;
    /**
     * Mirrors the last setLoading value, which is also pushed to searchInput.
     */
    private boolean loading;

    /**
     * The activity is the inflater context. It is stored in context, which the adapter and the
     * ArticleStatsStore calls use later.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        View view = LayoutInflater.from(this.context).inflate(getLayout(), container, false);
        this.backgroundLayout = view.findViewById(ResourcesId.inst().getId("id", "jrtt_search_bg_layout"));
        this.inputLayout = view.findViewById(ResourcesId.inst().getId("id", "jrtt_search_layout"));
        this.backButton = (ImageView) view.findViewById(ResourcesId.inst().getId("id", "jrtt_search_cancel"));
        this.searchInput = (HistoryAutoCompleteTextView) view.findViewById(ResourcesId.inst().getId("id", "jrtt_search_input"));
        this.clearInputButton = (ImageView) view.findViewById(ResourcesId.inst().getId("id", "jrtt_cancel_search"));
        this.searchButton = (ImageView) view.findViewById(ResourcesId.inst().getId("id", "jrtt_btn_search"));
        this.rightSearchButton = (TextView) view.findViewById(ResourcesId.inst().getId("id", "jrtt_right_btn_search"));
        return view;
    }

    protected int getLayout() {
        return ResourcesId.inst().getId("layout", "jrtt_base_search_fragment");
    }

    protected int getSearchType() {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These are reset before the arguments are read, so with no Bundle keyword and from are
        // null and groupId is 0.
        this.keyword = null;
        this.from = null;
        this.groupId = 0;
        this.appSettings = AppData.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            this.keyword = args.getString("keyword");
            this.from = args.getString("from");
            this.groupId = args.getLong("group_id");
            this.itemId = args.getLong("item_id");
            this.aggrType = args.getInt("aggr_type");
            this.newArch = args.getBoolean("new_arch", false);
        }
        Context context = getActivity();
        setLoading(false);
        this.firstResume = true;
        // Kept in a field because submitSearch, clearInput and goBack all reuse it.
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.suggestionAdapter = new SuggestionAdapter(this.context, getSearchType(), this);
        this.searchInput.setAdapter(this.suggestionAdapter);
        // A threshold of 1 asks for suggestions after a single typed character.
        this.searchInput.setThreshold(1);
        this.searchInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every edit, including the programmatic setText calls below, re-evaluates the search
            // buttons.
            public void afterTextChanged(Editable editable) {
                if (Logger.debug()) {
                    Logger.d("suggestion", "afterTextChanged Editable = " + (editable == null ? "null" : editable.toString()));
                }
                SearchFragment.this.updateSearchButtons();
            }
        });
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is also accepted, so a plain Enter submits too.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    // A null word makes submitSearch use the trimmed text of the box.
                    SearchFragment.this.submitSearch(null, false);
                    return true;
                }
                return false;
            }
        });
        this.searchInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // setText moves the caret, so the selection start is saved first and put back
                // afterwards. Re-setting the text also fires the text watcher.
                String text = SearchFragment.this.searchInput.getText().toString();
                int selectionStart = SearchFragment.this.searchInput.getSelectionStart();
                SearchFragment.this.searchInput.setText(text);
                SearchFragment.this.searchInput.setSelection(selectionStart);
            }
        });
        this.searchInput.setDropDownVerticalOffset(getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen", "jrtt_suggestion_dropdown_vertical_offset")));
        // The drop-down spans the whole display width.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        this.searchInput.setDropDownWidth(width);
        this.searchInput.setDropDownBackgroundResource(ResourcesId.inst().getId("color", "jrtt_suggestion_bg"));
        // With no keyword the box gets focus and the keyboard is requested after 300 ms. With a
        // keyword nothing is focused here.
        if (StringUtils.isEmpty(this.keyword)) {
            this.searchInput.setFocusable(true);
            this.searchInput.setFocusableInTouchMode(true);
            this.searchInput.requestFocus();
            // Show the soft keyboard shortly after the input gets focus
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    ((InputMethodManager) SearchFragment.this.searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(SearchFragment.this.searchInput, 0);
                }
            }, 300);
        }
        // Both search buttons call searchFor(null), that is, submitSearch on the box text with
        // align true.
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchFragment.this.searchFor(null);
            }
        });
        this.rightSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchFragment.this.searchFor(null);
            }
        });
        this.clearInputButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchFragment.this.clearInput();
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchFragment.this.goBack();
            }
        });
    }

    /**
     * Hides the keyboard first. Inside a SearchActivity it hands off to closeSearch so the
     * activity's rules apply. Otherwise it finishes the host and picks the slide pair from
     * slideOutLeft.
     */
    protected void goBack() {
        FragmentActivity activity = getActivity();
        this.inputMethodManager.hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
        if (activity instanceof SearchActivity) {
            ((SearchActivity) activity).closeSearch();
            return;
        }
        getActivity().finish();
        if (this.slideOutLeft) {
            getActivity().overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_right"), ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
        } else {
            getActivity().overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_left"), ResourcesId.inst().getId("anim", "jrtt_slide_out_right"));
        }
    }

    protected void updateSearchButtons() {
        // Whitespace-only input counts as empty. For example, "  " trims to length 0 and disables
        // both buttons.
        boolean hasText = this.searchInput.getText().toString().trim().length() > 0;
        this.searchButton.setEnabled(hasText);
        this.rightSearchButton.setEnabled(hasText);
    }

    /**
     * An empty keyword leaves both the box and lastKeyword unchanged. A non-empty one also makes
     * buildUrl usable.
     */
    protected void restoreKeyword() {
        if (!StringUtils.isEmpty(this.keyword)) {
            this.searchInput.setText(this.keyword);
            this.lastKeyword = this.keyword;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.firstResume) {
            logEvent("enter");
            this.firstResume = false;
        }
        refreshTheme();
    }

    public void refreshTheme() {
        // Skips the work when the view or activity is gone. Comparing with nightMode avoids
        // reapplying the same theme on each resume.
        if (isViewValid()) {
            Activity activity = getActivity();
            if (activity != null) {
                boolean settingNightMode = this.appSettings.isNightMode();
                if (this.nightMode != settingNightMode) {
                    this.nightMode = settingNightMode;
                    applyTheme(activity.getResources(), settingNightMode);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void applyTheme(Resources res, boolean nightMode) {
        // Every colour and drawable id goes through NightModeManager.resolveColor with the mode
        // before use. The suggestion adapter is themed last so its rows match.
        this.backgroundLayout.setBackgroundColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_search_text_layout_bg"), nightMode)));
        if (this.newArch) {
            ViewUtils.setBackgroundResource(this.inputLayout, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_base_discover_new_input"), nightMode));
        } else {
            ViewUtils.setBackgroundResource(this.inputLayout, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_base_discover_old_input"), nightMode));
        }
        this.clearInputButton.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_close_discover_btn"), nightMode));
        this.searchButton.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_search_discover_normal"), nightMode));
        this.backButton.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_search_leftback_btn"), nightMode));
        this.searchInput.setDropDownBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_suggestion_bg"), nightMode));
        this.searchInput.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_search_text"), nightMode)));
        this.searchInput.setHintTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_search_text_hint"), nightMode)));
        this.rightSearchButton.setTextColor(res.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_search_cancel_text"), nightMode)));
        this.suggestionAdapter.setTheme(res, nightMode);
    }

    /**
     * Emptying the box also disables both buttons through the text watcher. The keyboard stays up
     * for new input.
     */
    protected void clearInput() {
        logEvent("clear_input");
        this.searchInput.setText("");
        this.inputMethodManager.showSoftInput(this.searchInput, 0);
    }

    private void searchFor(String word) {
        submitSearch(word, true);
    }

    /**
     * The drop-down is dismissed even when nothing is searched. If the word is empty and the box
     * trims to empty, nothing else happens. Otherwise the order is the onBeforeSearch hook, the
     * log, hiding the keyboard, then saving.
     */
    protected void submitSearch(String word, boolean align) {
        this.searchInput.dismissDropDown();
        if (StringUtils.isEmpty(word)) {
            word = this.searchInput.getText().toString().trim();
        }
        if (word.length() > 0) {
            onBeforeSearch();
            logEvent("input_keyword_search");
            this.inputMethodManager.hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
            saveKeyword(word);
        }
    }

    protected void onBeforeSearch() {
    }

    public void saveKeyword(String word) {
        if (!StringUtils.isEmpty(word)) {
            // Each record is stored with the current time in milliseconds, under this fragment's
            // search type.
            ArticleStatsStore.getInstance(this.context).addRecord(getSearchType(), word, System.currentTimeMillis());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The flag is stored even if searchInput is still null. The view then gets nothing.
     */
    protected void setLoading(boolean loading) {
        this.loading = loading;
        if (this.searchInput != null) {
            this.searchInput.setIsLoading(loading);
        }
    }

    protected void logEvent(String tag) {
        String category = "search_tab";
        // from "content" and "tag" each map to their own category. Anything else, including null,
        // logs under search_tab.
        if ("content".equals(this.from)) {
            category = "article_keyword_search";
        } else if ("tag".equals(this.from)) {
            category = "article_tag_seach";
        }
        EventLogger.onEventSimple(getActivity(), category, tag);
    }

    public void onSuggestionClick(String keyword) {
        if (!StringUtils.isEmpty(keyword)) {
            String text = this.searchInput.getText().toString();
            // The typed length is logged before the box is overwritten. For example, typed "ab"
            // gives inputsug_2.
            logEvent("inputsug_" + (text == null ? "0" : String.valueOf(text.length())));
            // The suggestion itself is searched and saved. It is then shown in the box with the
            // caret at its end.
            searchFor(keyword);
            this.searchInput.setText(keyword);
            this.searchInput.setSelection(TextUtils.isEmpty(keyword) ? 0 : keyword.length());
            this.searchInput.dismissDropDown();
        }
    }

    public void onClearHistory() {
        if (this.searchInput != null) {
            // Keeps the drop-down showing while the dialog is open. onDismiss releases it
            // whichever button closed the dialog.
            this.searchInput.setDropDownAlwaysVisiable(true);
        }
        AlertDialog.Builder builder = this.appSettings.createDialogBuilder(getActivity());
        builder.setTitle(ResourcesId.inst().getId("string", "jrtt_tip"));
        builder.setMessage(ResourcesId.inst().getId("string", "jrtt_search_clear_confirm_content"));
        builder.setNegativeButton(ResourcesId.inst().getId("string", "jrtt_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog can outlive the view, so each button checks isViewValid first. Cancel
                // and OK are logged only for search type 0.
                if (SearchFragment.this.isViewValid()) {
                    if (SearchFragment.this.getSearchType() == 0) {
                        EventLogger.onEventSimple(SearchFragment.this.getActivity(), "search_tab", "clear_history_cancel");
                    }
                }
            }
        });
        builder.setPositiveButton(ResourcesId.inst().getId("string", "jrtt_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (SearchFragment.this.isViewValid()) {
                    if (SearchFragment.this.getSearchType() == 0) {
                        EventLogger.onEventSimple(SearchFragment.this.getActivity(), "search_tab", "clear_history_sure");
                    }
                    SearchFragment.this.searchInput.dismissDropDown();
                    // Clears only the records of this fragment's search type, then calls the
                    // afterHistoryCleared hook.
                    ArticleStatsStore.getInstance(SearchFragment.this.context).clearRecords(SearchFragment.this.getSearchType());
                    SearchFragment.this.afterHistoryCleared();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (SearchFragment.this.searchInput != null) {
                    SearchFragment.this.searchInput.setDropDownAlwaysVisiable(false);
                }
            }
        });
        dialog.show();
    }

    protected void afterHistoryCleared() {
    }

    public void onHistoryCleared() {
    }

    public void onTrackEvent(String tag) {
        // Sent through logEvent, so the category follows the from argument.
        logEvent(tag);
    }

    protected void dismissSuggestions() {
        this.searchInput.dismissDropDown();
    }

    /** Puts the keyword in the search box, with the caret after it. */
    protected void setKeywordText(String keyword) {
        this.searchInput.setText(keyword);
        this.searchInput.setSelection(this.searchInput.getText().length());
    }

    /**
     * Returns null without a lastKeyword or when UTF-8 encoding fails.
     */
    protected String buildUrl() {
        if (StringUtils.isEmpty(this.lastKeyword)) {
            return null;
        }
        try {
            String separator;
            // The format is filled with from and the UTF-8 URL-encoded keyword. For example, "a b"
            // becomes "a+b".
            StringBuilder url = new StringBuilder(String.format(ApiUrls.WAP_SEARCH_FORMAT, new Object[]{this.from, URLEncoder.encode(this.lastKeyword, "UTF-8")}));
            NetworkUtils.appendCommonParams(url);
            // tt_daymode is appended after "&" if a "#" already appears past index 0, and after
            // "#" otherwise.
            if (url.indexOf("#") > 0) {
                separator = "&";
            } else {
                separator = "#";
            }
            url.append(separator);
            // The value is '0' in night mode and '1' in day mode.
            url.append("tt_daymode=").append(AppData.getInstance().isNightMode() ? '0' : '1');
            return url.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected BrowserFragment createOpenHelper() {
        // A new WebBrowserFragment is returned on each call.
        return new WebBrowserFragment();
    }
}
