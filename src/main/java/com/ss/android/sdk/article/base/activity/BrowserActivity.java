/*
 * Hosts a BrowserFragment that shows an http URL taken from the launching intent. init reads
 * intent extras (orientation, swipe, referer, ad id, tracking label, headers), requests the screen
 * orientation before super.init, copies the extras into the fragment's arguments, adds the
 * fragment and logs a wap_enter event when a label is given; a URL that fails the http check
 * finishes the activity instead. The fragment is held weakly and reached through getWebView and
 * refreshPage only while it is active. The right button opens a popup with refresh, copy-link and
 * open-in-browser actions, and back walks the web history before leaving with a swipe-dependent
 * animation.
 */
package com.ss.android.sdk.article.base.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ss.android.common.util.ClipboardHelper;
import com.ss.android.common.util.FragmentHelper;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.app.ArticleContextHost;
import com.ss.android.sdk.article.base.app.BrowserFragment;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.common.widget.menu.popup.MenuPopup;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class BrowserActivity extends BaseThemeActivity implements ArticleContextHost {
    private boolean useAnim = false;
    private boolean useSwipe = false;
    protected String title = "";
    private int swipeMode = 0;

    // 0: follow the sensor, 1: portrait, 2: landscape
    private int orientation = 1;

    private List<Integer> hiddenMenuIds;
    private boolean hideMore;
    /**
     * Pairs each popup action's runtime-resolved view id with a string key.
     */
    protected enum OperationButton {
        refresh(ResourcesId.inst().getId("id", "jrtt_refresh"), "refresh"),
        copylink(ResourcesId.inst().getId("id", "jrtt_copylink"), "copylink"),
        openwithbrowser(ResourcesId.inst().getId("id", "jrtt_openwithbrowser"), "openwithbrowser");
        
        public int id;
        public String key;
        
        private OperationButton(int id, String key) {
            this.id = id;
            this.key = key;
        }
    }
    
    private WeakReference<BrowserFragment> fragmentRef;
    private ImageView overlayView;
    
    /**
     * Used when the intent carries no non-empty "title" extra.
     */
    protected String getDefaultTitle() {
        return getString(ResourcesId.inst().getId("string", "jrtt_ss_title_browser"));
    }
    
    @SuppressWarnings({ "deprecation" })
    @Override
    protected void init() {
        final Intent intent = getIntent();
        String url = null;
        boolean showToolbar = false;
        String referer = null;
        long adId = 0;
        boolean userWebviewTitle = false;
        boolean noHwAcceleration = false;
        String gdLabel = null;
        String gdExtJson = null;
        String trackKey = null;
        String wapHeaders = null;
        if (intent != null) {
            url = intent.getDataString();
            showToolbar = intent.getBooleanExtra("show_toolbar", false);
            useAnim = intent.getBooleanExtra("use_anim", false);
            useSwipe = intent.getBooleanExtra("use_swipe", false);
            swipeMode = intent.getIntExtra("swipe_mode", 0);
            referer = intent.getStringExtra("referer");
            orientation = intent.getIntExtra("orientation", 1);
            adId = intent.getLongExtra("ad_id", 0);
            // Ad pages always follow the sensor, whatever the orientation extra says.
            if(adId > 0) {
                orientation = 0;
            }
            userWebviewTitle = intent.getBooleanExtra("bundle_user_webview_title", false);
            noHwAcceleration = intent.getBooleanExtra("bundle_no_hw_acceleration", false);
            gdLabel = intent.getStringExtra("gd_label");
            gdExtJson = intent.getStringExtra("gd_ext_json");
            trackKey = intent.getStringExtra("webview_track_key");
            wapHeaders = intent.getStringExtra("wap_headers");
            hideMore = intent.getBooleanExtra("hide_more", false);
        }

        // set screen orientation by intent
        switch (orientation) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
        // mTitleView and mRightBtn are used only after super.init has run.
        super.init();
        String title = null;
        if(intent != null) {
            title = intent.getStringExtra("title");
        }
        if (StringUtils.isEmpty(title)) {
            title = getDefaultTitle();
        }
        this.title = title;
        mTitleView.setText(title);
        mRightBtn.setOnClickListener(clickListener);

        // Only http URLs get a fragment; otherwise the activity finishes and nothing below runs.
        if (AppUtil.isHttpUrl(url)) {
            // add url_fragment for browser
            Bundle args = new Bundle();
            args.putString("bundle_url", url);
            args.putBoolean("show_toolbar", showToolbar);
            args.putBoolean("bundle_user_webview_title", userWebviewTitle);
            // Optional values are added only when set, so the fragment sees a missing key rather
            // than an empty value.
            if(!StringUtils.isEmpty(trackKey)) {
                args.putString("webview_track_key", trackKey);
            }
            
            if(!StringUtils.isEmpty(referer)) {
                args.putString("referer", referer);
            }
            if(adId > 0) {
                args.putLong("ad_id", adId);
                }
            if(noHwAcceleration) {
                args.putBoolean("bundle_no_hw_acceleration", noHwAcceleration);
            }
            if(!StringUtils.isEmpty(gdLabel)) {
                args.putString("gd_label", gdLabel);
            }
            if(!StringUtils.isEmpty(gdExtJson)) {
                args.putString("gd_ext_json", gdExtJson);
            }
            if(!StringUtils.isEmpty(wapHeaders)) {
                args.putString("wap_headers", wapHeaders);
            }
            
            BrowserFragment fragment = createFragment();
            // Held weakly, so getWebView and refreshPage must check for a cleared reference.
            fragmentRef = new WeakReference<BrowserFragment>(fragment);
            fragment.setFinishOnClose(true);
            fragment.setArguments(args);
            FragmentHelper.addFragment(this, fragment, ResourcesId.inst().getId("id", "jrtt_browser_fragment"));

            mBackBtn.setOnClickListener(clickListener);

            // The event is logged only with a non-empty gd label. Malformed ext JSON is ignored
            // and the event is sent with null extras.
            if(!StringUtils.isEmpty(gdLabel)) {
                JSONObject extJson = null;
                if(!StringUtils.isEmpty(gdExtJson)) {
                    try {
                        extJson = new JSONObject(gdExtJson);
                    } catch (Exception e) {}
                }
                EventLogger.onEventFull(getApplicationContext(), "wap_stat", "wap_enter", gdLabel, 0L,0L, extJson);
            }
            // INVISIBLE hides the more button but keeps its space in the layout.
            if(hideMore) {
                mRightBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            finish();
        }

    }
    
    /**
     * Subclasses can override this to supply a different fragment. The default asks mSdkAppData
     * for one.
     */
    protected BrowserFragment createFragment() {
        return mSdkAppData.createBrowserFragment();
    }
    
    public void onPageClosed() {
        
    }
    
    private MenuPopup.OnMenuItemClickListener menuItemListener =
            new MenuPopup.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Every branch returns true, so the click is consumed even when no web view is
            // available. The URL is read at click time, so it reflects the page currently shown
            // after any navigation.
            WebView webView = getWebView();
            if (webView == null) {
                return true;
            }
            int id = item.getItemId();
            final String url = webView.getUrl();
            if (id == ResourcesId.inst().getId("id", "jrtt_openwithbrowser")) {
                openInBrowser(url);
            } else if (id == ResourcesId.inst().getId("id", "jrtt_copylink")) {
                copyLink(url);
            } else if (id == ResourcesId.inst().getId("id", "jrtt_refresh")) {
                refreshPage();
            }
            
            return true;
        }
    };

    /**
     * Does nothing when the fragment is gone or inactive.
     */
    private void refreshPage() {
        BrowserFragment f = null;
        if (fragmentRef != null) {
            f = fragmentRef.get();
        }
        if (f != null && f.isActive()) {
            f.stopOrReload();
        }
    }

    /**
     * An empty URL is ignored, and any exception from starting the view intent is caught and
     * printed.
     */
    private void openInBrowser(String url) {
        if (StringUtils.isEmpty(url))
            return;

        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            ActivityHelper.startIntentSafely(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the URL, then shows an icon toast confirming the copy.
     */
    private void copyLink(String url) {
        if(StringUtils.isEmpty(url))
            return;

        ClipboardHelper.copyText(BrowserActivity.this, "", url);
        showToast(ResourcesId.inst().getId("drawable", "jrtt_doneicon_popup_textpage"), ResourcesId.inst().getId("string", "jrtt_toast_copylink_success"));
    }

    public void showToast(int icon, int title){
        ViewUtils.showIconToast(this, icon, title);
    }

    @Override
    protected boolean useSwipe() {
        // Swipe is on when use_swipe is set or swipe mode is 1 or 2. Right swipe is allowed in
        // every mode except 1.
        return useSwipe || swipeMode == 1 || swipeMode == 2;
    }
    
    @Override
    protected boolean useSwipeRight() {
        return swipeMode != 1;
    }
    public void disableSwipeOverlay() {
        if (mSwipeOverlay != null)
            mSwipeOverlay.setSwipeEnabled(false);
    }

    @Override
    protected int getLayout() {
        return ResourcesId.inst().getId("layout", "jrtt_browser_activity");
    }

    @Override
    protected int getThemeMode() {
        return THEME_MODE_OVERLAY;
    }
    
    @Override
    protected int getBackAnimation() {
        return ArticleSettings.getInstance().getBackAnimation();
    }
    
    protected WebView getWebView() {
        BrowserFragment f = null;
        if (fragmentRef != null) {
            f = fragmentRef.get();
        }
        if (f != null && f.isActive()) {
            return f.webView;
        }
        return null;
    }

    @Override
    protected void onBackBtnClick() {
        // With BACK_ANIMATION_ACTIVITY, the activity finishes with a slide that matches the swipe
        // direction: mode 1 leaves to the left, other swipe cases leave to the right. Any other
        // value delegates to finishAfterAnimation().
        if (mBackAnimation == BACK_ANIMATION_ACTIVITY) {
        // finish comes first and overridePendingTransition right after it sets the exit animation.
        // When use_anim is false, use_swipe is false and swipe mode is 0, no transition is
        // overridden.
        finish();
        if (useAnim || useSwipe || swipeMode == 2) {
            overridePendingTransition(
                    ResourcesId.inst().getId("anim", "jrtt_slide_in_left"),
                    ResourcesId.inst().getId("anim", "jrtt_slide_out_right"));
        } else if (swipeMode == 1) {
            overridePendingTransition(
                    ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
                    ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
        }
        } else {
            finishAfterAnimation();
        }
    }
    
    @Override
    public void onBackPressed() {
        if (overlayView != null && overlayView.getVisibility() != View.VISIBLE) {
            overlayView.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    overlayView.setVisibility(View.VISIBLE);
                }
            }, 300);
        }
        // Back first steps through the web history and only leaves the activity through
        // onBackBtnClick when there is nothing to go back to.
        final WebView webView = getWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            onBackBtnClick();
        }
    }

    private View.OnClickListener clickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ids are resolved at runtime through ResourcesId rather than being constants,
                    // which is why this is an if/else chain and not a switch.
                    int id = v.getId();
                    if (id == ResourcesId.inst().getId("id", "jrtt_right_text")) {
                        try {
                            MenuPopup popup = MenuPopup.create(BrowserActivity.this, mRightBtn);
                            popup.inflate(ResourcesId.inst().getId("menu", "jrtt_browser_more"));
                            popup.setOnMenuItemClickListener(menuItemListener);
                            Menu menu = popup.getMenu();
                            hideMenuItem(menu,OperationButton.refresh.id);
                            hideMenuItem(menu,OperationButton.copylink.id);
                            hideMenuItem(menu,OperationButton.openwithbrowser.id);
                            // The popup is shown only when at least one item is still visible, and
                            // any error while building it is swallowed so nothing appears.
                            if (menu.hasVisibleItems()) {
                                popup.show();
                            }
                        } catch (Throwable t) {
                        }
                    } else if (id == ResourcesId.inst().getId("id", "jrtt_back")) {
                        // The back button walks the web history through onBackPressed, while
                        // close-all leaves at once through onBackBtnClick.
                        onBackPressed();
                    } else if (id == ResourcesId.inst().getId("id", "jrtt_close_all_webpage")) {
                        onBackBtnClick();
                    }
                }
    };

    /**
     * 隐藏menu item
     */
    private void hideMenuItem(final Menu menu, int id) {
        // When the hidden-id list is null or empty, nothing is hidden.
        if (menu == null || hiddenMenuIds == null || hiddenMenuIds.isEmpty()) {
            return;
        }
        if (hiddenMenuIds.contains(id)) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }
}
