/*
 * Shows a server-defined HTML panel inside a feed row by hosting a WebView in the row's
 * LinearLayout. refreshPanel builds a fresh WebView and loads the panel's template HTML; bindPanel
 * either reloads the template or, when the page is already loaded for the same cell, only pushes
 * new data into it through runJsCallback. PanelWebViewClient keeps the view hidden while a page
 * loads, then runs the data callback, applies the theme and reveals it, and routes link taps
 * through the AccountFeedController bridge and app URL handling. Each step first checks
 * isViewAlive, so nothing touches a WebView whose activity is destroyed or which is detached.
 * onResume, onPause and onDestroy pass host lifecycle on to the WebView and bridge.
 */
package com.ss.android.sdk.minusscreen.feed.ui.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WebViewHelper;
import com.ss.android.sdk.common.activity.DestroyableActivity;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.WebViewManager;
import com.ss.android.sdk.article.base.app.impression.BaseCommentHolder;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.article.base.ui.webview.SSWebView;
import com.ss.android.sdk.article.base.ui.webview.WebViewConfigurator;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.feed.Panel;
import com.ss.android.sdk.minusscreen.feed.account.AccountFeedController;

public class WebPanelViewHolder extends BaseCommentHolder {

    public Context context;
    public LinearLayout panelLayout;
    public WebView webView;
    Resources resources;
    public int position;
    public AppData config;
    public FeedItem panelData;
    /**
     * Theme last applied to the views; it starts false, so updateTheme does nothing in day mode
     * until the config switches.
     */
    public boolean isNightMode;
    /**
     * False from onPageStarted until onPageFinished; updateTheme only sends the theme script to a
     * loaded page because onPageFinished applies it itself.
     */
    boolean pageLoaded = false;
    String encoding = "UTF-8";
    String mimeType = "text/html";
    AccountFeedController webBridge;
    /**
     * The client, chrome client and bridge are created once per holder and reattached to each new
     * WebView from createWebView.
     */
    PanelWebViewClient webClient;
    PanelChromeClient chromeClient;
    View.OnLongClickListener longClickListener;
    /**
     * Shared by refreshPanel and bindPanel: the width fills the parent and the height is rewritten
     * from the panel's cellHeight before each use.
     */
    LinearLayout.LayoutParams layoutParams;
    public ImageView dividerView;
    int bgColorRes;

