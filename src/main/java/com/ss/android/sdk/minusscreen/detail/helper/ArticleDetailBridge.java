/*
 * Extends a WebView JavaScript bridge for article detail pages: it adds method names to the public
 * and protected lists, answers those calls in handleApiCall, and turns article_impression URIs
 * into subject stat reports. It registers as a login listener when built and unregisters in
 * onDestroy, sending login or logout events to the page only when the account state really flips.
 * Comment posting and both video requests are asynchronous: each bumps its own sequence number and
 * keeps the JS callback id, and only the matching completion call from the host activity answers
 * the page. Page state changes are fanned out to every ArticleDetailBridge in sInstances, and each
 * forwards them only after its own page called addEventListener.
 */
package com.ss.android.sdk.minusscreen.detail.helper;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.ss.android.common.util.ParseUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.account.LoginListener;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.app.WebJsBridge;
import com.ss.android.sdk.app.ui.BaseFragment;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.ArticleHostListener;
import com.ss.android.sdk.minusscreen.common.data.PageStateCallback;
import com.ss.android.sdk.minusscreen.detail.ui.DetailActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailBridge extends WebJsBridge implements LoginListener {
    static {
        // Registers article_impression in the static sAllowedHosts map once, when the class loads,
        // so the entry is shared by every bridge instance.
        sAllowedHosts.put("article_impression", Boolean.TRUE);
    }    public DetailPage getPage() {
        // Returns null when the bridge was built with a context that is not a DetailPage, or when
        // the page has already been collected.
        return pageRef != null ? pageRef.get() : null;
    }
    /**
     * Held weakly so the bridge does not keep the page alive.
     */
    private WeakReference<DetailPage> pageRef;
    public ArticleDetailBridge(AppData commonBridge, Context context) {
        super(commonBridge, context);
        this.accountManager = SpipeData.getInstance();
        // Snapshot of the login state; onLoginStateChanged compares against it so that only real
        // transitions produce events.
        loggedIn = accountManager.isLoggedIn();
        this.commonBridge = commonBridge;
        if (context instanceof DetailPage) {
            pageRef = new WeakReference<>((DetailPage) context);
        }
        // Paired with removeLoginListener in onDestroy.
        accountManager.addLoginListener(this);
    }    @Override
    protected String getAppName() {
        return "NewsArticle";
    }
    @Override
    public void handleUri(Uri uri) {
        // Any exception, including one thrown from super.handleUri, is swallowed, so a bad URI
        // from the page never propagates.
        try {
            if (uri == null) {
                return;
            }
            String host = uri.getHost();
            if ("article_impression".equals(host)) {
                // Each parameter is parsed with 0 as the fallback, and 0 fails the positivity
                // check below, so groupid=12 with an empty subjectid reports nothing.
                long groupId = ParseUtils.parseLong(uri.getQueryParameter("groupid"), 0L);
                long subjectId = ParseUtils.parseLong(uri.getQueryParameter("subjectid"), 0L);
                long itemId = ParseUtils.parseLong(uri.getQueryParameter("item_id"), 0L);
                int aggrType = ParseUtils.parseInt(uri.getQueryParameter("aggr_type"), 0);
                // Only subject and group ids must be positive; item id and aggregation type are
                // passed on even when they are 0.
                if (subjectId > 0 && groupId > 0) {
                    commonBridge.reportSubjectStat(subjectId, groupId, itemId, aggrType);
                }
            } else {
                super.handleUri(uri);
            }
        } catch (Exception e) {
            // 忽略
        }
    }    @Override
    protected void addPublicMethods(final List<String> methodSet) {
        super.addPublicMethods(methodSet);
        methodSet.add("is_visible");
        methodSet.add("is_login");
        // The comment and video methods are exposed only while the weak context still holds a
        // DetailActivity.
        Context ctx = mContextRef != null ? mContextRef.get() : null;
        if (ctx instanceof DetailActivity) {
            methodSet.add("comment");
            methodSet.add("playNativeVideo");
            methodSet.add("playVideo");
        }
    }
    @Override
    protected void addProtectedMethods(final List<String> methodSet) {
        super.addProtectedMethods(methodSet);
        Context ctx = mContextRef != null ? mContextRef.get() : null;
        if (ctx instanceof DetailActivity) {
            methodSet.add("systemShare");
        }
        // These two are added whatever the context is.
        methodSet.add("addEventListener");
        methodSet.add("page_state_change");
    }
    @Override
    protected void addLegacyMethods(final List<String> methodSet) {
        super.addLegacyMethods(methodSet);
    }
    @Override
    protected boolean handleApiCall(final JsMessage msg, final JSONObject data)
            throws JSONException {
        Context ctx = mContextRef != null ? mContextRef.get() : null;
        // Branches that fill data return true; branches that leave data empty return false. The
        // comment and video branches answer later through sendCallback.
        if ("comment".equals(msg.func)) {
            sendComment(msg.params, msg.callbackId);
            return false;
        } else if ("media_like".equals(msg.func)) {
            reportMediaLike(true, msg.params);
            return false;
        } else if ("media_unlike".equals(msg.func)) {
            reportMediaLike(false, msg.params);
            return false;
        } else if ("is_visible".equals(msg.func)) {
            Object obj = mHostRef != null ? mHostRef.get() : null;
            BaseFragment fragment = obj instanceof BaseFragment ? (BaseFragment) obj : null;
            // A missing or inactive host fragment reports code 0.
            if (fragment == null || !fragment.isActive()) {
                data.put("code", 0);
            } else {
                boolean isVisible = true;
                Activity act = getActivity();
                // When the fragment is a PageStateCallback and the activity an
                // ArticleHostListener, visible means being the primary page; otherwise any active
                // fragment counts as visible.
                if (fragment instanceof PageStateCallback && act instanceof ArticleHostListener) {
                    isVisible = ((ArticleHostListener) act).isPrimaryPage(
                            (PageStateCallback) fragment);
                }
                data.put("code", isVisible ? 1 : 0);
            }
            return true;
        } else if ("is_login".equals(msg.func)) {
            data.put("code", loggedIn ? 1 : 0);
            return true;
        } else if ("addEventListener".equals(msg.func)) {
            // Turns on delivery of page_state_change events to this page through sendPageState;
            // nothing turns it off again.
            stateChangeEnabled = true;
            data.put("code", 1);
            return true;
        } else if ("page_state_change".equals(msg.func)) {
            // Code 1 is returned even if the type is filtered out below or broadcastPageState
            // rejects the params.
            data.put("code", 1);
            if (msg.params != null) {
                String type = msg.params.optString("type");
                if ("pgc_action".equals(type) || "user_action".equals(type)
                        || "forum_action".equals(type)
                        ) {
                    // includeSelf is true, so the page that sent the change also receives it.
                    broadcastPageState(type, msg.params, true);
                }
            }
            return true;
        } else if ("systemShare".equals(msg.func)) {
            // Only stores the parsed share info in pendingShare; code is 1 when both platform and
            // url were parsed.
            data.put("code", fillAppInfo(msg.params) ? 1 : 0);
            return true;
        } else if ("panelDislike".equals(msg.func)) {
            long id = 0;
            String categoryName = null;
            if (msg.params != null) {
                id = msg.params.optLong("id");
                categoryName = msg.params.optString("category");
            }
            // optString yields an empty string for a missing category, so both a positive id and a
            // non-empty category are needed.
            if (id > 0 && !StringUtils.isEmpty(categoryName)) {
                // panelDislike and panelRefresh differ only in the boolean passed here.
                commonBridge.sendItemMessage(id, categoryName, true);
            }
            return false;
        } else if ("panelRefresh".equals(msg.func)) {
            long id = 0;
            String categoryName = null;
            if (msg.params != null) {
                id = msg.params.optLong("id");
                categoryName = msg.params.optString("category");
            }
            if (id > 0 && !StringUtils.isEmpty(categoryName)) {
                commonBridge.sendItemMessage(id, categoryName, false);
            }
            return false;
        } else if ("playNativeVideo".equals(msg.func)) {
            startNativeVideo(msg.params, msg.callbackId);
            return false;
        } else if ("playVideo".equals(msg.func)) {
            startVideo(msg.params, msg.callbackId);
            return false;
        } else if ("share_update".equals(msg.func)) {
            sendToJs(msg.params);
            return false;
        } else if ("displayRefreshTip".equals(msg.func)) {
            // Shows the refresh_tips text on the DetailPage.
            finishBrowserActivity(msg.params);
            return false;
        }
        return super.handleApiCall(msg, data);
    }
    private void finishBrowserActivity(JSONObject params) {
        Activity act = getActivity();
        if (params == null || act == null) {
            return;
        }
        String tip = params.optString("refresh_tips");
        if (StringUtils.isEmpty(tip)) {
            return;
        }
        // Needs both a live activity and a DetailPage reference; otherwise the tip is dropped
        // silently.
        DetailPage page = getPage();
        if (page != null) {
            page.showRefreshTip(tip);
        }
    }
    private void sendToJs(JSONObject params) {
        Activity act = getActivity();
        if (params == null || act == null) {
            return;
        }
    }
    protected AppData commonBridge;
    private void reportMediaLike(boolean like, JSONObject params) {
        if (params == null) {
            return;
        }
        long id = params.optLong("id");
        if (id <= 0) {
            return;
        }
        try {
            // Writes the status into the caller's params, 1 for like and 0 for unlike, so
            // broadcastPageState's 0/1 check passes; for example {id:42} is sent as a pgc_action
            // with {id:42,status:1}.
            params.put("status", toCode(like));
            broadcastPageState("pgc_action", params, true);
        } catch (JSONException e) {
            // 忽略
        }
    }
    private String pendingCommentCallback = null;
    private int commentSeq = 0;
    private void sendComment(JSONObject params, String callbackId) {
        // Clearing the old callback and bumping the sequence first means a late onCommentSaved for
        // an earlier request, such as seq 1 after commentSeq reached 2, is ignored.
        pendingCommentCallback = null;
        commentSeq++;
        String parent = null;
        String content = null;
        long commentId = 0;
        try {
            // If params is null the exception is caught and the fields stay null or 0, and the
            // request still goes to the activity.
            parent = params.optString("user_name");
            content = params.optString("text");
            commentId = params.optLong("comment_id");
        } catch (Exception e) {
            // 忽略
        }
        Object obj = mContextRef != null ? mContextRef.get() : null;
        DetailActivity activity = obj instanceof Activity ? (DetailActivity) obj : null;
        if (activity != null) {
            activity.sendComment(parent, content, commentId, commentSeq);
            pendingCommentCallback = callbackId;
        }
    }
    public void onCommentSaved(int seq, long commentId) {
        // Answers only the latest request, with a positive comment id and a stored callback;
        // clearing the callback afterwards makes the reply one-shot.
        if (seq > 0 && seq == commentSeq
                && commentId > 0 && !StringUtils.isEmpty(pendingCommentCallback)) {
            try {
                JSONObject json = new JSONObject();
                json.put("code", 1);
                json.put("comment_id", commentId);
                sendCallback(pendingCommentCallback, json);
            } catch (Exception e) {
                // 忽略
            }
            pendingCommentCallback = null;
        }
    }
    private SpipeData accountManager;
    private boolean loggedIn = false;
    private boolean stateChangeEnabled = false;
    @Override
    public void onLoginStateChanged(boolean login, int platform) {
        // The current state comes from the account manager rather than the login argument; if it
        // matches the cached value, no event is sent.
        boolean nowLogined = accountManager.isLoggedIn();
        if (nowLogined != loggedIn) {
            loggedIn = nowLogined;
            String eventName = nowLogined ? "login" : "logout";
            try {
                JSONObject json = new JSONObject();
                json.put("code", 1);
                sendEvent(eventName, json);
            } catch (Exception e) {
                // 忽略
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (accountManager != null) {
            accountManager.removeLoginListener(this);
        }
    }
    private static int toCode(boolean status) {
        return status ? 1 : 0;
    }
    private void sendPageState(String type, long id, int status) {
        // Dropped unless the page called addEventListener and the id is positive.
        if (id <= 0 || type == null || !stateChangeEnabled) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("id", id);
            json.put("status", status);
            sendEvent("page_state_change", json);
        } catch (Exception e) {
            // 忽略
        }
    }
    private void broadcastPageState(String type, JSONObject params, boolean includeSelf) {
        long id = 0;
        // The status defaults to -1, so a missing status is rejected; only 0 or 1 go out, and for
        // example {id:7,status:2} is dropped.
        int status = -1;
        if (params != null) {
            id = params.optLong("id");
            status = params.optInt("status", -1);
        }
        if (id <= 0 || (status != 0 && status != 1)) {
            return;
        }
        // Visits every registered bridge, skipping any that is not an ArticleDetailBridge; each
        // still applies its own stateChangeEnabled check in sendPageState.
        for (WebJsBridge jsBridge : sInstances) {
            ArticleDetailBridge bridge = null;
            if (jsBridge instanceof ArticleDetailBridge) {
                bridge = (ArticleDetailBridge) jsBridge;
            }
            if (bridge != null && (includeSelf || bridge != this)) {
                bridge.sendPageState(type, id, status);
            }
        }
    }
    @Override
    public boolean isTrustedHost(final String url) {
        // Bundled article pages under this asset path are accepted directly; every other URL
        // defers to the base rule.
        if (url != null && url.startsWith("file:///android_asset/article/")) {
            return true;
        }
        return super.isTrustedHost(url);
    }
    private ShareInfo pendingShare = null;
    @Override
    protected boolean isBrowserContext(Context ctx) {
        // A DetailActivity counts as a browser context in addition to whatever the base class
        // accepts.
        if (ctx instanceof DetailActivity) {
            return true;
        }
        return super.isBrowserContext(ctx);
    }
    private boolean fillAppInfo(JSONObject params) {
        Activity act = getActivity();
        if (params == null || act == null) {
            return false;
        }
        ShareInfo info = null;
        if (info == null) {
            ShareInfo shareInfo = new ShareInfo();
            try {
                // Parse errors are swallowed and lead to a false result.
                shareInfo.parseFrom(params);
                if (!StringUtils.isEmpty(shareInfo.platform) && !StringUtils.isEmpty(shareInfo.url)) {
                    // Kept only when both platform and url are non-empty, and it replaces any
                    // earlier pending share.
                    pendingShare = shareInfo;
                    return true;
                }
            } catch (Exception e) {
                // 忽略
            }
        }
        return false;
    }
    private String pendingVideoCallback = null;
    private int videoSeq = 0;
    private void startNativeVideo(JSONObject params, String callbackId) {
        // Uses the same one-shot sequence scheme as comments, with its own counter.
        pendingVideoCallback = null;
        videoSeq++;
        if (params != null) {
            String vidValue = "";
            int presentation = 0;
            int width = 0;
            int height = 0;
            int styleType = 0;
            try {
                vidValue = params.optString("vid");
                presentation = params.optInt("sp");
                JSONArray styleArray = params.optJSONArray("frame");
                // Indices 2 and 3 of the frame array are read as width and height. If frame is
                // missing, the exception keeps vid and sp, which were read earlier, while width,
                // height and styleType stay 0.
                width = styleArray.optInt(2);
                height = styleArray.optInt(3);
                styleType = params.optInt("status");
            } catch (Exception e) {
                // 忽略
            }
            Object obj = mContextRef != null ? mContextRef.get() : null;
            DetailActivity activity = obj instanceof Activity ? (DetailActivity) obj : null;
            if (activity != null) {
                // The callback is stored before updateVideo, so a reply made during that call
                // already finds it.
                pendingVideoCallback = callbackId;
                activity.updateVideo(vidValue, presentation, width, height, styleType, videoSeq);
            }
        }
    }
    public void onNativeVideoSized(int seq, String vid, int targetHeight) {
        // The answer carries the target height and vid, and only for the newest native video
        // request.
        if (seq > 0 && seq == videoSeq &&
                targetHeight > 0 && !StringUtils.isEmpty(pendingVideoCallback)) {
            try {
                JSONObject json = new JSONObject();
                json.put("code", 1);
                json.put("height", targetHeight);
                json.put("vid", vid);
                sendCallback(pendingVideoCallback, json);
            } catch (Exception e) {
                // 忽略
            }
            pendingVideoCallback = null;
        }
    }
    private String pendingFrameCallback = null;
    private int frameSeq = 0;
    private void startVideo(JSONObject params, String callbackId) {
        pendingFrameCallback = null;
        // This has a separate counter from videoSeq, so native video and frame requests never
        // cancel each other's replies.
        frameSeq++;
        if (params != null) {
            String urlValue = "";
            int width = 0;
            int height = 0;
            try {
                urlValue = params.optString("url");
                JSONArray styleArray = params.optJSONArray("frame");
                width = styleArray.optInt(2);
                // If frame is missing, width and height stay 0 while the url is still passed on.
                height = styleArray.optInt(3);
            } catch (Exception e) {
                // 忽略
            }
            Object obj = mContextRef != null ? mContextRef.get() : null;
            DetailActivity activity = obj instanceof Activity ? (DetailActivity) obj : null;
            if (activity != null) {
                pendingFrameCallback = callbackId;
                activity.updateVideoNotice(urlValue, width, height, frameSeq);
            }
        }
    }
    public void onVideoFrameSized(int seq, String url, int targetHeight) {
        // Same one-shot match as native video, but the answer echoes the url instead of a vid.
        if (seq > 0 && seq == frameSeq
                && targetHeight > 0 && !StringUtils.isEmpty(pendingFrameCallback)) {
            try {
                JSONObject json = new JSONObject();
                json.put("code", 1);
                json.put("height", targetHeight);
                json.put("url", url);
                sendCallback(pendingFrameCallback, json);
            } catch (Exception e) {
                // 忽略
            }
            pendingFrameCallback = null;
        }
    }
}
