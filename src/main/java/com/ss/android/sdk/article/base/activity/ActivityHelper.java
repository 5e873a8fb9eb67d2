/*
 * Routes web and app-scheme URLs to activities, and serves as an abstract trampoline activity for
 * deep links. The static helpers do three jobs: they rewrite local schemes to the app's snssdk
 * scheme, choose in openUrl between the built-in browser, the configured target activity, an
 * external handler or an installed package, and send every launch through startIntentSafely. An
 * instance reads its URI in onCreate, splits out host and path, and tries resolveIntent. If that
 * yields nothing, it hands the URI to the subclass's handleUri, then finishes itself.
 */
package com.ss.android.sdk.article.base.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.AccountTracker;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.utils.AppUtil;

import java.net.URLDecoder;

public abstract class ActivityHelper extends SSActivity {
    protected Uri mUri;
    protected String mHost;  // host of mUri
    protected String mPath;  // path of mUri
    protected boolean mFromSelf = false;  // whether started by the app itself ("is_from_self")

    protected SpipeData mAccountManager;

    private ArticleSettings mSdkAppData;

    /**
     * Set once through setApplication; when non-null, startIntentSafely launches every intent
     * through it instead of through the caller's context.
     */
    private static Application mApplication;

    public static void setApplication(Application application) {
        mApplication = application;
    }

    public static Application getHostApplication() {
        return mApplication;
    }

    public static String getSnssdkScheme() {
        return "snssdk" + AccountTracker.getAppId();
    }

