package com.ss.android.sdk.article.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import com.ss.android.common.app.AppHooks;
import com.ss.android.common.event.EventDispatcher;
import com.ss.android.common.util.AppConfig;
import com.ss.android.common.util.AppContextManager;
import com.ss.android.common.util.CallbackList;
import com.ss.android.common.util.DebugConfig;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.app.AppContext;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.ArticleItem;
import com.ss.android.sdk.article.base.account.model.ItemAction;
import com.ss.android.sdk.article.base.account.model.ItemType;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.activity.BaseThemeActivity;
import com.ss.android.sdk.article.base.activity.CommentActivity;
import com.ss.android.sdk.article.base.app.BrowserFragment;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.app.WebJsBridge;
import com.ss.android.sdk.article.base.account.AccountTracker;
import com.ss.android.sdk.article.base.app.ItemActionHelper;
import com.ss.android.sdk.article.base.app.adapter.CommentAdapter;
import com.ss.android.sdk.article.base.app.comment.CommentStatus;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.article.base.utils.MarkerInterface;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.user.NightModeSwitcher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * The settings the whole SDK reads: night mode, the flags and drafts the screens keep, and the
 * values the server may change. They live in the "app_setting" preferences: init loads them
 * (loadPreferences), setters write their key at once, and values marked dirty (settingsDirty) are
 * written when a screen pauses (savePreferences). Subclasses add their own keys through the same
 * three hooks and override the factory and policy methods.
 *
 * <p>One instance serves the process (setInstance/getInstance); the SDK singleton creates it.
 */
public class ArticleSettings implements WeakHandler.HandlerCallback, ItemActionListener {

    /** Dispatched through EventDispatcher after each sign-in state change. */
    public static final EventDispatcher.EventKey EVENT_LOGIN_CHANGED = new EventDispatcher.EventKey(1);

    /** Bytes of images and files downloaded in this process. */
    public static final AtomicLong downloadedBytes = new AtomicLong();

    private static final String PREFS_NAME = "app_setting";

    /** Darkens images in night mode: every channel is multiplied by 0x88/0xff. */
    private static final ColorFilter NIGHT_COLOR_FILTER =
            new PorterDuffColorFilter(0xff888888, PorterDuff.Mode.MULTIPLY);

    /** Comment states kept for reopened comment screens. */
    private static final int MAX_COMMENT_STATUS = 10;

    protected static ArticleSettings sInstance;

    private static volatile MarkerInterface sDownloadCallback;

    /** The application context; set from the config and again by init. */
    protected Context appContext;
    /** Main-thread handler whose messages reach handleMsg. */
    protected final WeakHandler mainHandler;
    /** Set when a value changed that savePreferences writes; cleared by the save. */
    protected boolean settingsDirty;
    /** Which lists allow toggling (see isToggleEnabled); -1 allows all, 0 none. */
    protected int toggleMask = -1;
    protected final UrlFilter urlFilter = new UrlFilter();
    protected final CallbackList<ArticleListener> articleListeners = new CallbackList<ArticleListener>();

