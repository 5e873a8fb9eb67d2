package com.ss.android.sdk.article.base.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ss.android.common.util.CallbackList;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.common.util.WebViewHelper;
import com.ss.android.sdk.app.AppContext;
import com.ss.android.sdk.app.ui.BaseFragment;
import com.ss.android.sdk.common.activity.DestroyableActivity;
import com.ss.android.sdk.applog.AppLog;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.activity.BrowserActivity;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.article.base.model.ImageInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebJsBridge implements WeakHandler.HandlerCallback {

    private static final String TAG = WebJsBridge.class.getSimpleName();

    /**
     * Share fields read from a JSON object: platform and title are required, and getString throws
     * JSONException when either is missing, while desc, image and url fall back to the empty
     * string that optString returns. A null object leaves every field unchanged.
     */
    public static class ShareInfo {
        public String platform;
        public String title;
        public String desc;
        public String image;
        public String url;

        public void parseFrom(JSONObject values) throws JSONException {
            if (values == null) {
                return;
            }

            platform = values.getString("platform");
            title = values.getString("title");
            desc = values.optString("desc");
            image = values.optString("image");
            url = values.optString("url");
        }
    }

    /**
     * Each bridge adds itself here in its constructor so that notifyJsConfigLoaded can reach every
     * live instance.
     */
    protected static CallbackList<WebJsBridge> sInstances = new CallbackList<WebJsBridge>();

    /**
     * Broadcasts a loaded partner config to all registered bridges; only a bridge whose pending
     * key equals key acts on it, and all others return at once.
     */
    static void notifyJsConfigLoaded(String key, PartnerInfo config, String host) {
        if (Logger.isDebug()) {
            Logger.debug(TAG, "onJsConfigLoaded " + key);
        }

        for (WebJsBridge jsbridge : sInstances) {
            if (jsbridge != null) {
                jsbridge.resolvePendingCallback(key, config, host);
            }
        }
    }

    /**
     * Takes the pending callback id and clears both pending fields before any other check, so a
     * config for this key is answered at most once. The reply goes out only if the page still
     * shows an http URL whose host equals host; otherwise it is dropped. code is 1 for a non-null
     * config and 0 for null, and the config becomes mCurrentConfig, which handleJsMessage then
     * uses to grant calls.
     */
    private void resolvePendingCallback(String key, PartnerInfo pkgNameInfo, String host) {

        if (key == null || !key.equals(mPendingKey) || StringUtils.isEmpty(mPendingCallbackId)) {
            return;
        }

        String callbackId = mPendingCallbackId;
        mPendingKey = null;
        mPendingCallbackId = null;

        WebView webView = getWebView();
        String loadedUrl = null;
        if (webView != null) {
            loadedUrl = webView.getUrl();
        }
        if (StringUtils.isEmpty(loadedUrl) || !AppUtil.isHttpUrl(loadedUrl)) {
            return;
        }

        try {
            String loadedHost = Uri.parse(loadedUrl).getHost();
            if (loadedHost == null || !loadedHost.equals(host)) {
                return;
            }

            JSONObject values = new JSONObject();
            values.put("code", pkgNameInfo != null ? 1 : 0);
            mCurrentConfig = pkgNameInfo;
            sendCallback(callbackId, values);
        } catch (Exception e) {
            //ignored
        }
    }

    public static boolean isApiLevel17OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    protected ArticleSettings mDelegate;

    /**
     * Context, WebView, host fragment and dialog are held weakly so the bridge does not keep them
     * alive; every user checks for null before use.
     */
    protected WeakReference<Context> mContextRef;
    protected WeakReference<WebView> mWebViewRef;
    protected WeakReference<BaseFragment> mHostRef;
    protected WeakReference<AlertDialog> mDialogRef;
    /**
     * A WeakHandler on the main looper with this bridge as callback, so messages posted from any
     * thread come back to handleMsg on the main thread.
     */
    protected Handler mHandler;

    protected static Map<String, Boolean> sAllowedHosts = new ConcurrentHashMap<String, Boolean>();

    static {
        sAllowedHosts.put("log_event", Boolean.TRUE);
        sAllowedHosts.put("download_app", Boolean.TRUE);
        sAllowedHosts.put("disable_swipe", Boolean.TRUE);
        sAllowedHosts.put("view_image_list", Boolean.TRUE);
        sAllowedHosts.put("close_current_page", Boolean.TRUE);
        sAllowedHosts.put("private", Boolean.TRUE);
        sAllowedHosts.put("dispatch_message", Boolean.TRUE);
        sAllowedHosts.put("refresh_user_info", Boolean.TRUE);
    }

    /**
     * mSupportList and mLegacySupportList are filled once, on the first call of fillAppInfo or
     * fillLaunchInfo; mSupportListLoaded is shared by both, so whichever runs first decides what
     * mSupportList holds.
     */
    private final JSONArray mSupportList = new JSONArray();
    private final JSONArray mLegacySupportList = new JSONArray();
    private boolean mSupportListLoaded = false;

    protected WeakReference<ImageViewer> mImageViewerRef;
    /**
     * Static inflate target shared by all bridges, locked by synchronizing on the array itself;
     * its 8192 bytes bound how large an inflated image list parseImageList accepts.
     */
    static final byte[] sInflateBuffer = new byte[8192];
    /**
     * Time of the last user info fetch, used to throttle refresh_user_info to one fetch per 3000
     * ms.
     */
    private long mLastRefreshTime = 0;

    /**
     * Method lists per group name, filled lazily by getMethodsForGroup.
     */
    private HashMap<String, List<String>> mMethodGroups = new HashMap<String, List<String>>();
    protected PartnerInfoManager mAuthManager;
    /**
     * Set by handleConfigRequest when a partner config must be fetched, and cleared by
     * resolvePendingCallback or by the next config call.
     */
    private String mPendingKey, mPendingCallbackId;
    /**
     * The partner config in force for the current page, set by a config answer and read by
     * handleJsMessage to grant calls and by fillLaunchInfo to expose ids.
     */
    private PartnerInfo mCurrentConfig = null;

    /**
     * A null context leaves mAuthManager null, and handleConfigRequest then answers every config
     * call with code 0.
     */
    public WebJsBridge(ArticleSettings delegate, Context context) {
        mDelegate = delegate;
        mContextRef = new WeakReference<Context>(context);
        mHandler = new WeakHandler(Looper.getMainLooper(), this);
        if (context != null) {
            mAuthManager = PartnerInfoManager.getInstance(context);
        }
        sInstances.add(this);
    }

    /**
     * Methods granted to any page whatever its host or config; handleJsMessage falls back to this
     * group when nothing else grants a call.
     */
    protected void addPublicMethods(List<String> list) {
        list.add("config");
        list.add("appInfo");
        list.add("close");
        list.add("gallery");
    }

    /**
     * Methods listed in supportList for newer pages but not granted through the public group.
     */
    protected void addProtectedMethods(List<String> list) {
        list.add("isAppInstalled");
        list.add("open");
    }

    /**
     * Granted to pages whose message version is below 2 when the delegate is not in strict mode,
     * and reported as supportList to version 1 or lower.
     */
    protected void addLegacyMethods(List<String> list) {
        list.add("isAppInstalled");
        list.add("open");
        list.add("appInfo");
        list.add("close");
        list.add("gallery");
    }

    /**
     * Known group names are built once through the add methods, which subclasses may override, and
     * then cached. Any other name yields a new empty list that is not cached, so an unknown group
     * grants nothing.
     */
    protected List<String> getMethodsForGroup(String group) {
        List<String> list = mMethodGroups.get(group);
        if (list != null) {
            return list;
        }

        list = new ArrayList<String>();

        boolean cache = true;
        if ("public".equals(group)) {
            addPublicMethods(list);
        } else if ("protected".equals(group)) {
            addProtectedMethods(list);
        } else if ("legacy".equals(group)) {
            addLegacyMethods(list);
        } else {
            cache = false;
        }

        if (cache) {
            mMethodGroups.put(group, list);
        }

        return list;
    }

    /**
     * The method list fillAppInfo reports, used only when it runs before fillLaunchInfo.
     */
    protected void addAllMethods(List<String> list) {
        list.add("isAppInstalled");
        list.add("appInfo");
        list.add("open");
        list.add("close");
        list.add("gallery");
    }

    public void setWebView(WebView webView) {
        mWebViewRef = new WeakReference<WebView>(webView);
    }

    public void setHost(BaseFragment host) {
        if (host != null) {
            mHostRef = new WeakReference<BaseFragment>(host);
        } else {
            mHostRef = null;
        }
    }

    /**
     * Passing null clears the viewer, so the image handlers fall back to a context that implements
     * ImageViewer.
     */
    public void setImageViewer(ImageViewer imageViewer) {
        mImageViewerRef = null;

        if (imageViewer != null) {
            mImageViewerRef = new WeakReference<ImageViewer>(imageViewer);
        }
    }

    public boolean isBridgeUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        try {
            if (!"bytedance".equals(uri.getScheme())) {
                return false;
            }

            String host = uri.getHost();
            if (!sAllowedHosts.containsKey(host)) {
                return false;
            }

        } catch (Exception e) {
            //ignored
            return false;
        }

        return true;
    }

    public void handleLocalUrl(String url) {
        if (isApiLevel17OrAbove()) {
            return;
        }

        if (url != null && url.startsWith("bytedance://")) {
            reportLocalEvent(url);
        }
    }

    /**
     * May run on a non-main thread, so it only checks the URL and posts the parsed Uri to
     * mHandler, leaving the real work to handleUri on the main thread. It returns true when a
     * message was queued, and false with no delegate, an empty URL, a URI that isBridgeUri rejects
     * or a parse error.
     */
    @JavascriptInterface
    public boolean reportLocalEvent(String url) {
        Logger.debug(TAG, "reportLocalEvent: " + url);
        if (mDelegate == null) {
            return false;
        }

        if (StringUtils.isEmpty(url)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            if (isBridgeUri(uri)) {
                Message msg = mHandler.obtainMessage(WHAT_LOCAL_URI);
                msg.obj = uri;
                mHandler.sendMessage(msg);
                return true;
            }
        } catch (Exception e) {
            //ignored
        }

        return false;
    }

    /**
     * What codes for mHandler: 10 carries a Uri for handleUri and 11 a JsMessage for
     * handleJsMessage.
     */
    private static final int WHAT_LOCAL_URI = 10;
    private static final int WHAT_JS_MSG = WHAT_LOCAL_URI + 1;

    /**
     * One call from the page's queue. parseMessageQueue does not set version, so messages built
     * there carry 0, which takes the version-below-2 branch in handleJsMessage and the legacy list
     * in fillLaunchInfo.
     */
    public static class JsMessage {
        public String type;
        public String callbackId;
        public String func;
        public JSONObject params;
        public int version;

        protected JsMessage() {
        }
    }

    /**
     * Main-thread dispatch of the handler messages; a message whose obj has the wrong type is
     * skipped, and exceptions from the handlers are swallowed so one bad message does not stop the
     * rest.
     */
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case WHAT_LOCAL_URI:
                try {
                    Uri uri = null;
                    if (msg.obj instanceof Uri) {
                        uri = (Uri) msg.obj;
                    }

                    if (uri != null) {
                        handleUri(uri);
                    }
                } catch (Exception e) {
                    //ignored
                }
                break;
            case WHAT_JS_MSG:
                if (msg.obj instanceof JsMessage) {
                    try {
                        handleJsMessage((JsMessage) msg.obj);
                    } catch (Exception e) {
                        //ignored
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The onBeforeClose hook runs first, even when the context is gone. The activity is finished
     * only if it is a DestroyableActivity that isBrowserContext accepts, is still active and is
     * not already finishing.
     */
    private void finishBrowserActivity(JSONObject config) {
        onBeforeClose(config);

        Context ctx = mContextRef != null ? mContextRef.get() : null;
        if (ctx == null) {
            return;
        }

        if (ctx instanceof DestroyableActivity && isBrowserContext(ctx)) {
            DestroyableActivity activity = (DestroyableActivity) ctx;
            if (activity.isActive() && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    protected void onBeforeClose(JSONObject config) {

    }

    /**
     * Decides which activities close_current_page may finish; subclasses can widen it beyond
     * BrowserActivity.
     */
    protected boolean isBrowserContext(Context ctx) {
        if (ctx instanceof BrowserActivity) {
            return true;
        }

        return false;
    }

    /**
     * Dispatches an accepted bridge URI by its host; any exception is logged and the call is
     * dropped.
     */
    public void handleUri(Uri uri) {
        try {
            String host = uri.getHost();
            if ("log_event".equals(host)) {
                String category = uri.getQueryParameter("category");
                String tag = uri.getQueryParameter("tag");
                String label = uri.getQueryParameter("label");
                // A missing or non-numeric value or ext_value makes parseLong throw, so the value
                // stays 0; an extra that is not valid JSON leaves extJson null.
                long value = 0;
                try {
                    value = Long.parseLong(uri.getQueryParameter("value"));
                } catch (Exception e) {
                    //ignored
                }
                long extValue = 0;
                try {
                    extValue = Long.parseLong(uri.getQueryParameter("ext_value"));
                } catch (Exception e) {
                    //ignored
                }
                JSONObject extJson = null;
                String extJsonStr = uri.getQueryParameter("extra");
                if (!StringUtils.isEmpty(extJsonStr)) {
                    try {
                        extJson = new JSONObject(extJsonStr);
                    } catch (Exception e) {
                        //ignored
                    }
                }
                EventLogger.onEventFull(mContextRef.get(), category, tag, label, value, extValue, extJson);
            } else if ("download_app".equals(host)) {
                String app_name = uri.getQueryParameter("app_name");
                String download_url = uri.getQueryParameter("download_url");

                // The download is tracked with label "jsbridge" and an ext_json holding the
                // download URL and the current page URL as referer_url. A JSON error leaves json
                // partly filled, but the download still starts.
                JSONObject json = new JSONObject();
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.put("url", download_url);
                    if (mWebViewRef != null) {
                        WebView webView = mWebViewRef.get();
                        if (webView != null) {
                            String referer_url = webView.getUrl();
                            extraJson.put("referer_url", referer_url);
                        }
                    }

                    json.put("label", "jsbridge");
                    json.put("ext_json", extraJson);
                } catch (Exception e) {
                    //ignored
                }
                AppUtil.handleDownloadUrl(download_url, app_name, mContextRef.get(), true, json);
            } else if ("disable_swipe".equals(host)) {
                Context ctx = mContextRef != null ? mContextRef.get() : null;
                // Only a context that implements SwipeListener can have swipe turned off; any
                // other context ignores the request.
                if (ctx instanceof SwipeListener) {
                    ((SwipeListener) ctx).disableSwipe();
                }
            } else if ("view_image_list".equals(host)) {
                try {
                    // An explicitly set viewer wins; otherwise the context is used if it
                    // implements ImageViewer, and with neither the request is ignored.
                    ImageViewer imageViewer = mImageViewerRef != null ? mImageViewerRef.get() : null;
                    if (imageViewer == null) {
                        Context ctx = mContextRef != null ? mContextRef.get() : null;
                        if (ctx instanceof ImageViewer) {
                            imageViewer = (ImageViewer) ctx;
                        }
                    }

                    if (imageViewer != null) {
                        List<ImageInfo> list = new ArrayList<ImageInfo>();
                        int index = parseImageList(uri, list);
                        if (!list.isEmpty()) {
                            imageViewer.showImages(list, index);
                        }
                    }
                } catch (Exception e) {
                    //ignored
                }
            } else if ("refresh_user_info".equals(host)) {
                // Throttles fetches: mLastRefreshTime starts at 0, so the first request always
                // passes. With later requests at 10000 and 12000 ms, the second is ignored because
                // 2000 is not over 3000 and it does not move the timestamp, so a request at 13001
                // passes.
                long currentTime = System.currentTimeMillis();
                long delt = currentTime - mLastRefreshTime;
                if (mContextRef != null && mContextRef.get() != null
                        && delt > 3000) {
                    mLastRefreshTime = currentTime;
                    SpipeData.getInstance().fetchUserInfo(mContextRef.get());
                }
            } else if ("close_current_page".equals(host)) {
                finishBrowserActivity(null);
            } else if ("private".equals(host)
                    || "dispatch_message".equals(host)) {
                // Passed on as the full URI string so handleDispatchUrl can match the exact
                // dispatch_message URL or the setresult prefix.
                handleDispatchUrl(uri.toString());
            }
        } catch (Exception e) {
            Logger.warn(TAG, "handleUri exception: " + e);
        }
    }

    /**
     * Fills list from the data parameter, URL-safe base64 of a deflated JSON array of image
     * objects, and returns the index parameter, or 0. The index is not range-checked here. Any
     * exception stops the parse: entries already added stay in list and the index read so far is
     * returned.
     */
    protected int parseImageList(Uri uri, List<ImageInfo> list) {
        if (list == null) {
            return 0;
        }
        int index = 0;
        try {
            String data = uri.getQueryParameter("data");
            if (StringUtils.isEmpty(data)) {
                return index;
            }


            // the image list arrives deflated and url-safe base64 encoded
            byte[] bytes = Base64.decode(data, Base64.URL_SAFE);
            // end() in the finally block frees the native inflater even if inflate throws.
            Inflater decompresser = new Inflater();
            decompresser.setInput(bytes);
            int resultLength = 0;
            String jsonList = null;

            // Held for the inflate and the string copy because the buffer is static and shared by
            // every bridge.
            synchronized (sInflateBuffer) {
                try {
                    resultLength = decompresser.inflate(sInflateBuffer);
                } finally {
                    decompresser.end();
                }
                // A single inflate call fills at most the buffer, so an output of 0 bytes or of
                // the full 8192, which may be cut short, is rejected and list stays empty; 8191
                // bytes or fewer are decoded as UTF-8.
                if (resultLength > 0 && resultLength < sInflateBuffer.length) {
                    jsonList = new String(sInflateBuffer, 0, resultLength, "UTF-8");
                } else {
                    return index;
                }
            }

            JSONArray json = new JSONArray(jsonList);
            int length = json.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = json.getJSONObject(i);
                list.add(ImageInfo.fromJson(obj, false));
            }

            String indexStr = uri.getQueryParameter("index");
            if (!StringUtils.isEmpty(indexStr)) {
                index = Integer.parseInt(indexStr);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "view_image_list exception: " + e);
        }

        return index;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {

    }

    /**
     * Does nothing for an empty origin, a null callback or a non-Activity context. A dialog still
     * showing from an earlier prompt is dismissed first, and only the newest dialog is kept in
     * mDialogRef. The dialog cannot be cancelled, so the user must press a button: disallow
     * invokes the callback with allow and retain false, and allow with both true.
     */
    public void showGeolocationPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        if (StringUtils.isEmpty(origin) || callback == null) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialog dlg = null;
        if (mDialogRef != null) {
            dlg = mDialogRef.get();
        }

        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }

        // Unlike reportLocalEvent, this path does not check mDelegate, so it needs a non-null
        // delegate.
        AlertDialog.Builder builder = mDelegate.createDialogBuilder(activity);
        // Title, message and button labels are looked up by resource name; the message formats
        // origin into its text.
        builder.setTitle(ResourcesId.inst().getId("string", "jrtt_geo_dlg_title"));
        builder.setMessage(activity.getString(
                ResourcesId.inst().getId("string", "jrtt_geo_dlg_message"), origin));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    callback.invoke(origin, false, false);
                    dialog.dismiss();
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    callback.invoke(origin, true, true);
                    dialog.dismiss();
                }
            }
        };
        builder.setNegativeButton(ResourcesId.inst().getId("string", "jrtt_geo_dlg_disallow"),
                listener
        );
        builder.setPositiveButton(ResourcesId.inst().getId("string", "jrtt_geo_dlg_allow"),
                listener
        );
        builder.setCancelable(false);
        dlg = builder.show();
        mDialogRef = new WeakReference<AlertDialog>(dlg);
    }

    /**
     * Only closes the dialog; the pending geolocation callback is not invoked.
     */
    public void dismissGeolocationDialog() {
        AlertDialog dlg = null;
        if (mDialogRef != null) {
            dlg = mDialogRef.get();
        }

        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    protected WebView getWebView() {
        return mWebViewRef != null ? mWebViewRef.get() : null;
    }

    /**
     * Returns null when the context is gone or is not an Activity, so callers such as
     * showGeolocationPrompt stop early.
     */
    protected Activity getActivity() {
        Context context = mContextRef != null ? mContextRef.get() : null;
        if (context == null) {
            return null;
        }

        return context instanceof Activity ? ((Activity) context) : null;
    }

    /**
     * Serializes values into a javascript: URL calling ToutiaoJSBridge._handleMessageFromToutiao;
     * with no live WebView the message is dropped silently.
     */
    private void sendToJs(JSONObject values) {
        if (values == null) {
            return;
        }

        WebView webView = getWebView();
        if (webView != null) {
            String js = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(" + values.toString() + ")";
            WebViewHelper.loadUrl(webView, js);

            if (Logger.isDebug()) {
                Logger.verbose(TAG, "js_msg " + js);
            }
        }
    }

    public void handleDispatchUrl(String url) {
        if (url == null) {
            return;
        }

        if (!url.startsWith("bytedance://")) {
            return;
        }

        // the page first signals queued messages, then hands the queue back through setresult
        String fetchQueue = "bytedance://dispatch_message/";
        String setResult = "bytedance://private/setresult/";
        try {
            if (url.equals(fetchQueue)) {
                WebView webView = getWebView();
                if (webView != null) {
                    WebViewHelper.loadUrl(webView, "javascript:ToutiaoJSBridge._fetchQueue()");
                }
            } else if (url.startsWith(setResult)) {
                int start = setResult.length();
                int end = url.indexOf('&', start);
                if (end > 0) {
                    String scene = url.substring(start, end);
                    String param = url.substring(end + 1);
                    if (scene.equals("SCENE_FETCHQUEUE") && param.length() > 0) {
                        parseMessageQueue(param);
                    }
                }
            }
        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * Only messages of type "call" are handled. config is answered before any grant check, and it
     * first clears the pending pair so a newer config request replaces an older pending one; with
     * no callback id there is nothing to answer.
     */
    private void handleJsMessage(JsMessage jsMessage) throws JSONException {
        if (!"call".equals(jsMessage.type)) {
            return;
        }

        JSONObject resp = new JSONObject();
        boolean isCall = false;
        if ("config".equals(jsMessage.func)) {
            mPendingKey = null;
            mPendingCallbackId = null;
            if (!StringUtils.isEmpty(jsMessage.callbackId)) {
                if (handleConfigRequest(jsMessage.callbackId, jsMessage.params, resp)) {
                    sendCallback(jsMessage.callbackId, resp);
                }
            }
            return;
        }

        PartnerInfo partnerInfo = null;
        boolean isTrustedHost = false;

        int hasPriv = 0;
        WebView webView = getWebView();
        String url = null;
        if (webView != null) {
            url = webView.getUrl();
        }

        // The grant check uses the last config answered for this bridge, not one looked up for the
        // current URL.
        partnerInfo = mCurrentConfig;
        isTrustedHost = isTrustedHost(url);

        // The call is granted in this order: a page host matched by isTrustedHost gets everything;
        // when strict mode is off, a message below version 2 may use the legacy list; otherwise
        // only the calls in the partner config are granted.
        if (isTrustedHost) {
            hasPriv = 1;
        } else if ((!mDelegate.isStrictJsPermission() && jsMessage.version < 2)) {
            List<String> supportedMethods = getMethodsForGroup("legacy");
            hasPriv = supportedMethods != null && supportedMethods.contains(jsMessage.func) ? 1 : 0;
        } else {
            hasPriv = partnerInfo != null && partnerInfo.calls.contains(jsMessage.func) ? 1 : 0;
        }

        // Whatever the tier, methods in the public group stay available, so config, appInfo, close
        // and gallery are never refused by this check.
        if (hasPriv == 0) {
            List<String> supportedMethods = getMethodsForGroup("public");
            hasPriv = supportedMethods != null && supportedMethods.contains(jsMessage.func) ? 1 : 0;
        }

        // appInfo is answered whenever a callback id is present, with fields chosen by
        // fillLaunchInfo according to the host and the config.
        if ("appInfo".equals(jsMessage.func)) {
            if (!StringUtils.isEmpty(jsMessage.callbackId)) {
                fillLaunchInfo(resp, jsMessage.version, partnerInfo, isTrustedHost);
                sendCallback(jsMessage.callbackId, resp);
            }
            return;
        } else if (hasPriv == 0) {
            // A refused call gets code -1 at once and never reaches handleApiCall.
            resp.put("code", -1);
            sendCallback(jsMessage.callbackId, resp);
            return;
        } else {
            isCall = handleApiCall(jsMessage, resp);
        }

        // handleApiCall returns false for close and for unknown names, so those calls get no
        // reply.
        if (!StringUtils.isEmpty(jsMessage.callbackId)) {
            if (isCall) {
                sendCallback(jsMessage.callbackId, resp);
            }
        }
    }

    /**
     * Returns true when resp is ready to send now and false when no reply should go out yet,
     * either because the URL is not http or because the answer was deferred. client_id wins over
     * clientID whenever the key exists, even if its value is empty. With no client id, no manager,
     * no URL or no WebView the answer is code 0, checked before the host, so even a matched host
     * without a client id gets 0. A host matched by isTrustedHost gets 1, a config cached for host
     * and client id gets 1 and becomes mCurrentConfig, a cache miss while offline gets 0, and a
     * miss while online is deferred.
     */
    private boolean handleConfigRequest(String callbackId, JSONObject values, JSONObject resp) throws JSONException {

        String clientId = null;
        if (values != null) {
            if (values.has("client_id")) {
                clientId = values.optString("client_id");
            } else {
                clientId = values.optString("clientID");
            }
        }

        if (StringUtils.isEmpty(clientId) || mAuthManager == null) {
            resp.put("code", 0);
            return true;
        }

        WebView webView = getWebView();
        String url = null;
        if (webView != null) {
            url = webView.getUrl();
        }

        if (StringUtils.isEmpty(url) || webView == null) {
            resp.put("code", 0);
            return true;
        }


        String host = null;
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception e) {
            //ignored
        }

        if (isTrustedHost(url)) {
            resp.put("code", 1);
            return true;
        }

        if (!AppUtil.isHttpUrl(url)) {
            return false;
        }

        PartnerInfo partnerInfo = mAuthManager.getPartnerInfo(host, clientId);
        if (partnerInfo == null) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                resp.put("code", 0);
                return true;
            }
        }

        if (partnerInfo != null) {
            mCurrentConfig = partnerInfo;
            resp.put("code", 1);
            return true;
        }

        // answered later by notifyJsConfigLoaded once the partner config arrives
        mPendingKey = PartnerInfo.buildKey(host, clientId);
        mPendingCallbackId = callbackId;
        return false;
    }

    /**
     * True only for an http URL whose host is one of four fixed domains or ends with a dot
     * followed by one of them. For example, a.news-portal.example matches, while
     * xnews-portal.example does not, because the suffix check needs the leading dot.
     */
    public boolean isTrustedHost(String url) {
        if (!AppUtil.isHttpUrl(url)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host == null) {
                return false;
            }


            if (host.equals("sdk-api.example") || host.endsWith(".sdk-api.example")
                    || host.equals("news-portal.example") || host.endsWith(".news-portal.example")
                    || host.equals("humor-community.example") || host.endsWith(".humor-community.example")
                    || host.equals("fun-content.example") || host.endsWith(".fun-content.example")) {
                return true;
            }
        } catch (Exception e) {
            //ignored
        }

        return false;
    }

    /**
     * Wraps values in the callback envelope the page expects (__msg_type "callback", __callback_id
     * and optional __params) and sends it through sendToJs; JSON errors are swallowed.
     */
    protected void sendCallback(String callbackId, JSONObject values) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("__msg_type", "callback");
            msg.put("__callback_id", callbackId);
            if (values != null) {
                msg.put("__params", values);
            }

            sendToJs(msg);
        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * Pushes a native event to the page with __msg_type "event" and __event_id; an empty event
     * name is ignored and null values leave out __params.
     */
    public void sendEvent(String event, JSONObject values) {
        try {
            if (StringUtils.isEmpty(event)) {
                return;
            }

            JSONObject msg = new JSONObject();
            msg.put("__msg_type", "event");
            msg.put("__event_id", event);
            if (values != null) {
                msg.put("__params", values);
            }

            sendToJs(msg);
        } catch (Exception e) {
            //ignored
        }
    }


    /**
     * Runs a granted call and returns whether resp should be sent as the reply; subclasses can
     * override it to add calls. gallery reports code 1 even if no viewer is found, and close
     * finishes only a BrowserActivity.
     */
    protected boolean handleApiCall(JsMessage jsMessage, JSONObject resp) throws JSONException {
        boolean isCall = false;
        String func = jsMessage.func;
        JSONObject params = jsMessage.params;
        if ("isAppInstalled".equals(func)) {
            isCall = handleIsAppInstalled(params, resp);
        } else if ("appInfo".equals(func)) {
            isCall = fillAppInfo(resp);
        } else if ("close".equals(func)) {
            Context ctx = mContextRef != null ? mContextRef.get() : null;
            if (ctx instanceof BrowserActivity) {
                ((BrowserActivity) ctx).finish();
            }
        } else if ("open".equals(func)) {
            handleOpenPage(jsMessage.params);
            resp.put("code", 1);
            isCall = true;
        } else if ("gallery".equals(func)) {
            resp.put("code", 1);
            handleShowImages(params, resp);
            isCall = true;
        }

        return isCall;
    }

    /**
     * The payload is NO_WRAP base64 of a JSON array of messages. Each entry needs __msg_type,
     * because getString throws and the catch outside the loop drops the rest of the array; entries
     * already posted still run. Entries with an empty type or func are skipped. Each valid entry
     * is posted on its own, so entries run in order on the main thread after this method returns.
     */
    private void parseMessageQueue(String params) {
        try {
            String js = new String(Base64.decode(params, Base64.NO_WRAP));
            if (Logger.isDebug()) {
                Logger.debug(TAG, js);
            }

            JSONArray array = new JSONArray(js);
            int N = array.length();
            for (int i = 0; i < N; i++) {
                JSONObject msg = array.getJSONObject(i);

                JsMessage jsMessage = new JsMessage();

                jsMessage.type = msg.getString("__msg_type");
                jsMessage.callbackId = msg.optString("__callback_id", null);
                jsMessage.func = msg.optString("func");
                jsMessage.params = msg.optJSONObject("params");

                if (!StringUtils.isEmpty(jsMessage.type) &&
                        !StringUtils.isEmpty(jsMessage.func)) {
                    Message osMsg = mHandler.obtainMessage(WHAT_JS_MSG);
                    osMsg.obj = jsMessage;
                    mHandler.sendMessage(osMsg);
                }
            }
        } catch (Exception e) {

            if (Logger.isDebug()) {
                Logger.warn(TAG, "failed to parse jsbridge msg queue " + params);
            } else {
                Logger.warn(TAG, "failed to parse jsbridge msg queue");
            }
        }
    }

    /**
     * installed is -1 for unknown (no params, no context, or neither field given), 1 for found and
     * 0 for not found. The package name is checked first, and open_url only when the result is not
     * yet 1. For example, a package that is not installed but an open_url some activity can handle
     * gives 1.
     */
    private boolean handleIsAppInstalled(JSONObject values, JSONObject resp) throws JSONException {
        if (values == null) {
            resp.put("installed", -1);
            return true;
        }

        String pkgName = values.optString("pkg_name");
        String openUrl = values.optString("open_url");
        int result = -1;
        Context ctx = mContextRef != null ? mContextRef.get() : null;
        if (ctx != null) {
            if (!StringUtils.isEmpty(pkgName)) {
                if (PackageUtils.isInstalledApp(ctx, pkgName)) {
                    result = 1;
                } else {
                    result = 0;
                }
            }

            if (result != 1 && !StringUtils.isEmpty(openUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(openUrl));
                if (PackageUtils.isIntentAvailable(ctx, intent)) {
                    result = 1;
                } else {
                    result = 0;
                }
            }
        }

        resp.put("installed", result);
        return true;
    }

    /**
     * Builds the plain app info reply, filling mSupportList from addAllMethods on first use.
     * mDelegate and its app context must be non-null, as getAppContext is used without a check.
     */
    private boolean fillAppInfo(JSONObject resp) throws JSONException {
        if (!mSupportListLoaded) {
            mSupportListLoaded = true;
            List<String> methods = new ArrayList<String>();
            addAllMethods(methods);
            try {
                for (String f : methods) {
                    mSupportList.put(f);
                }
            } catch (Exception e) {
                //ignored
            }
        }

        AppContext appInfo = mDelegate.getAppContext();
        String appName = getAppName();
        if (StringUtils.isEmpty(appName)) {
            appName = appInfo.getAppName();
        }
        resp.put("appName", appName);
        resp.put("appVersion", appInfo.getVersion());
        resp.put("versionCode", appInfo.getVersionCode());
        resp.put("netType", NetworkUtils.getNetworkType(appInfo.getContext()));
        resp.put("supportList", mSupportList);

        return true;
    }

    /**
     * Like fillAppInfo, but on first use it fills the lists from the public and protected groups
     * and a separate legacy list. Pages of version 1 or lower receive the legacy list as
     * supportList.
     */
    private void fillLaunchInfo(JSONObject resp, int version, PartnerInfo partnerInfo, boolean isTrustedHost)
            throws JSONException {
        if (!mSupportListLoaded) {
            mSupportListLoaded = true;

            try {
                List<String> list = getMethodsForGroup("public");
                for (String f : list) {
                    mSupportList.put(f);
                }

                list = getMethodsForGroup("protected");
                for (String f : list) {
                    mSupportList.put(f);
                }

                list = getMethodsForGroup("legacy");
                for (String f : list) {
                    mLegacySupportList.put(f);
                }

            } catch (Exception e) {
                //ignored
            }
        }

        AppContext appInfo = mDelegate.getAppContext();

        String appName = getAppName();
        if (StringUtils.isEmpty(appName)) {
            appName = appInfo.getAppName();
        }
        resp.put("appName", appName);
        resp.put("appVersion", appInfo.getVersion());
        resp.put("versionCode", appInfo.getVersionCode());
        resp.put("netType", NetworkUtils.getNetworkType(appInfo.getContext()));
        resp.put("supportList", version <= 1 ? mLegacySupportList : mSupportList);

        // device_id and user_id are exposed to a host matched by isTrustedHost, or to a partner
        // whose infos list names them. user_id is also sent only while logged in, and device_id
        // only when it is known.
        boolean inDeviceId = false, inuserId = false;
        if (isTrustedHost) {
            inDeviceId = true;
            inuserId = true;
        } else if (partnerInfo != null) {
            inDeviceId = partnerInfo.infos.contains("device_id");
            inuserId = partnerInfo.infos.contains("user_id");
        }

        String deviceId = AppLog.getDeviceId();
        if (inDeviceId && !StringUtils.isEmpty(deviceId)) {
            resp.put("device_id", deviceId);
        }

        SpipeData spipeData = SpipeData.getInstance();
        if (spipeData.isLoggedIn() && inuserId) {
            resp.put("user_id", spipeData.getUserId());
        }

        // In debug builds the partner's granted calls and infos are echoed back as callList and
        // infoList.
        if (partnerInfo != null && Logger.isDebug()) {
            JSONArray array = new JSONArray();
            for (String f : partnerInfo.calls) {
                array.put(f);
            }
            resp.put("callList", array);

            array = new JSONArray();
            for (String f : partnerInfo.infos) {
                array.put(f);
            }
            resp.put("infoList", array);
        }
    }

    /**
     * Hook for subclasses; returning null or empty makes the info replies use the name from
     * AppContext.
     */
    protected String getAppName() {
        return null;
    }

    /**
     * Shows images from image_list, keeping only entries for which isValid is true. Plain images
     * URLs are read only when no valid entry remains, and each must be http. An index out of range
     * falls back to 0: index 5 with three images shows the first. Null values throws inside the
     * try and is ignored.
     */
    private void handleShowImages(JSONObject values, JSONObject response) {
        try {
            ImageViewer imageViewer = mImageViewerRef != null ? mImageViewerRef.get() : null;
            if (imageViewer == null) {
                Context ctx = mContextRef != null ? mContextRef.get() : null;
                if (ctx instanceof ImageViewer) {
                    imageViewer = (ImageViewer) ctx;
                }
            }

            if (imageViewer == null) {
                return;
            }

            int index = values.optInt("index", 0);
            List<ImageInfo> list = new ArrayList<ImageInfo>();
            JSONArray array = values.optJSONArray("image_list");
            if (array != null && array.length() > 0) {
                int N = array.length();
                for (int i = 0; i < N; i++) {
                    ImageInfo info = ImageInfo.fromJson(array.getJSONObject(i), false);
                    if (info.isValid()) {
                        list.add(info);
                    }
                }
            }

            // plain urls are only used when no full image info was given
            if (list.isEmpty()) {
                array = values.optJSONArray("images");
            } else {
                array = null;
            }

            if (array != null && array.length() > 0) {
                int N = array.length();
                for (int i = 0; i < N; i++) {
                    String url = array.getString(i);
                    if (AppUtil.isHttpUrl(url)) {
                        list.add(new ImageInfo(url, null));
                    }
                }
            }

            if (index < 0 || index >= list.size()) {
                index = 0;
            }

            if (!list.isEmpty()) {
                imageViewer.showImages(list, index);
            }
        } catch (Exception e) {
            //ignored
        }
    }

    private void handleOpenPage(JSONObject params) {
        try {
            Context ctx = mContextRef != null ? mContextRef.get() : null;
            Activity activity = ctx instanceof Activity ? ((Activity) ctx) : null;
            if (activity == null) {
                return;
            }

            if (activity instanceof DestroyableActivity) {
                if (!((DestroyableActivity) activity).isActive()) {
                    return;
                }
            }

            String type = params.optString("type");
            if (StringUtils.isEmpty(type)) {
                return;
            }

            // only local page types are accepted, no full urls with a scheme
            if (type.indexOf(':') >= 0) {
                return;
            }

            UrlBuilder builder = new UrlBuilder("sslocal://" + type );

            JSONObject jsonArgs = params.optJSONObject("args");
            if (jsonArgs != null && jsonArgs.length() > 0) {
                Iterator<String> iter = jsonArgs.keys();
                while (iter.hasNext()) {
                    String name = iter.next();
                    Object val = jsonArgs.get(name);
                    if (val instanceof Integer) {
                        builder.addParam(name, (Integer) val);
                    } else if (val instanceof Long) {
                        builder.addParam(name, (Long) val);
                    } else if (val instanceof Double) {
                        builder.addParam(name, (Double) val);
                    } else if (val instanceof String) {
                        builder.addParam(name, (String) val);
                    }
                }
            }

            String url = builder.build();
            if (Logger.isDebug()) {
                Logger.verbose(TAG, "js open: " + url);
            }
            ActivityHelper.openUrl(activity, url, null, BrowserActivity.class);
        } catch (Exception e) {
            //ignored
        }
    }
}