    public static String replaceScheme(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            String snssdkScheme = getSnssdkScheme();
            String scheme = uri.getScheme();
            if ("sslocal".equals(scheme) || "localsdk".equals(scheme)) {
                url = snssdkScheme + url.substring(scheme.length());
            }
        } catch (Exception e) {
            return url;
        }
        return url;
    }

    /**
     * Starts the intent and swallows any Throwable, so callers never learn of a failure. An
     * application context is not an activity, so the application path always adds
     * FLAG_ACTIVITY_NEW_TASK. With no application set, only contexts whose class name lies outside
     * com.ss.android.sdk get the flag. A null intent is ignored.
     */
    public static void startIntentSafely(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        try {
            if (null != mApplication) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
            } else {
                // contexts outside the SDK start the activity in a new task
                if(!context.getClass().getName().contains("com.ss.android.sdk")) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);            
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a launch was attempted, not when it succeeded. Choices are tried in order:
     * http URLs go to BrowserActivity, and the app scheme with host webview goes through
     * buildBrowserIntent. Other app-scheme hosts go to the configured target activity. Other
     * schemes go to whatever resolves ACTION_VIEW, or, for snssdk-prefixed schemes with no
     * resolver, to the action com.ss.android.sdk. plus the scheme. If nothing was launched,
     * downloadUrl is taken as a package name and that app is launched when it is installed.
     */
    public static boolean openUrl(Context context, String url, String downloadUrl, Class<?>... extraParams) {
        boolean ret = false;
        try {
            if (null == context) {
                return false;
            }
            Intent intent;
            if (!StringUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (AppUtil.isHttpUrl(url)) {
                    intent = new Intent(context, BrowserActivity.class);
                    intent.setData(uri);
                    intent.putExtra("swipe_mode", 2);
                    startIntentSafely(context, intent);
                    ret = true;
                } else {
                    String scheme = uri.getScheme();
                    boolean isAppScheme = isAppScheme(scheme);
                    String host = uri.getHost();
                    if(isAppScheme && "webview".equals(host)){
                        intent = buildBrowserIntent(context, uri);
                        if (null != intent) {
                            ret = true;
                            intent.putExtra("swipe_mode", 2);
                            startIntentSafely(context, intent);
                        }
                    }
                    else if (isAppScheme) {
                        // Counted as handled even when no target activity class is configured, so
                        // app-scheme links never reach the downloadUrl fallback.
                        ret = true;
                        Class activityClass = ArticleSettings.getInstance().getTargetActivityClass();
                        if (null != activityClass) {
                            intent = new Intent(context, activityClass);
                            intent.setData(uri);
                            intent.putExtra("is_from_self", true);
                            startIntentSafely(context, intent);
                        }
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        if (ToolUtils.isIntentResolvable(context, intent)) {
                            ret = true;
                            intent.putExtra("open_url", url);
                            startIntentSafely(context, intent);
                        }
                        else if (null != scheme && scheme.startsWith("snssdk")) {
                            // Uses the same action prefix that onCreate checks; the open_url extra
                            // carries the full URL because this intent has no data.
                            intent = new Intent("com.ss.android.sdk." + scheme);
                            if (ToolUtils.isIntentResolvable(context, intent)) {
                                ret = true;
                                intent.putExtra("open_url", url);
                                startIntentSafely(context, intent);
                            }
                        }
                    }
                }
            }

            if (!ret && !StringUtils.isEmpty(downloadUrl)) {
                if (ToolUtils.isInstalledApp(context, downloadUrl)) {
                    ret = true;
                    intent = ToolUtils.getLaunchIntent(context, downloadUrl);
                    startIntentSafely(context, intent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Only sslocal and this app id's exact snssdk scheme count. localsdk returns false here even
     * though replaceScheme rewrites it, and so does a null or empty scheme.
     */
    public static boolean isAppScheme(String scheme) {
        if (StringUtils.isEmpty(scheme)) {
            return false;
        }
        if ("sslocal".equals(scheme)) {
            return true;
        }
        String snssdkScheme = getSnssdkScheme();
        return !StringUtils.isEmpty(snssdkScheme) && snssdkScheme.equals(scheme);
    }

    protected boolean mOpenInBrowser = false;
    protected String mAction = null;  // action
    protected int mIntParamA = -1;  // int param
    protected int mIntParamB = -1;  // int param

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(Logger.isDebug()) Logger.debug("AdsAppBaseActivity", "onNewIntent start task_id = " + getTaskId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Logger.isDebug()) Logger.debug("AdsAppBaseActivity", "onCreate start task_id = " + getTaskId());

        mAccountManager = SpipeData.getInstance();
        mSdkAppData = ArticleSettings.getInstance();

        Intent intent = getIntent();
        if (intent == null) {
            if (Logger.isDebug()) {
                Logger.debug("AdsAppBaseActivity", "onCreate finish intent == null");
            }

            if (!isFinishing()) {
                finish();
            }
            
            return;
        }

        String action = intent.getAction();
        mFromSelf = intent.getBooleanExtra("is_from_self", false);

        // Only actions beginning with com.ss.android.sdk. take the URI from the open_url extra,
        // which matches the custom-action launch in openUrl. In every other case, and when the
        // extra is empty, the intent data is used.
        if(!StringUtils.isEmpty(action) && action.indexOf("com.ss.android.sdk.") == 0) {
            String url = intent.getStringExtra("open_url");
            if (!StringUtils.isEmpty(url)) {
                mUri = Uri.parse(url);
            }
        }

        if(mUri == null) {
            mUri = intent.getData();
        }

        if (mUri == null) {
            if (Logger.isDebug()) {
                Logger.debug("AdsAppBaseActivity", "onCreate finish mUri == null");
            }

            if (!isFinishing()) {
                finish();
            }
            return;
        } else if(Logger.isDebug()) {
            Logger.debug("AdsAppBaseActivity", "onCreate finish mUri = " + mUri.toString());
        }

        initUriParts();

        handleUriRoute();

        if(Logger.isDebug()) Logger.debug("AdsAppBaseActivity", "onCreate end");

        // Reached after every successful route, so this activity only forwards the link and does
        // not stay open after onCreate.
        finish();
    }

    private void initUriParts() {
        mHost = mUri.getHost();
        mPath = mUri.getPath();
    }

    private void handleUriRoute() {
        if (!startCommonActivity()) {
            handleUri();
        }
    }

    /**
     * A true result makes handleUriRoute skip handleUri. Launches not marked is_from_self get
     * FLAG_ACTIVITY_NEW_TASK. startIntentSafely catches everything itself, so a failed start still
     * reports true here.
     */
    private boolean startCommonActivity() {
        if(Logger.isDebug()) Logger.debug("AdsAppBaseActivity", "startCommonActivity start");
        Intent intent = resolveIntent();

        if (null == intent) {
            return false;
        }

        try {
            if (!mFromSelf) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startIntentSafely(this, intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Maps the host to an intent. An empty host opens this package's launch intent, profile uses
     * getProfileIntent, and profile_manager returns whatever adjustIntent makes of a null intent.
     * Every other host yields null, which sends routing to handleUri.
     */
    private Intent resolveIntent() {
        Intent intent = null;

        if(StringUtils.isEmpty(mHost)) {
            return ToolUtils.getLaunchIntent(this, getPackageName());
        } else if("profile".equals(mHost)) {
            intent = getProfileIntent();
        }else if("profile_manager".equals(mHost)) {
            intent = adjustIntent(intent);
        }

        return intent;
    }

    /**
     * Needs a url query parameter naming the page; without it, or on any exception, null is
     * returned. The target class is BrowserActivity unless extraParams supplies one. rotate, no_hw
     * and hide_more take effect only for the value 1. ad_id is added as a long only when it
     * parses, and title, the gd_ fields, webview_track_key and wap_headers are copied when
     * non-empty.
     */
    public static Intent buildBrowserIntent(Context context, Uri uri, Class<?> ...extraParams) {
        try {
            if (null == uri){
                return null;
            }
            Class targetClass = BrowserActivity.class;
            if(null != extraParams && extraParams.length > 0) {
                targetClass = extraParams[0];
            }
            Intent intent = new Intent(context, targetClass);
            String url = uri.getQueryParameter("url");
            if (StringUtils.isEmpty(url)) {
                return null;
            }

            boolean isRotate = (null == uri) ? false : isTrueParam(uri.getQueryParameter("rotate"));
            boolean isHWAccelerationDisabled = (null == uri) ? false : isTrueParam(uri.getQueryParameter("no_hw"));
            boolean isHideMore = (null == uri) ? false : isTrueParam(uri.getQueryParameter("hide_more"));
            String adidString = uri.getQueryParameter("ad_id");
            if (!StringUtils.isEmpty(adidString)) {
                try {
                    intent.putExtra("ad_id", Long.parseLong(adidString));
                } catch (Exception e) {
                }
            }

            // getQueryParameter already returns a percent-decoded value, and URLDecoder decodes it
            // again. A target URL encoded twice in the link therefore comes out plain, and a plus
            // sign becomes a space.
            url = URLDecoder.decode(url, "UTF-8");

            intent.setData(Uri.parse(ArticleSettings.getInstance().rewriteUrl(url)));

            intent.putExtra("swipe_mode", 2);
            intent.putExtra("show_toolbar", true);
            if (isRotate) {
                intent.putExtra("orientation", 0);
            }
            if (isHWAccelerationDisabled) {
                intent.putExtra("bundle_no_hw_acceleration", isHWAccelerationDisabled);
            }
            if(isHideMore) {
                intent.putExtra("hide_more", isHideMore);
            }
            String title = uri.getQueryParameter("title");
            if(!StringUtils.isEmpty(title)) {
                intent.putExtra("title", title);
            }
            String gd_label = uri.getQueryParameter("gd_label");
            if (!StringUtils.isEmpty(gd_label)){
                intent.putExtra("gd_label", gd_label);
            }

            String gd_ext = uri.getQueryParameter("gd_ext_json");
            if (!StringUtils.isEmpty(gd_ext)){
                intent.putExtra("gd_ext_json", gd_ext);
            }

            String webview_track_key = uri.getQueryParameter("webview_track_key");
            if (!StringUtils.isEmpty(webview_track_key)){
                intent.putExtra("webview_track_key", webview_track_key);
            }
            
            String wapHeaders = uri.getQueryParameter("wap_headers");
            if (!StringUtils.isEmpty(wapHeaders)) {
                intent.putExtra("wap_headers", wapHeaders);
            }
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Called by resolveIntent with null for the profile_manager host, so an override must build
     * and return its own intent; returning null sends routing to handleUri.
     */
    protected Intent adjustIntent(Intent intent) {
        // after override, return intent
        return intent;
    }

    private Intent getProfileIntent() {
        return null;
    }

    /**
     * -1 doubles as the missing marker, so an absent, non-numeric or literal -1 parameter all give
     * defaultValue; for example, ?gid=-1 with default 5 returns 5.
     */
    protected long getLongParam(String paramName, long defaultValue) {
        long ret = parseLongParam(paramName);
        if (ret == -1) {
            ret = defaultValue;
        }
        return ret;
    }

    protected long parseLongParam(String paramName) {
        long ret = -1;
        try {
            ret = Long.valueOf(mUri.getQueryParameter(paramName));
        } catch (Exception e) {
        }

        return ret;
    }

    protected int getIntParam(String paramName, int defaultValue) {
        int ret = parseIntParam(paramName);
        if (ret == -1) {
            ret = defaultValue;
        }
        return ret;
    }

    protected int parseIntParam(String paramName) {
        int ret = -1;
        try {
            ret = Integer.valueOf(mUri.getQueryParameter(paramName));
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Gives null for an absent parameter; the initial value is returned only when reading mUri
     * throws, as it does when mUri is null.
     */
    protected String getStringParam(String paramName) {
        String ret = "";
        try {
            ret = mUri.getQueryParameter(paramName);
        } catch (Exception e) {
        }

        return ret;
    }

    // deal uri and finish later.
    protected abstract void handleUri();

    /**
     * Only the exact string 1 counts as true; null, true and yes all give false.
     */
    protected static boolean isTrueParam(String param) {
        if (StringUtils.isEmpty(param)) {
            return false;
        }
        return "1".equals(param);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(Logger.isDebug()) Logger.debug("AdsAppBaseActivity", "onPause start task_id = " + getTaskId());

    }
}
