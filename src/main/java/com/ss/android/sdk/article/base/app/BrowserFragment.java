/*
 * Hosts a web page in a fragment around one WebView. onCreateView inflates the layout and finds
 * the progress bar, web view and full-screen video frame. onActivityCreated reads launch options
 * from the arguments, sets up cookies, downloads, clients and cache mode, and loads the start URL
 * with either extra headers or a referer. The inner web-view and chrome clients route page events
 * to the JS bridge, the stats reporter, an optional BrowserPageListener and the progress bar, and
 * handle custom schemes and full-screen video. Lifecycle methods pause and resume the web view,
 * bridge and image loader, and a delayed WeakHandler message blocks network loads while the page
 * stays in the background.
 */
package com.ss.android.sdk.article.base.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ss.android.common.ui.view.FullscreenVideoFrame;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.common.util.WebViewHelper;
import com.ss.android.sdk.app.ui.BaseFragment;
import com.ss.android.sdk.applog.AppLog;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.model.ArticleItem;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.activity.BaseThemeActivity;
import com.ss.android.sdk.article.base.activity.BrowserActivity;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.ui.webview.BaseWebChromeClient;
import com.ss.android.sdk.article.base.ui.webview.BaseWebViewClient;
import com.ss.android.sdk.article.base.ui.webview.WebViewConfigurator;
import com.ss.android.sdk.article.base.utils.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserFragment extends BaseFragment implements WeakHandler.HandlerCallback,
        JsBridgeHost {
    /**
     * Callbacks driven by BrowserWebViewClient: onLoadStart from onPageStarted, onLoadFinish from
     * onPageFinished, and onLoadError with the WebView error code from onReceivedError.
     */
    public static interface BrowserPageListener {
        public void onLoadStart();
        
        public void onLoadFinish();
        
        public void onLoadError(int error);
    }
    
    /**
     * Minimum stay in milliseconds before onPause reports stay time; for example a 2500 ms visit
     * is not reported and a 4000 ms visit is.
     */
    final long MIN_STAY_MILLIS = 3 * 1000;
    
    /**
     * Set true by onProgress and false by hideProgress; stopOrReload reads it to choose between
     * stopping and reloading.
     */
    public boolean                  loading           = false;
    protected String                initialUrl;
    protected boolean               useDayNight       = false;
    protected boolean               nightMode         = false;
    protected WebJsBridge           jsBridge;
    protected BrowserPageListener   pageListener;
    public WebView                  webView;
    private ProgressBar             progressBar;
    private boolean                 fullscreenEnabled = true;
    private ArticleSettings            articleConfig;
    private Resources               resources;
    private boolean                 finishOnClose     = false;
    private boolean                 appCacheEnabled   = false;
    /**
     * Read from the "ad_id" argument; a positive value marks an ad page, which turns on ad stats
     * and history reports and skips the isDownloadAllowed check in handleDownload.
     */
    long                            adId              = 0;
    /**
     * Set in onResume; onPause subtracts it from the current time to get the stay duration.
     */
    private long                    pageStartTime     = 0;
    private int                     adFrom;
    private String                  gdLabel;
    private String                  gdExtJson;
    private JSONObject              wapHeaders;
    /**
     * True when adId is positive or gd_label is non-empty; gates the stay-time report in onPause
     * and the ad destroy report in onDestroy.
     */
    private boolean                 adStatsEnabled;
    private DialogEventListener     dialogListener;
    BrowserChromeClient             chromeClient;
    /**
     * Non-null only while a full-screen video view is attached to customViewFrame;
     * BrowserChromeClient uses it to reject a second view and to know what to remove.
     */
    View                            customView;
    FullscreenVideoFrame            customViewFrame;
    WebChromeClient.CustomViewCallback customViewCallback;
    Handler                         handler;
    DownloadSettings                releasable;
    LargeImageLoader                imageLoader;
    Context                         context;
    /**
     * Set by doUpdateVisitedHistory; while it is still false after a download starts, the page
     * never navigated, so a finishOnClose activity is closed.
     */
    boolean                         historyUpdated    = false;
    /**
     * Posted 500 ms after showWebView and cancelled by each onProgress, so a new load that starts
     * in that window keeps the bar visible.
     */
    Runnable                        progressHideTask;
    boolean                         useWebviewTitle   = false;
    public BrowserStatsReporter     statsReporter;
    String                          trackKey;
    
    /**
     * Passes the web view's back/forward list with the given message to AppUtil for logging under
     * this class's tag.
     */
    static void logWebEvent(WebView webView, String msg) {
        AppUtil.logBackForwardList(webView, "BrowserFragment", msg);
    }
    
    /**
     * When on, the activity finishes after a download whose page recorded no history: right away
     * if no confirm dialog appears, otherwise when the dialog is dismissed.
     */
    public void setFinishOnClose(boolean on) {
        this.finishOnClose = on;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(getLayoutId(), container, false);
        progressBar = (ProgressBar) contentView
                .findViewById(ResourcesId.inst().getId("id", "jrtt_ss_htmlprogessbar"));
        webView = findWebView(contentView);
        // Stays hidden until showWebView runs on full progress or on an error, so a half-loaded
        // page is not shown.
        webView.setVisibility(View.INVISIBLE);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        customViewFrame = (FullscreenVideoFrame) contentView
                .findViewById(ResourcesId.inst().getId("id", "jrtt_customview_layout"));
        // Leaving full screen from the frame goes through the chrome client's onHideCustomView, so
        // the same teardown runs as when the page itself exits full screen.
        customViewFrame.setListener(new FullscreenVideoFrame.Listener() {
            @Override
            public void onExitFullscreen() {
                if (null != chromeClient) {
                    chromeClient.onHideCustomView();
                }
                
            }
            
        });
        return contentView;
    }
    
    /**
     * Overridable layout and web-view lookups for subclasses; both resolve resource ids by name
     * through ResourcesId.
     */
    protected int getLayoutId() {
        return ResourcesId.inst().getId("layout", "jrtt_browser_fragment");
    }
    
    protected WebView findWebView(View contentView) {
        return (WebView) contentView.findViewById(ResourcesId.inst().getId("id", "jrtt_ss_webview"));
    }
    
    /**
     * Creates the bridge only once; it needs context and articleConfig, which onActivityCreated
     * assigns just before calling this.
     */
    protected void initJsBridge() {
        if (jsBridge == null) {
            jsBridge = articleConfig.createJsBridge(context);
            jsBridge.setHost(this);
            jsBridge.setWebView(webView);
        }
    }
    
    /**
     * On non-ad pages a URL that articleConfig disallows is only recorded as a banned-download
     * stat. Otherwise a stat JSON is built with url, referer_url, init_url (only when the current
     * page differs from the start URL), ad_id and, for non-ad pages, in_white_list, and AppUtil
     * shows a confirm dialog. Any exception is caught and ignored, so a failed download does
     * nothing.
     */
    @TargetApi(11)
    private void handleDownload(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
        try {
            final Activity activity = getActivity();
            if (activity == null)
                return;
            if (adId <= 0L && !articleConfig.isDownloadAllowed(url)) {
                JSONObject json = new JSONObject();
                JSONObject extJson = new JSONObject();
                extJson.put("url", url);
                if (webView != null) {
                    extJson.put("referer_url", webView.getUrl());
                }
                json.put("label", "browser");
                json.put("ext_json", extJson);
                AppUtil.sendDownloadBannedStat(activity, json);
                return;
            }
            JSONObject json = new JSONObject();
            JSONObject extJson = new JSONObject();
            extJson.put("url", url);
            String referer = null;
            if (webView != null) {
                referer = webView.getUrl();
                extJson.put("referer_url", referer);
            }
            if (!StringUtils.isEmpty(referer) && !referer.equals(initialUrl)) {
                extJson.put("init_url", initialUrl);
            }
            extJson.put("ad_id", adId);
            if (adId <= 0L) {
                extJson.put("in_white_list", 1);
            }
            json.put("label", "browser");
            json.put("ext_json", extJson);
            AlertDialog dialog = null;
            long[] receiver = new long[1];
            dialog = AppUtil.showDownloadConfirmDialog(activity, articleConfig,
                    url, userAgent, contentDisposition, mimetype,
                    contentLength, json, receiver);
            // No dialog came back, so the finishOnClose check runs at once instead of waiting for
            // a dismiss.
            if (dialog == null) {
                if (finishOnClose && !historyUpdated && !activity.isFinishing()) {
                    activity.finish();
                }
            } else {
                // kept in a field so the weakly held listener stays alive
                dialogListener = new DialogEventListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        
                    }
                    
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (finishOnClose && !historyUpdated
                                && !activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                };
                dialog.setOnDismissListener(new WeakDialogListener(dialogListener));
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Order matters: handler, context and articleConfig are set before initJsBridge and the
     * web-view setup that use them, and statsReporter and initialUrl are set before the first load
     * so the clients' callbacks find them.
     */
    @Override
    @TargetApi(11)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler = new WeakHandler(this);
        progressHideTask = new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        };
        context = getActivity();
        articleConfig = ArticleSettings.getInstance();
        resources = context.getResources();
        fullscreenEnabled = articleConfig.isVideoFullscreenEnabled();
        initJsBridge();
        // Hardware acceleration is off if the argument asks for it; only when the argument leaves
        // it on is the global setting consulted.
        boolean disableHwAccel = false;
        String url = "";
        Bundle bundle = getArguments();
        String referer = null;
        trackKey = null;
        if (bundle != null) {
            disableHwAccel = bundle.getBoolean(
                    "bundle_no_hw_acceleration", false);
            appCacheEnabled = bundle.getBoolean(
                    "bundle_enable_app_cache", false);
            url = bundle.getString("bundle_url");
            // A missing URL becomes an empty string so parseTrackKey and the load calls get a
            // non-null value.
            if (url == null)
                url = "";
            trackKey = bundle.getString("webview_track_key");
            useDayNight = bundle.getBoolean("bundle_use_day_night", false);
            referer = bundle.getString("referer");
            adId = bundle.getLong("ad_id", 0);
            useWebviewTitle = bundle.getBoolean("bundle_user_webview_title", false);
            adFrom = bundle.getInt("bundle_app_ad_from", 0);
            gdLabel = bundle.getString("gd_label");
            gdExtJson = bundle.getString("gd_ext_json");
            String wapHeadersString = bundle
                    .getString("wap_headers");
            // Malformed header JSON is ignored; wapHeaders stays null and the load falls back to
            // the referer path.
            if (!StringUtils.isEmpty(wapHeadersString)) {
                try {
                    wapHeaders = new JSONObject(wapHeadersString);
                } catch (JSONException e) {
                    
                }
            }
        }
        if (!disableHwAccel) {
            disableHwAccel = articleConfig.isHardwareAccelerationDisabled();
        }
        // Cookie setup failures are swallowed so the page still loads without cookie
        // configuration.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            configureCookies(cookieManager);
        } catch (Throwable t) {
            
        }
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                handleDownload(url, userAgent, contentDisposition, mimetype,
                        contentLength);
            }
        });
        WebViewConfigurator.from(getActivity()).enableHardwareAcceleration(!disableHwAccel).apply(webView);
        articleConfig.setupWebView(webView);
        webView.setWebViewClient(new BrowserWebViewClient());
        chromeClient = new BrowserChromeClient();
        webView.setWebChromeClient(chromeClient);
        WebSettings settings = webView.getSettings();
        // With the app cache option, cached copies are used even when stale and the network only
        // on a miss; otherwise WebView's default caching applies.
        settings.setCacheMode(appCacheEnabled ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        final String userAgent = settings.getUserAgentString();
        if (!StringUtils.isEmpty(userAgent)) {
            AppLog.updateUserAgent(userAgent);
        }
        if (getActivity() instanceof BrowserActivity) {
            ((BrowserActivity) getActivity()).onPageClosed();
        }
        initialUrl = url;
        statsReporter = new BrowserStatsReporter();
        adStatsEnabled = (adId > 0L || !StringUtils.isEmpty(gdLabel));
        // A track key found in the URL overrides the "webview_track_key" argument.
        String trackKeyFromUrl = BrowserStatsReporter.parseTrackKey(url);
        if (!StringUtils.isEmpty(trackKeyFromUrl)) {
            trackKey = trackKeyFromUrl;
        }
        if (!StringUtils.isEmpty(trackKey)) {
            statsReporter.setTrackKey(trackKey);
        }
        // Non-empty wap_headers win over the referer: the page loads with those headers and the
        // referer argument is not sent.
        if (wapHeaders != null && wapHeaders.length() > 0) {
            HashMap<String, String> headers = new HashMap<String, String>();
            AppUtil.fillHeaders(headers, null, wapHeaders);
            AppUtil.loadUrlWithHeaders(url, webView, headers);
        } else {
            AppUtil.loadUrlWithReferer(url, webView, referer, true);
        }
    }
    
    public void loadUrl(String url) {
        loadUrlWithReset(url, false);
    }
    
    /**
     * Hides the web view again until the new page reaches full progress or fails, and reuses the
     * same header rule as the first load. With reset, history is cleared one second later rather
     * than at once, after the new load has begun.
     */
    public void loadUrlWithReset(String url, boolean reset) {
        if (webView == null) {
            return;
        }
        webView.setVisibility(View.INVISIBLE);
        if (wapHeaders != null && wapHeaders.length() > 0) {
            HashMap<String, String> headers = new HashMap<String, String>();
            AppUtil.fillHeaders(headers, null, wapHeaders);
            AppUtil.loadUrlWithHeaders(url, webView, headers);
        } else {
            AppUtil.loadUrl(url, webView);
        }
        if (reset) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearHistory();
                }
            }, 1000);
        }
    }
    
    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }
    
    /**
     * Forwards results to the chrome client, which may have started an activity on the page's
     * behalf.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Cancels a pending network block and lifts any block already applied, then restarts the stay
     * timer used by onPause.
     */
    @Override
    public void onResume() {
        if (webView != null) {
            webView.getSettings().setBlockNetworkLoads(false);
            if (handler != null) {
                handler.removeMessages(10011);
            }
        }
        pageStartTime = System.currentTimeMillis();
        super.onResume();
        WebViewHelper.resume(webView);
        if (imageLoader != null) {
            imageLoader.resume();
        }
        applyBackground();
        if (jsBridge != null) {
            jsBridge.onResume();
        }
    }
    
    @Override
    @TargetApi(11)
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        if (adStatsEnabled && statsReporter != null && activity != null && activity.isFinishing()) {
            statsReporter.onPageLeave(webView, new ArticleItem(0L), adId);
            long currentTimestamp = System.currentTimeMillis();
            long duration = currentTimestamp - pageStartTime;
            if (duration > MIN_STAY_MILLIS) {
                statsReporter.reportStayTime(activity, duration, adId);
            }
        }
        WebViewHelper.pause(webView);
        BrowserWebViewHelper.onPause(getActivity(), webView);
        // blocks network loads if the page is still in the background two minutes later
        if (handler != null && activity != null && !activity.isFinishing() && !jsBridge.isTrustedHost(initialUrl)) {
            handler.sendEmptyMessageDelayed(10011, 120000L);
        }
        if (jsBridge != null) {
            jsBridge.onPause();
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        if (imageLoader != null) {
            imageLoader.pause();
        }
    }
    
    /**
     * Releases the image loader, download settings, bridge and web view; the ad destroy report
     * needs adStatsEnabled, while the page destroy report is sent whenever a reporter exists.
     */
    @Override
    @TargetApi(11)
    public void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.stop();
            imageLoader = null;
        }
        if (releasable != null) {
            releasable.release();
            releasable = null;
        }
        if (adStatsEnabled && statsReporter != null) {
            statsReporter.onAdPageDestroy(getActivity(), adId);
        }
        if (statsReporter != null) {
            statsReporter.onPageDestroy(getActivity(), adId, trackKey);
        }
        if (jsBridge != null) {
            jsBridge.onDestroy();
        }
        BrowserWebViewHelper.release(webView);
    }
    
    /**
     * Handles the delayed message posted by onPause; loads are blocked only if the fragment is
     * still inactive, so a resume that arrived first leaves the network open.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 10011:
                if (!this.isActive() && webView != null) {
                    try {
                        webView.getSettings().setBlockNetworkLoads(true);
                    } catch (Exception e) {
                        
                    }
                }
                break;
        }
    }
    
    /**
     * Needs webView, so only valid after onCreateView.
     */
    public void stopOrReload() {
        if (loading) {
            webView.stopLoading();
        } else {
            webView.reload();
        }
    }
    
    /**
     * The day colour is always set first; the night colour replaces it only when useDayNight is on
     * and the global night mode is active.
     */
    protected void applyBackground() {
        webView.setBackgroundColor(resources.getColor(ResourcesId.inst().getId("color", "jrtt_browser_fragment_bg")));
        nightMode = articleConfig.isNightMode();
        Logger.d("BrowserFragment", String.valueOf(useDayNight));
        if (!useDayNight) {
            return;
        }
        if (nightMode) {
            webView.setBackgroundColor(resources.getColor(ResourcesId.inst().getId("color", "jrtt_browser_fragment_bg_night")));
        } else {
            webView.setBackgroundColor(resources.getColor(ResourcesId.inst().getId("color", "jrtt_browser_fragment_bg")));
        }
    }
    
    /**
     * Marks a load in progress and cancels a pending hide so the bar stays up; when
     * isProgressEnabled is false the bar is hidden instead.
     */
    public void onProgress(int newProgress) {
        loading = true;
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(newProgress);
        handler.removeCallbacks(progressHideTask);
        if (!isProgressEnabled()) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * Clears loading even when the bar is absent or already hidden.
     */
    public void hideProgress() {
        loading = false;
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            if (!isProgressEnabled()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Subclass hook; returning false keeps the progress bar hidden.
     */
    protected boolean isProgressEnabled() {
        return true;
    }
    
    /**
     * Shows the page after 100 ms and hides the bar after 500 ms. It runs both on full progress
     * and on errors, so it may be called several times per load; removing the old callback keeps
     * just one hide pending.
     */
    public void showWebView() {
        handler.removeCallbacks(progressHideTask);
        handler.postDelayed(progressHideTask, 500);
        webView.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                webView.setVisibility(View.VISIBLE);
            }
        }, 100);
    }
    
    protected void handleAppSchemeUri(Uri uri, WebView webView) {
        // Do nothing.
    }
    
    /**
     * Subclass hook for http and https URLs; returning true stops WebView from loading the URL
     * itself.
     */
    protected boolean shouldOverrideCustomUrl(WebView view, String url) {
        return false;
    }
    
    protected void configureCookies(CookieManager cookieManager) {
        
    }
    
    /**
     * Forwards page events to the bridge, stats reporter and page listener, and decides which
     * navigations WebView handles.
     */
    class BrowserWebViewClient extends BaseWebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            if (Logger.debug()) {
                if (!AppUtil.isHttpUrl(url))
                    Logger.d("BrowserFragment", "onLoadResource " + url);
            }
            WebJsBridge bridge = jsBridge;
            if (bridge != null) {
                try {
                    // Every loaded resource URL is offered to the bridge; its exceptions are
                    // swallowed so a bad dispatch does not break loading.
                    bridge.handleDispatchUrl(url);
                } catch (Exception e) {
                    
                }
            }
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Logger.debug())
                Logger.d("BrowserFragment", "shouldOverrideUrlLoading " + url);
            if (AppUtil.isHttpUrl(url)) {
                if (statsReporter != null) {
                    statsReporter.onOverrideUrl(view, url);
                }
                return shouldOverrideCustomUrl(view, url);
            }
            Uri uri;
            try {
                uri = Uri.parse(url);
                String scheme = uri.getScheme().toLowerCase();
                if (TextUtils.isEmpty(scheme)) {
                    return false;
                }
                if ("about".equals(scheme)) {
                    return false;
                }
                if ("bytedance".equals(scheme)) {
                    if (jsBridge != null && jsBridge.isBridgeUri(uri)) {
                        try {
                            jsBridge.handleUri(uri);
                        } catch (Exception e) {
                            Logger.w("BrowserFragment",
                                    "TTAndroidObj handleUri exception: " + e);
                        }
                    } else {
                        handleAppSchemeUri(uri, view);
                    }
                    // Consumed even when neither the bridge nor the subclass hook acted, so
                    // WebView never tries to load this scheme.
                    return true;
                }
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    return false;
                }
                if (articleConfig.interceptUrl(url)) {
                    return true;
                }
                if ("sslocal".equals(scheme) || "localsdk".equals(scheme)) {
                    url = ActivityHelper.replaceScheme(url);
                }
                try {
                    // Any other scheme is handed to another activity and the WebView stays on the
                    // current page.
                    openExternalUrl(url);
                } catch (Exception e) {
                    Logger.w("TAG", "action view " + url + " exception: " + e);
                }
                return true;
            } catch (Exception e) {
                // Parse or handling failures fall through to false, leaving the URL to WebView.
                Logger.w("TAG", "view url " + url + " exception: " + e);
            }
            return false;
        }
        
        /**
         * Reveals the web view so the error page is visible, then notifies the listener and the
         * stats reporter with the error code.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showWebView();
            if (pageListener != null) {
                pageListener.onLoadError(errorCode);
            }
            if (statsReporter != null) {
                statsReporter.onReceivedError(view, errorCode, failingUrl);
            }
        }
        
        /**
         * Marks that the page navigated, which stops finishOnClose from closing the activity after
         * a later download; only ad pages report history changes.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                boolean isReload) {
            if (Logger.debug()) {
                Logger.v("BrowserFragment", "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
            historyUpdated = true;
            logWebEvent(view, "updateHistory");
            if (adId > 0L) {
                statsReporter.onUpdateHistory(view, url, isReload);
            }
        }
        
        /**
         * The stats reporter hears of the finished page before the listener, and the base class
         * runs last.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (Logger.debug()) {
                Logger.v("BrowserFragment", "onPageFinished " + url);
            }
            if (statsReporter != null) {
                statsReporter.onPageFinished(view, url);
            }
            if (pageListener != null) {
                pageListener.onLoadFinish();
            }
            super.onPageFinished(view, url);
        }
        
        /**
         * The start URL is passed along so the reporter can relate each page start to the first
         * page.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (Logger.debug()) {
                Logger.v("BrowserFragment", "onPageStarted " + url);
            }
            if (pageListener != null) {
                pageListener.onLoadStart();
            }
            if (statsReporter != null) {
                statsReporter.onPageStarted(view, url, true, initialUrl);
            }
        }
    }
    
    /**
     * Opens the URL in another activity through AppUtil, with BrowserActivity passed as the class
     * argument; failures are logged and ignored.
     */
    @TargetApi(11)
    protected void openExternalUrl(String url) {
        try {
            AppUtil.startActivityForUrl(getActivity(), url, null,
                    BrowserActivity.class);
        } catch (Exception e) {
            Logger.w("TAG", "action view " + url + " exception: " + e);
        }
    }
    
    /**
     * Drives the progress bar and visibility from load progress, applies page titles, manages
     * full-screen video and passes console and geolocation events to the bridge.
     */
    class BrowserChromeClient extends BaseWebChromeClient {
        BrowserChromeClient() {
            super(BrowserFragment.this);
        }
        
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Full progress (100) reveals the page; lower values only update the bar.
            onProgress(newProgress);
            if (newProgress >= 100) {
                showWebView();
            }
        }
        
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title becomes the activity title only when the "bundle_user_webview_title"
            // argument is set and the title is non-empty.
            if (useWebviewTitle && getActivity() != null && !StringUtils.isEmpty(title)) {
                getActivity().setTitle(title);
            }
        }
        
        /**
         * While a video view is already shown, a new one is refused by calling its callback at
         * once. Otherwise the title bar is hidden, the view is added to the frame and the activity
         * goes full screen; the callback is kept for onHideCustomView.
         */
        @Override
        public void onShowCustomView(View view,
                WebChromeClient.CustomViewCallback callback) {
            if (!fullscreenEnabled)
                return;
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            if (getActivity() != null
                    && getActivity() instanceof BaseThemeActivity) {
                ((BaseThemeActivity) getActivity()).hideTitleBar();
            }
            customViewCallback = callback;
            customViewFrame.addView(view);
            customView = view;
            ViewUtils.setFullScreen(getActivity(), true);
            customViewFrame.setVisibility(View.VISIBLE);
            customViewFrame.requestFocus();
        }
        
        /**
         * Undoes onShowCustomView in reverse order and then tells the page through the stored
         * callback; with no view shown it just drops the callback.
         */
        @Override
        public void onHideCustomView() {
            if (customView == null) {
                customViewCallback = null;
                return;
            }
            if (getActivity() != null
                    && getActivity() instanceof BaseThemeActivity) {
                ((BaseThemeActivity) getActivity()).showTitleBar();
            }
            customViewFrame.setVisibility(View.GONE);
            customViewFrame.removeView(customView);
            ViewUtils.setFullScreen(getActivity(), false);
            customView = null;
            customViewCallback.onCustomViewHidden();
        }
        
        @Override
        public void onConsoleMessage(String message, int lineNumber,
                String sourceID) {
            if (Logger.debug()) {
                Logger.d("BrowserFragment", message + " -- line " + lineNumber);
            }
            // Every console message is offered to the bridge as a possible local URL; bridge
            // exceptions are swallowed.
            try {
                WebJsBridge bridge = jsBridge;
                if (bridge != null) {
                    bridge.handleLocalUrl(message);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Geolocation prompts are delegated to the bridge; with no bridge the prompt gets no
         * answer here.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            WebJsBridge bridge = jsBridge;
            if (bridge != null) {
                bridge.showGeolocationPrompt(origin, callback);
            }
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            WebJsBridge bridge = jsBridge;
            if (bridge != null) {
                bridge.dismissGeolocationDialog();
            }
        }
        
    }
    
    public void onImageListClick(List<ImageInfo> imageList, int pos) {
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        if (!this.isViewValid())
            return;
    }
    
    /**
     * Returns true when the web view consumed back by moving back a page, false when the caller
     * should handle back itself.
     */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
    
}