    public WebPanelViewHolder(Context context) {
        this.context = context;
        this.config = AppData.getInstance();
        this.resources = context.getResources();
        bgColorRes = ResourcesId.inst().getId("color", "jrtt_activity_bg_color");
        webBridge = new AccountFeedController(config, context);
        webClient = new PanelWebViewClient(context, this);
        chromeClient = new PanelChromeClient();
        // webView on long click
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // consume the long click
                return true;
            }
        };
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void bindView(View view) {
        if(Logger.debug()) {
            Logger.d("PanelViewHolder", "inti panel view");
        }
        panelLayout = (LinearLayout)view;
        // The divider is looked up once here; bindPanel and updateTheme use it, so bindView has to
        // run before them.
        dividerView = (ImageView)view.findViewById(ResourcesId.inst().getId("id", "jrtt_divider"));
    }

    public void createWebView(){
        // Any previous WebView is released before it is replaced, so each refresh starts with a
        // new page.
        if (webView != null) {
            WebViewManager.release(webView);
        }
        webView = new SSWebView(context);
        // Kept GONE until onPageFinished shows it, so a half-loaded page is not visible.
        ViewUtils.setVisibility(webView,View.GONE);
        webView.setBackgroundColor(resources.getColor(NightModeManager.resolveColor(bgColorRes, config.isNightMode())));
        int childCount = panelLayout.getChildCount();
        for (int i = 0; i < childCount-1; i++) {
            panelLayout.removeViewAt(i);
        }
        panelLayout.addView(webView,0);

        // Hardware acceleration needs both the app setting to allow it and API level 16
        // (JELLY_BEAN) or higher.
        boolean hardwareAccelerated = !this.config.isHardwareAccelerationDisabled() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
        WebViewConfigurator.from(context).enableHardwareAcceleration(hardwareAccelerated).apply(webView);
        // webview client, chrome client
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
        if (webBridge != null) {
            webBridge.setWebView(webView);
        }
        // webView on long click
        webView.setOnLongClickListener(longClickListener);

        // websettings
        WebSettings settings = webView.getSettings();
        // JavaScript has to stay on: runJsCallback and the theme switch both run javascript: URLs
        // in the page.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    public void refreshPanel(FeedItem panel) {
        if(Logger.debug()) {
            Logger.d("PanelViewHolder", "refresh panel view");
        }
        if (panel == null || !panel.isPanel()) {
            return;
        }
        // Stored before the template is checked, so panelData changes even when the template turns
        // out invalid.
        panelData = panel;
        Panel data = panel.templateCell;
        if (data == null || !data.isValid()) {
            return;
        }
        createWebView();
        // Example: cellHeight 120 on a density-2 screen gives 240 px; the cast drops any fraction.
        layoutParams.height = (int)ViewUtils.dip2Px(context, data.cellHeight);
        if(!isViewAlive(context, webView)) {
            return;
        }
        webView.setLayoutParams(layoutParams);
        webView.setBackgroundColor(resources.getColor(NightModeManager.resolveColor(bgColorRes, config.isNightMode())));
        String html = data.templateHtml;
        if (!StringUtils.isEmpty(html)) {
            String baseUrl = data.baseUrl;
            if (StringUtils.isEmpty(baseUrl)) {
                // Without a baseUrl, relative links in the template resolve against the bundled
                // article asset folder.
                baseUrl = "file:///android_asset/article/";
            }
            webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, baseUrl);
        }
    }
    /**
     * Static so the web client can call it with the holder's current item and whichever WebView
     * finished loading.
     */
    public static void runJsCallback(Context context, FeedItem panelData, WebView webView){
        if(!isViewAlive(context, webView)) {
            return;
        }
        if (panelData == null || !panelData.isPanel()) {
            return;
        }
        Panel data = panelData.templateCell;
        if (data == null || !data.isValid()) {
            return;
        }
        // When dataFlag is false, the data gets an error message, lastTimestamp is reset to 0, the
        // item is saved and the WebView collapses to zero height; otherwise the height is restored
        // from cellHeight. If the put throws, it logs and returns without calling the page.
        if (!data.dataFlag){
            try {
                data.data.put("message", "error");
            } catch (Exception e) {
                Logger.e("PanelViewHolder", "exception in onPageFinished : " + e.toString());
                return;
            }
            data.lastTimestamp = 0;
            ArticleStatsStore.getInstance(context).saveItem(panelData);
            ViewUtils.updateLayout(webView, ViewUtils.KEEP, 0);
        } else {
            ViewUtils.updateLayout(webView, ViewUtils.KEEP, (int)ViewUtils.dip2Px(context, data.cellHeight));
        }
        String script = data.data != null ? data.data.toString() : "";
        // Calls the page function named by dataCallback with the JSON data; for example callback
        // "render" with data {"a":1} produces javascript: render({"a":1}), and null data gives
        // render().
        WebViewHelper.loadUrl(webView, "javascript: " + data.dataCallback + "(" + script + ")");
    }

    public void bindPanel(FeedItem panel, int position) {
        // Needs a live WebView and a non-null panelData, both set by an earlier refreshPanel.
        if(!isViewAlive(context, webView)) {
            return;
        }
        if(Logger.debug()) {
            Logger.d("PanelViewHolder", "bind panel view");
        }
        if (panel == null || !panel.isPanel() || position < 0) {
            return;
        }
        this.position = position;
        Panel data = panel.templateCell;
        if (data == null || !data.isValid()) {
            return;
        }
        String baseUrl = data.baseUrl;
        if (StringUtils.isEmpty(baseUrl)) {
            baseUrl = "file:///android_asset/article/";
        }
        // Forces a full reload when the row now holds a different cell, or when the template URL
        // is loaded but the page has no content height.
        if (panelData.getCellId() != panel.getCellId() || (baseUrl.equals(webView.getOriginalUrl()) && webView.getContentHeight() <= 0)) {
            data.enabled = false;
        }
        panelData = panel;
        // already in DOM
        if (data.enabled) {
            runJsCallback(context, panel, webView);
        } else {
            layoutParams.height = (int)ViewUtils.dip2Px(context, data.cellHeight);
            webView.setLayoutParams(layoutParams);
            String html = data.templateHtml;
            if (!StringUtils.isEmpty(html)) {
                webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, baseUrl);
            }
        }
        if (panelData.hideDivider) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
        updateTheme();
    }

    public void updateTheme() {
        if(!isViewAlive(context, webView)) {
            return;
        }
        // Returns early when the theme is unchanged, so repeated binds do not repaint.
        if(this.isNightMode == this.config.isNightMode()) {
            return;
        }
        this.isNightMode = this.config.isNightMode();
        ViewUtils.setBackgroundResource(panelLayout,  NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_newsbg_listpage"), isNightMode));
        webView.setBackgroundColor(resources.getColor(NightModeManager.resolveColor(bgColorRes, isNightMode)));
        dividerView.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_divider"), isNightMode));
        if (this.pageLoaded) {
            // The page function takes 0 in night mode and 1 in day mode.
            String theme = config.isNightMode() ? "javascript: TouTiao.setDayMode(0)" : "javascript: TouTiao.setDayMode(1)";
            WebViewHelper.loadUrl(webView, theme);
        }
    }

    /**
     * Holds its holder to read the current panelData, bridge, resources and pageLoaded flag, so it
     * follows whatever item the holder binds later.
     */
    static class PanelWebViewClient extends WebViewClient {

        Context context;
        WebPanelViewHolder panelView;
        AppData config;

        public PanelWebViewClient(Context context, WebPanelViewHolder panelView) {
            this.panelView = panelView;
            this.context = context;
            config = AppData.getInstance();
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if(!isViewAlive(context, view)) {
                return;
            }
            if (panelView == null || panelView.panelData == null || !panelView.panelData.isPanel()) {
                return;
            }
            // pageLoaded is reset and the view hidden for each new page, so old content does not
            // show while loading.
            panelView.pageLoaded = false;
            view.setVisibility(View.GONE);
            ViewUtils.setVisibility(view, View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(!isViewAlive(context, view)) {
                return;
            }
            if(Logger.debug()) {
                Logger.d("PanelViewHolder", "panel view: onPageFinished");
            }
            // about:blank loads are ignored, so a blank page neither triggers the data callback
            // nor reveals the view.
            if (url == null || url.equals("about:blank")) {
                return;
            }
            if (panelView == null || panelView.panelData == null || !panelView.panelData.isPanel()) {
                return;
            }
            runJsCallback(context, panelView.panelData, view);
            String theme = config.isNightMode() ? "javascript: TouTiao.setDayMode(0)" : "javascript: TouTiao.setDayMode(1)";
            WebViewHelper.loadUrl(view, theme);
            panelView.pageLoaded = true;
            view.setBackgroundColor(panelView.resources.getColor(NightModeManager.resolveColor(panelView.bgColorRes, config.isNightMode())));
            ViewUtils.setVisibility(view, View.VISIBLE);
            // Marks the template as loaded so the next bindPanel for the same cell skips the
            // reload.
            panelView.panelData.templateCell.enabled = true;
        }

        /**
         * Every path returns true, so the WebView never navigates by itself; the URL is handed to
         * the app instead.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (!isViewAlive(context, webView)) {
                return true;
            }
            if (StringUtils.isEmpty(url)) {
                return true;
            }
            try {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (uri == null || scheme == null) {
                    return true;
                }
                // sslocal and localsdk URLs are rewritten with ActivityHelper.replaceScheme; any
                // other scheme is first offered to the bridge, whose exceptions are ignored. Both
                // then go to config.interceptUrl and, if not intercepted, to startActivityForUrl.
                if (!scheme.equals("sslocal") && !scheme.equals("localsdk")) {
                    if (panelView == null || panelView.panelData == null || !panelView.panelData.isPanel()) {
                        return true;
                    }
                    AccountFeedController webBridge = panelView.webBridge;
                    if (webBridge != null) {
                        try {
                            webBridge.handleUri(uri);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    url = ActivityHelper.replaceScheme(url);
                }
                if (config.interceptUrl(url)) {
                    return true;
                }
                AppUtil.startActivityForUrl(context, url);
                return true;
            } catch (Exception e) {
                Logger.e("PanelViewHolder", "exception in shouldOverrideUrlLoading : " + e.toString());
            }
            return true;
        }

        /**
         * Every resource URL the page loads is passed to the bridge's dispatch handler while a
         * panel is bound; bridge errors are ignored.
         */
        public void onLoadResource(WebView webView, String url) {
            if (!isViewAlive(context, webView)) {
                return;
            }
            if (StringUtils.isEmpty(url)) {
                return;
            }
            if (panelView == null || panelView.panelData == null || !panelView.panelData.isPanel()) {
                return;
            }
            AccountFeedController webBridge = panelView.webBridge;
            if (webBridge != null) {
                try {
                    webBridge.handleDispatchUrl(url);
                } catch (Exception e) {
                }
            }
        }
    }

    static class PanelChromeClient extends WebChromeClient {

    }

    public void onResume(){
        WebViewHelper.resume(webView);
        // Registered with WebViewManager on each resume; createWebView and onDestroy release it
        // again.
        WebViewManager.register(context, webView);
        if(this.webBridge != null) {
            this.webBridge.onResume();
        }
    }
    public void onPause() {
        WebViewHelper.pause(webView);
        if (this.webBridge != null) {
            this.webBridge.onPause();
        }
    }
    public void onDestroy() {
        if (this.webBridge != null) {
            this.webBridge.onDestroy();
        }
        WebViewManager.release(webView);
    }

    /**
     * True only when the context is a DestroyableActivity that is not destroyed and the WebView
     * exists and has a parent.
     */
    private static boolean isViewAlive(Context context, WebView webView) {
        return context instanceof DestroyableActivity
                && !((DestroyableActivity) context).isDestroyed2()
                && webView != null
                && (webView.getParent() != null);
    }
}