    private final CallbackList<ChangeListener> settingsListeners = new CallbackList<ChangeListener>();
    private final Map<Long, CommentStatus> commentStatusCache =
            new LinkedHashMap<Long, CommentStatus>(MAX_COMMENT_STATUS, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Long, CommentStatus> eldest) {
                    return size() > MAX_COMMENT_STATUS;
                }
            };

    private boolean loaded;
    private boolean nightMode;
    /** Whether night mode was switched in this process. */
    private boolean nightModeToggled;
    private boolean commentHintShown;
    private boolean loginHintShown;
    private boolean commentClicked;
    private boolean diggClicked;
    private String commentDraft;
    private String repostDraft;
    /** Server-set values. */
    private String commentHint;
    private int filterMode;
    private boolean strictJsPermission;
    private boolean hardwareAccelerationDisabled;
    /** User choices kept across screens. */
    private int brightness = -1;
    private boolean mobilePlayAllowed;
    private String lastMobile;
    /** Whether the user confirms the number before an SMS code is sent (LoginInputHelper). */
    public boolean needSendConfirm;
    /** The item or category a report screen opened from the detail page reports on. */
    private String reportItemId;

    /**
     * Told of article changes (AppData sends them from its main-thread messages).
     */
    public interface ArticleListener {
        void onArticleUpdated(Article article);

        void onArticleDeleted(Article article);

        void onGroupUpdated(long groupId);
    }

    /**
     * Told when the settings change: night mode, the sign-in state, or values from the server.
     */
    public interface ChangeListener {
        default void onSettingsChanged() {
        }
    }

    /**
     * Rewrites URLs the SDK opens, by the server-set filter mode: 0 keeps them, 1 adds the common
     * request parameters.
     */
    public static class UrlFilter {
        public String filter(String url, int mode) {
            if (StringUtils.isEmpty(url) || mode != 1) {
                return url;
            }
            return BaseNetworkUtils.buildUrlFromString(url, true, false);
        }
    }

    /** The config is the SDK singleton (AbstractSdk.createConfig); its context is kept. */
    public ArticleSettings(AppConfig config) {
        Context context = config == null ? null : config.getContext();
        this.appContext = context == null ? null : context.getApplicationContext();
        this.mainHandler = new WeakHandler(Looper.getMainLooper(), this);
    }

    public static ArticleSettings getInstance() {
        return sInstance;
    }

    /** The same as getInstance(). */
    public static ArticleSettings getSettings() {
        return sInstance;
    }

    public static void setInstance(ArticleSettings settings) {
        sInstance = settings;
    }

    /** Whether the SDK runs with debug diagnostics (DebugConfig). */
    public static boolean isDebugMode() {
        return DebugConfig.getInstance().isEnabled();
    }

    /** The filter that dims images in night mode; one shared instance. */
    public static ColorFilter getNightColorFilter() {
        return NIGHT_COLOR_FILTER;
    }

    /** The filter for images by day: none, so this is null. */
    public static ColorFilter getDayColorFilter() {
        return null;
    }

    /**
     * The version the full-article URL of an item ends with. The SDK stores none, so this is 0,
     * which asks for the current version.
     */
    public static long getItemTimestamp(String itemKey) {
        return 0L;
    }

    /** The host's download callback (SsNewsApi.setDownloadCallback); null removes it. */
    public static void setDownloadCallback(MarkerInterface callback) {
        sDownloadCallback = callback;
    }

    /** Loads the stored settings; the SDK calls it once its singleton is set up. */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        loadPreferences(getPreferences(appContext));
        loaded = true;
    }

    /** Whether init has loaded the stored settings. */
    public boolean isLoaded() {
        return loaded;
    }

    public Context getContext() {
        return appContext;
    }

    /** The running SDK (AppContextManager), or null before it is created. */
    public AppContext getAppContext() {
        return AppContextManager.getAppContext();
    }

    protected SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    protected void loadPreferences(SharedPreferences sp) {
        nightMode = sp.getBoolean("is_night_mode", false);
        commentHintShown = sp.getBoolean("comment_hint_shown", false);
        loginHintShown = sp.getBoolean("login_hint_shown", false);
        commentClicked = sp.getBoolean("comment_clicked", false);
        diggClicked = sp.getBoolean("digg_clicked", false);
        commentDraft = sp.getString("comment_draft", null);
        repostDraft = sp.getString("repost_draft", null);
        commentHint = sp.getString("comment_hint", null);
        filterMode = sp.getInt("url_filter_mode", 0);
        toggleMask = sp.getInt("toggle_mask", -1);
        strictJsPermission = sp.getBoolean("strict_js_permission", false);
        hardwareAccelerationDisabled = sp.getBoolean("disable_hardware_acceleration", false);
        brightness = sp.getInt("brightness", -1);
        mobilePlayAllowed = sp.getBoolean("mobile_play_allowed", false);
        lastMobile = sp.getString("last_login_mobile", null);
    }

    protected void savePreferences(SharedPreferences.Editor editor) {
        editor.putBoolean("is_night_mode", nightMode);
        editor.putBoolean("comment_hint_shown", commentHintShown);
        editor.putBoolean("login_hint_shown", loginHintShown);
        editor.putBoolean("comment_clicked", commentClicked);
        editor.putBoolean("digg_clicked", diggClicked);
        editor.putString("comment_draft", commentDraft);
        editor.putString("repost_draft", repostDraft);
        editor.putString("comment_hint", commentHint);
        editor.putInt("url_filter_mode", filterMode);
        editor.putInt("toggle_mask", toggleMask);
        editor.putBoolean("strict_js_permission", strictJsPermission);
        editor.putBoolean("disable_hardware_acceleration", hardwareAccelerationDisabled);
        editor.putInt("brightness", brightness);
        editor.putBoolean("mobile_play_allowed", mobilePlayAllowed);
        editor.putString("last_login_mobile", lastMobile);
    }

    /**
     * Takes the server's values from a settings object; returns whether any changed. A missing key
     * keeps the current value. Subclasses call this first and add their own keys.
     */
    protected boolean applyRemoteSettings(JSONObject settings) {
        if (settings == null) {
            return false;
        }
        boolean changed = false;
        if (settings.has("comment_hint")) {
            String hint = getSettingString(settings, "comment_hint");
            if (!StringUtils.equal(hint, commentHint)) {
                commentHint = hint;
                changed = true;
            }
        }
        int mode = getSettingInt(settings, "url_filter_mode");
        if (mode >= 0 && mode != filterMode) {
            filterMode = mode;
            changed = true;
        }
        if (settings.has("toggle_mask")) {
            int mask = settings.optInt("toggle_mask", toggleMask);
            if (mask != toggleMask) {
                toggleMask = mask;
                changed = true;
            }
        }
        int strict = getSettingInt(settings, "strict_js_permission");
        if (strict >= 0 && (strict > 0) != strictJsPermission) {
            strictJsPermission = strict > 0;
            changed = true;
        }
        int noHwAccel = getSettingInt(settings, "disable_hardware_acceleration");
        if (noHwAccel >= 0 && (noHwAccel > 0) != hardwareAccelerationDisabled) {
            hardwareAccelerationDisabled = noHwAccel > 0;
            changed = true;
        }
        if (changed) {
            settingsDirty = true;
            notifySettingsChanged();
        }
        return changed;
    }

    /** The int under key, or -1 when it is missing or not a number. */
    protected int getSettingInt(JSONObject settings, String key) {
        if (settings == null || !settings.has(key)) {
            return -1;
        }
        return settings.optInt(key, -1);
    }

    /** The string under key, or null when it is missing or null. */
    protected String getSettingString(JSONObject settings, String key) {
        if (settings == null || !settings.has(key) || settings.isNull(key)) {
            return null;
        }
        return settings.optString(key, null);
    }

    /** Writes everything savePreferences puts, if something is dirty. */
    private void saveIfDirty() {
        if (!settingsDirty || appContext == null) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences(appContext).edit();
        savePreferences(editor);
        editor.apply();
        settingsDirty = false;
    }

    private void putBoolean(String key, boolean value) {
        if (appContext != null) {
            getPreferences(appContext).edit().putBoolean(key, value).apply();
        }
    }

    private void putInt(String key, int value) {
        if (appContext != null) {
            getPreferences(appContext).edit().putInt(key, value).apply();
        }
    }

    private void putString(String key, String value) {
        if (appContext != null) {
            getPreferences(appContext).edit().putString(key, value).apply();
        }
    }

    /** Called by AppStartup when one of the app's activities resumes. */
    public void onActivityResumed(Activity activity) {
    }

    /** Called by AppStartup when one of the app's activities pauses; saves dirty values. */
    public void onActivityPaused(Activity activity) {
        saveIfDirty();
    }

    /** Messages sent to mainHandler; the base sends none, subclasses handle theirs. */
    @Override
    public void handleMsg(Message msg) {
        Logger.d("ArticleSettings", "unhandled message " + msg.what);
    }

    public void addChangeListener(ChangeListener listener) {
        settingsListeners.addIfAbsent(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        settingsListeners.remove(listener);
    }

    private void notifySettingsChanged() {
        for (ChangeListener listener : settingsListeners) {
            if (listener != null) {
                listener.onSettingsChanged();
            }
        }
    }

    // ---- night mode

    public boolean isNightMode() {
        return nightMode;
    }

    public boolean isDayMode() {
        return !nightMode;
    }

    /** Stores the mode and, when it changed, tells NightModeManager's listeners. */
    public void setNightMode(boolean night) {
        if (night == nightMode) {
            return;
        }
        nightMode = night;
        nightModeToggled = true;
        putBoolean("is_night_mode", night);
        NightModeManager.dispatchNightChange(night);
        notifySettingsChanged();
    }

    /**
     * Whether views must reapply their colors: in night mode, or once the mode was switched in
     * this process (layouts carry the day look).
     */
    public boolean shouldRefreshTheme() {
        return nightMode || nightModeToggled;
    }

    /** The day-to-night resource ids the settings know (see NightModeSwitcher). */
    public ConcurrentHashMap<Integer, Integer> getColorMapping() {
        return NightModeSwitcher.getIdMap();
    }

    /** The reading brightness the user set on the detail screen (0-255), or -1 for none. */
    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int level) {
        if (brightness != level) {
            brightness = level;
            putInt("brightness", level);
        }
    }

    // ---- screens and dialogs

    /** A dialog builder in the current day or night look. */
    public AlertDialog.Builder createDialogBuilder(Context context) {
        return AppUtil.createAlertDialogBuilder(context, isNightMode());
    }

    /** How screens animate when closed (BaseThemeActivity.BACK_ANIMATION_*). */
    public int getBackAnimation() {
        return BaseThemeActivity.BACK_ANIMATION_DEFAULT;
    }

    public boolean shouldShowBackIcon() {
        return true;
    }

    public boolean shouldTintBackButton() {
        return true;
    }

    public BrowserFragment createBrowserFragment() {
        return new BrowserFragment();
    }

    public WebJsBridge createJsBridge(Context context) {
        return new WebJsBridge(this, context);
    }

    /** Settings-specific WebView setup, after the browser's own. */
    public void setupWebView(WebView webView) {
    }

    /** Whether the settings handle a non-http URL a page opens (the browser then leaves it). */
    public boolean interceptUrl(String url) {
        return false;
    }

    /** The URL as the SDK opens it, through the server-set filter mode. */
    public String filterUrl(String url) {
        return urlFilter.filter(url, getFilterMode());
    }

    /** The URL the SDK's browser opens for a link (goes through filterUrl). */
    public String rewriteUrl(String url) {
        return filterUrl(url);
    }

    public int getFilterMode() {
        return filterMode;
    }

    /** The Referer sent with http pages that have none; null sends none. */
    public String getDefaultReferer() {
        return null;
    }

    public boolean isVideoFullscreenEnabled() {
        return true;
    }

    public boolean isHardwareAccelerationDisabled() {
        return hardwareAccelerationDisabled;
    }

    /** Whether the user agreed to play videos over a mobile connection. */
    public boolean isMobilePlayAllowed() {
        return mobilePlayAllowed;
    }

    public void setMobilePlayAllowed(boolean allowed) {
        if (mobilePlayAllowed != allowed) {
            mobilePlayAllowed = allowed;
            putBoolean("mobile_play_allowed", allowed);
        }
    }

    /** Whether pages may start a download of the URL. */
    public boolean isDownloadAllowed(String url) {
        return true;
    }

    /** Whether a download of the URL starts without asking the user. */
    public boolean shouldSkipDownloadConfirm(String url) {
        return false;
    }

    /** Whether pages of untrusted hosts get only the JS bridge's public methods. */
    public boolean isStrictJsPermission() {
        return strictJsPermission;
    }

    /** The activity app-scheme links open (see getAppActivityClass). */
    public Class<? extends ActivityHelper> getTargetActivityClass() {
        return getAppActivityClass();
    }

    /** The activity that takes app-scheme links; by default the main activity. */
    public Class<? extends ActivityHelper> getAppActivityClass() {
        return getMainActivityClass();
    }

    /** The SDK's main activity; none in the base. */
    public Class<? extends ActivityHelper> getMainActivityClass() {
        return null;
    }

    /** Whether the list of the type (and category) lets the user toggle items. */
    public boolean isToggleEnabled(int type, String category) {
        return toggleMask != 0;
    }

    public boolean isFeatureEnabled() {
        return false;
    }

    // ---- comments

    public CommentActivity.CommentComponentFactory getCommentComponentFactory(CommentActivity activity) {
        return createCommentComponentFactory(activity);
    }

    /** The comment bar and adapter of the comment screen; null uses the screen's own. */
    public CommentActivity.CommentComponentFactory createCommentComponentFactory(Activity activity) {
        return null;
    }

    public CommentAdapter getCommentAdapter(ItemType type) {
        return null;
    }

    /** The app id the SDK runs under (as AccountTracker keeps it), 0 before one is known. */
    public static int getAppId() {
        try {
            return Integer.parseInt(AccountTracker.getAppId());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The feed's top bar has no user info bar in this SDK. */
    public static boolean shouldShowUserInfoBar() {
        return false;
    }

    /** Search runs on the web search page, the only kind this SDK has. */
    public int getUseWebSearch() {
        return 1;
    }

    public boolean isShareEnabled() {
        return true;
    }

    public void setReportItemId(String itemId) {
        reportItemId = itemId;
    }

    public String getReportItemId() {
        return reportItemId;
    }

    /** Records the action and uploads it (ItemActionHelper). */
    public void addItemAction(ItemAction action) {
        new ItemActionHelper(appContext, this).onItemAction(action, null);
    }

    /** A digg, bury, favorite or share was sent: the item's new state is recorded. */
    public void onActionSent(int type, long time, SpipeItem item) {
        onItemAction(type, item);
    }

    /** The server answered; new counts on the item are recorded too. */
    public void onActionResult(int type, long time, SpipeItem item, boolean changed) {
        if (changed) {
            onItemAction(type, item);
        }
    }

    /** The comment state saved when the item's comment screen was last left, or null. */
    public CommentStatus getCachedCommentStatus(SpipeItem item) {
        if (item == null) {
            return null;
        }
        synchronized (commentStatusCache) {
            return commentStatusCache.get(item.mGroupId);
        }
    }

    /** Keeps the comment state for the item (the last ten items); null forgets it. */
    public void saveCommentStatus(SpipeItem item, CommentStatus status) {
        if (item == null || item.mGroupId <= 0) {
            return;
        }
        synchronized (commentStatusCache) {
            if (status == null) {
                commentStatusCache.remove(item.mGroupId);
            } else {
                commentStatusCache.put(item.mGroupId, status);
            }
        }
    }

    public String getCommentDraft() {
        return commentDraft;
    }

    public void setCommentDraft(String draft) {
        commentDraft = draft;
        putString("comment_draft", draft);
    }

    public String getRepostDraft() {
        return repostDraft;
    }

    public void setRepostDraft(String draft) {
        repostDraft = draft;
        putString("repost_draft", draft);
    }

    /** The server-set hint of the comment box, or null for the layout's own. */
    public String getCommentHint() {
        return commentHint;
    }

    public String getRepostInputHint() {
        return null;
    }

    public boolean isCommentHintShown() {
        return commentHintShown;
    }

    public void setCommentHintShown(boolean shown) {
        commentHintShown = shown;
        putBoolean("comment_hint_shown", shown);
    }

    /** Records that the user opened a comment's menu. */
    public void setCommentClicked(CommentActivity activity, boolean clicked) {
        if (commentClicked != clicked) {
            commentClicked = clicked;
            putBoolean("comment_clicked", clicked);
        }
    }

    /** Records that the user digged a comment. */
    public void setDiggClicked(Context context, boolean clicked) {
        if (diggClicked != clicked) {
            diggClicked = clicked;
            putBoolean("digg_clicked", clicked);
        }
    }

    public boolean isDiggAnimEnabled() {
        return true;
    }

    public boolean isDiggIconOnLeft() {
        return true;
    }

    public boolean isUserClickLogEnabled() {
        return true;
    }

    // ---- items and account

    /** The item for the bundle and type (createSpipeItem). */
    public SpipeItem getSpipeItem(ArticleItem bundle, ItemType type) {
        return createSpipeItem(bundle, type);
    }

    /** A new item of the type; the base knows no item classes and returns null. */
    public SpipeItem createSpipeItem(ArticleItem bundle, ItemType type) {
        return null;
    }

    /** A user action on an item (ItemActionHelper), before it is uploaded. */
    public void onItemAction(ItemAction action, SpipeItem item) {
        if (action != null) {
            onItemAction(action.actionType, item);
        }
    }

    /** Hook for onItemAction with the action type. */
    protected void onItemAction(int actionType, SpipeItem item) {
    }

    /** An action the server has taken (ItemActionHelper), so it is no longer pending. */
    public void onItemRemoved(ItemAction action) {
        if (action != null && Logger.isDebug()) {
            Logger.d("ArticleSettings", "action done: " + action.tag + " " + action.item.mGroupId);
        }
    }

    /** Whether a favorite is also shared to the signed-in platforms. */
    public boolean isRepinEnabled() {
        return false;
    }

    public boolean hasShownLoginHint() {
        return loginHintShown;
    }

    public void setLoginHintShown(boolean shown) {
        loginHintShown = shown;
        putBoolean("login_hint_shown", shown);
    }

    /**
     * Whether a favorite can go on without asking the user to sign in, which is once the user is
     * signed in.
     */
    public boolean isLoginRequired() {
        return SpipeData.getInstance().isLoggedIn();
    }

    /**
     * Starts sign-in from an activity through the SDK's hook (AppHooks.Callback); with showHint
     * the favorite-needs-sign-in hint is shown first.
     */
    public void showLoginPrompt(Context context, boolean showHint) {
        if (!(context instanceof Activity)) {
            return;
        }
        if (showHint) {
            int hintId = ResourcesId.inst().getId("string", "jrtt_ss_hint_login_when_favor");
            if (hintId != 0) {
                Toast.makeText(context, hintId, Toast.LENGTH_SHORT).show();
            }
        }
        AppHooks.Callback callback = AppHooks.getCallback();
        if (callback != null) {
            callback.onActivityAttached((Activity) context);
        }
    }

    /** The mobile number last used to sign in, or null. */
    public String getLastMobile() {
        return lastMobile;
    }

    public void setLoginMobile(String mobile) {
        lastMobile = mobile;
        putString("last_login_mobile", mobile);
    }

    /** Called by SpipeData after each sign-in or sign-out attempt. */
    public void onLoginStateChanged(boolean success, int errorCode) {
        if (!success) {
            return;
        }
        // The cached comment states hold the previous user's diggs.
        synchronized (commentStatusCache) {
            commentStatusCache.clear();
        }
        notifySettingsChanged();
    }
}
