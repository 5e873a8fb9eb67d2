/*
 * Runs the search screen on top of SearchFragment. A submitted keyword becomes lastKeyword; when
 * web search is enabled, dismissSuggestions builds a results URL from it and loads that URL into
 * one embedded browser fragment, which is created on first use and reused afterwards. When web
 * search is off, this class only hides the empty view on submit. With no keyword and no saved
 * history, a tip panel is shown, filled with hot words that HotwordManager pushes while the
 * fragment is resumed. onCreateView must run before the other methods, because they use the views
 * it looks up. Theme changes recolor the panel and are passed on to the loaded page.
 */
package com.ss.android.sdk.minusscreen.detail.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.http.HttpClient;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.app.BrowserFragment;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.location.helper.LocationHelper;
import com.ss.android.sdk.minusscreen.common.browser.WebBrowserFragment;
import com.ss.android.sdk.minusscreen.common.control.HotwordManager;
import com.ss.android.sdk.minusscreen.common.control.article.ControlCell;
import com.ss.android.sdk.minusscreen.common.control.article.ResultCallback;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class SearchFragment2 extends SearchFragment implements ResultCallback, HotwordManager.HotwordListener {

    private View emptyView;
    private ImageView noResultImage;
    private TextView noResultFirstText;
    private TextView noResultSecondText;
    private FrameLayout webViewContainer;

    private View  tipLayout;
    private TextView tipTextView;
    private TextView tipArticleView;
    private TextView tipChannelView;
    private TextView tipPgcView;
    private TextView tipVideoView;
    private ImageView tipDivider;
    private ViewGroup hotwordLayout;

    /**
     * Created lazily by dismissSuggestions on the first web search and kept for later searches. It
     * stays null while web search is off, and applyTheme and handleBackPressed check for that
     * before using it.
     */
    private BrowserFragment webFragment;

    /**
     * Starts true but is replaced in onActivityCreated by the AppData setting, where any non-zero
     * value enables it. It chooses between loading results in the web view and only hiding the
     * empty view.
     */
    private boolean useWebSearch = true;
    /**
     * Incremented once per onActivityCreated. onResult acts only on a ControlCell whose cellId
     * equals this count, so results tagged for another request are ignored.
     */
    private int requestCount = 0;

    /**
     * Set in onActivityCreated; onActivityResult returns early while it is still null.
     */
    protected AppData settings;

    @Override
    protected int getLayout() {
        return ResourcesId.inst().getId("layout", "jrtt_search_fragment");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read before updateSearchButtons and restoreKeyword run, because both branch on this
        // flag.
        useWebSearch = AppData.getInstance().getUseWebSearch() != 0;
        settings = AppData.getInstance();

        requestCount ++;
        updateSearchButtons();
        restoreKeyword();

        // Posted so it runs after the work already queued on the main thread. It acts only when
        // there is neither a restored keyword nor a last keyword. With history, the input text is
        // set again to its own value and the caret is put back, which repeats text-change handling
        // without changing what the user sees. Without history, the tip panel is shown instead.
        searchInput.post(new Runnable() {

            @Override
            public void run() {
                if (StringUtils.isEmpty(lastKeyword) && StringUtils.isEmpty(keyword)) {
                    boolean hasHistory = !hasNoHistory();
                    if (searchInput != null && hasHistory) {
                        String text = searchInput.getText().toString();
                        int caretPos = searchInput.getSelectionStart();
                        searchInput.setText(text);
                        searchInput.setSelection(caretPos);
                    } else if(searchInput != null && !hasHistory){
                        tipLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected int getSearchType() {
        return 0;
    }

    /**
     * Asks the store for up to five history entries of this search type. A null or empty list, or
     * any exception from the store, counts as having no history.
     */
    private boolean hasNoHistory(){
        boolean noHistory;
        try {
            List<String> suggestions = ArticleStatsStore.getInstance(getActivity()).getHistory(getSearchType(), 5);
            noHistory = suggestions == null || suggestions.isEmpty();
        } catch (Exception e) {
            noHistory = true;
        }
        return noHistory;
    }

    /**
     * After the superclass restores keyword, a non-empty keyword hides the tip panel (INVISIBLE,
     * so it keeps its space). It then starts loading results in web mode, or hides the empty view
     * otherwise, and puts the word into the input.
     */
    @Override
    protected void restoreKeyword() {
        super.restoreKeyword();
        if (!StringUtils.isEmpty(keyword)) {
            tipLayout.setVisibility(View.INVISIBLE);
            if (useWebSearch) {
                dismissSuggestions();
            } else {
                hideEmptyView();
            }
            setKeywordText(keyword);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view below is looked up by resource name through ResourcesId. The rest of the
        // class uses these fields without null checks, so this must run before it.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        emptyView = v.findViewById(ResourcesId.inst().getId("id", "jrtt_empty_view"));
        noResultImage = (ImageView) v.findViewById(ResourcesId.inst().getId("id", "jrtt_no_result_image"));
        noResultFirstText = (TextView) v.findViewById(ResourcesId.inst().getId("id", "jrtt_no_result_first_text"));
        noResultSecondText = (TextView) v.findViewById(ResourcesId.inst().getId("id", "jrtt_no_result_second_text"));
        webViewContainer = (FrameLayout) v.findViewById(ResourcesId.inst().getId("id", "jrtt_searchWebView"));
        tipLayout = v.findViewById(ResourcesId.inst().getId("id", "jrtt_search_tip_layout"));
        tipTextView = (TextView) v.findViewById(ResourcesId.inst().getId("id", "jrtt_search_tip_text"));
        tipArticleView = (TextView) v.findViewById(ResourcesId.inst().getId("id", "jrtt_search_tip_article"));
        tipChannelView = (TextView) v.findViewById(ResourcesId.inst().getId("id", "jrtt_search_tip_channel"));
        tipPgcView = (TextView) v.findViewById(ResourcesId.inst().getId("id", "jrtt_search_tip_pgc"));
        tipVideoView = (TextView) v.findViewById(ResourcesId.inst().getId("id", "jrtt_search_tip_video"));
        tipDivider = (ImageView) v.findViewById(ResourcesId.inst().getId("id", "jrtt_search_tip_divider"));
        hotwordLayout = (ViewGroup) v.findViewById(ResourcesId.inst().getId("id", "jrtt_hot_words"));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so hot word updates reach the panel only while
        // the fragment is in front. The direct call fills the panel with the current list at once.
        HotwordManager.getInstance(getActivity()).addListener(this);
        onHotwordsUpdated();
    }

    @Override
    public void onPause() {
        super.onPause();
        HotwordManager.getInstance(getActivity()).removeListener(this);
    }

    /**
     * Lists the hot words in the tip panel; a tap searches for the word as a picked suggestion
     * does.
     */
    @Override
    public void onHotwordsUpdated() {
        // Updates can arrive after the view is gone; the guard skips them then.
        if (!isViewValid()) {
            return;
        }
        // Cleared first so each refresh rebuilds the list instead of appending to it.
        hotwordLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (final String word : HotwordManager.getInstance(getActivity()).getHotwords()) {
            // Inflated with attachToRoot false so the parent's layout params apply; the item is
            // added explicitly below.
            TextView item = (TextView) inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_hot_word_item"), hotwordLayout, false);
            item.setText(word);
            item.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_hot_word_item"), nightMode));
            item.setTextColor(getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_hotword_text"), nightMode)));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSuggestionClick(word);
                }
            });
            hotwordLayout.addView(item);
        }
    }

    @Override
    protected void updateSearchButtons() {
        super.updateSearchButtons();

        // An empty input clears lastKeyword, so buildUrl returns null until the next submit. It
        // also hides the empty view and, in web mode, the results container. The clear button
        // shows only while there is text.
        if (StringUtils.isEmpty(searchInput.getText().toString())) {
            lastKeyword = "";
            emptyView.setVisibility(View.GONE);
            if (useWebSearch) {
                webViewContainer.setVisibility(View.GONE);
            }
            clearInputButton.setVisibility(View.INVISIBLE);
        } else {
            clearInputButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String buildUrl() {
        // With no keyword there is no URL, and callers get null.
        if (StringUtils.isEmpty(lastKeyword)) {
            return null;
        }
        try {
            // The format receives from and the UTF-8 encoded keyword; for example, "a b" is
            // encoded as "a+b". Common network parameters are appended next.
            StringBuilder sb = new StringBuilder(HttpClient.DefaultHttpClient.toUrl(String.format(ApiUrls.WAP_SEARCH_FORMAT, from, URLEncoder.encode(lastKeyword, "UTF-8"))).toString());
            NetworkUtils.appendCommonParams(sb);
            // Article context (gid, item_id, aggr_type) is added only for a positive groupId.
            if (groupId > 0) {
                sb.append("&gid=").append(groupId);
                sb.append("&item_id=").append(itemId);
                sb.append("&aggr_type=").append(aggrType);
            }
            sb.append("&search_sug=1");
            sb.append("&forum=1");

            Address address = LocationHelper.getInstance(getActivity()).getAddress();
            // Coordinates are added only when the address has both and both format successfully;
            // otherwise neither is sent.
            if (address != null && address.hasLatitude() && address.hasLongitude()) {
                String latitude = formatCoordinate(address.getLatitude());
                String longitude = formatCoordinate(address.getLongitude());
                if (!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude)) {
                    sb.append("&latitude=").append(latitude);
                    sb.append("&longitude=").append(longitude);
                }
            }

            // The day mode flag goes into the URL fragment. If a '#' sits after the first
            // character, the flag is appended with '&'; otherwise, including when indexOf returns
            // -1, a fragment is started. In night mode with no location and no '#', the URL ends
            // in "&forum=1#tt_daymode=0".
            int hashPos = sb.indexOf("#");
            sb.append((hashPos > 0) ? "&" : "#");
            sb.append("tt_daymode=").append(AppData.getInstance().isNightMode() ? '0' : '1');
            return sb.toString();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Formats with Locale.US so the decimal separator is always a dot, rounded to five places:
     * 39.9042 becomes "39.90420". Any exception yields null, which makes buildUrl drop both
     * coordinates.
     */
    public String formatCoordinate(double coordinate) {
        try {
            return String.format(Locale.US, "%.5f", coordinate);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected BrowserFragment createOpenHelper() {
        return new WebBrowserFragment();
    }

    @Override
    protected void applyTheme(Resources res, boolean isNightMode) {
        super.applyTheme(res, isNightMode);
        // Recolors the tip panel, its four entry icons and texts, and the no-result view using
        // mode-dependent resources from NightModeManager.resolveColor.
        tipTextView.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_search_tip_text"), isNightMode)));
        tipDivider.setBackgroundColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_search_tip_divider"), isNightMode)));
        tipArticleView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,
                NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_essay_discover"), isNightMode));
        tipChannelView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,
                NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_channel_discover"), isNightMode));
        tipPgcView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,
                NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_pgc_discover"), isNightMode));
        tipVideoView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,
                NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_video_discover"), isNightMode));
        tipArticleView.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_search_tip_text"), isNightMode)));
        tipChannelView.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_search_tip_text"), isNightMode)));
        tipPgcView.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_search_tip_text"), isNightMode)));
        tipVideoView.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_search_tip_text"), isNightMode)));
        noResultImage.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_no_result"), isNightMode));
        noResultFirstText.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_no_result_text"), isNightMode)));
        noResultSecondText.setTextColor(res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_no_result_text"), isNightMode)));

        // A page that is already loaded is told the new mode through a javascript: URL. It uses
        // the same '1' for day and '0' for night as the tt_daymode fragment.
        if (useWebSearch && webFragment != null) {
            String js = "javascript:TouTiao.setDayMode(" + (isNightMode ? '0' : '1') + ")";
            webFragment.loadUrl(js);
        }
    }

    @Override
    protected void afterHistoryCleared() {
        // Both history-cleared callbacks show the tip panel again, since no history is left to
        // list.
        tipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHistoryCleared() {
        tipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void submitSearch(String keyword, boolean fromHistory) {
        // The tip panel is hidden even when the resolved word turns out empty and nothing is
        // searched.
        super.submitSearch(keyword, fromHistory);
        tipLayout.setVisibility(View.GONE);

        String searchWord = keyword;

        // An empty argument falls back to the trimmed input text. A blank input ends here without
        // touching lastKeyword.
        if (StringUtils.isEmpty(keyword)) {
            searchWord = searchInput.getText().toString().trim();
        }
        if (searchWord.length() <= 0) {
            return;
        }

        // Set before dismissSuggestions, because the URL it loads is built from lastKeyword.
        lastKeyword = searchWord;
        if (useWebSearch) {
            dismissSuggestions();
        } else {
            hideEmptyView();
        }

    }

    @Override
    protected void onBeforeSearch() {
        super.onBeforeSearch();
        // Clearing keyword makes later keyword checks treat it as empty. from is passed to
        // buildUrl as the first format argument.
        keyword = null;
        from = "search_tab";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 110 is consumed here and never reaches the superclass; every other code is
        // passed on.
        if (requestCode == 110) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (settings == null) {
                return;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onResult(boolean success, ControlCell controlCell) {
        // Skips results that arrive after the view is gone.
        if (!isViewValid()) {
            return;
        }

        // Only a cell tagged with the current requestCount ends loading and hides the empty view.
        if (controlCell != null && requestCount == controlCell.cellId) {
            setLoading(false);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void dismissSuggestions() {
        super.dismissSuggestions();

        // Shows the results container and loads the URL for lastKeyword; returns early while the
        // container is null.
        emptyView.setVisibility(View.GONE);
        if (webViewContainer == null) {
            return;
        }
        webViewContainer.setVisibility(View.VISIBLE);
        String url = buildUrl();
        // On the first call only, this creates the browser with the URL and day/night support as
        // arguments and swaps it into the container under the tag "search_webview".
        // commitAllowingStateLoss lets the swap happen even after state has been saved.
        if (webFragment == null) {
            webFragment = createOpenHelper();
            Bundle args = new Bundle();
            args.putString("bundle_url", url);
            args.putBoolean("bundle_use_day_night", true);
            webFragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(
                    ResourcesId.inst().getId("id", "jrtt_searchWebView"), webFragment, "search_webview")
                    .commitAllowingStateLoss();
        }
        // Runs on every call, including the first, so each new keyword replaces the page.
        webFragment.loadUrlWithReset(url, true);

    }

    public boolean handleBackPressed() {
        // Always hides the keyboard first. Returns true only when web search is on and the browser
        // fragment reports that it handled the press; false leaves the press to the caller.
        if (searchInput != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        if (useWebSearch && webFragment != null && webFragment.handleBackPressed()) {
            return true;
        }
        return false;
    }

}
