/*
 * Keeps one process-wide record of the signed-in account and its linked third-party platforms,
 * plus the endpoint URLs and action-name codes that go with it. Login, user-info and logout
 * requests run on background tasks and report back as numbered messages through a main-looper
 * handler into handleMsg. handleMsg updates the fields and platform flags, saves them to shared
 * preferences when something changed, and tells the host, the event bus and registered listeners.
 * init must run before getInstance, and loadSettings restores the stored state once per instance.
 */
package com.ss.android.sdk.article.base.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.ApiThread;
import com.ss.android.common.event.EventDispatcher;
import com.ss.android.common.util.CallbackList;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.SharedPrefsUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.applog.AppLog;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.task.AccountTask;
import com.ss.android.sdk.article.base.account.model.PlatformInfo;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.app.LoginCallBack;
import com.ss.android.sdk.article.base.utils.AppUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpipeData implements WeakHandler.HandlerCallback {

	/**
	 * Each of these is assigned exactly once in the static block below, by prefixing one of two
	 * fixed hosts to a path.
	 */
	public static final String LOGIN_URL;
	public static final String LOGOUT_URL;
	public static final String SSO_CALLBACK_URL;
	public static final String USER_INFO_URL;
	public static final String USER_LOGOUT_URL;
	public static final String USER_UPDATE_URL;
	public static final String MODIFY_GENDER_URL;
	public static final String USER_PROFILE_URL;
	public static final String UPLOAD_PHOTO_URL;
	public static final String BLOCK_LIST_URL;
	public static final String FOLLOWED_LIST_URL;
	public static final String FOLLOWING_LIST_URL;
	public static final String SUGGEST_USERS_URL;
	public static final String PLATFORM_FRIENDS_URL;
	public static final String RELATION_COUNTS_URL;
	public static final String BLOCK_CREATE_URL;
	public static final String BLOCK_CANCEL_URL;
	public static final String FOLLOW_URL;
	public static final String UNFOLLOW_URL;
	public static final String INVITE_URL;
	public static final String GET_FAVORITES_URL;
	public static final String GET_COMMENTS_URL;
	public static final String GET_ESSAY_COMMENTS_URL;
	public static final String ALL_COMMENTS_URL;
	public static final String GET_NEW_COMMENTS_URL;
	public static final String TAB_COMMENTS_URL;
	public static final String POST_MESSAGE_URL;
	public static final String SHARE_MESSAGE_URL;
	public static final String ITEM_ACTION_URL;
	public static final String BATCH_ACTION_URL;
	public static final String BATCH_ITEM_ACTION_URL;
	public static final String COMMENT_ACTION_URL;
	public static final String GET_UPDATES_URL;
	public static final String APP_SHARE_URL;
	public static final String DELETE_COMMENT_URL;
	public static final String RECENT_UPDATES_URL;
	public static final String UPDATE_COUNT_URL;
	public static final String USER_UPDATES_URL;
	public static final String USER_UPDATE_COUNT_URL;
	public static final String NOTIFICATIONS_URL;
	public static final String DELETE_NOTIFICATION_URL;
	public static final String UGC_DELETE_URL;
	public static final String ESSAY_PROFILE_URL;
	public static final String ESSAY_USER_PROFILE_URL;
	/**
	 * Static and shared by every caller. When it is set, getAvatarUrl and getUserName return its
	 * values instead of the stored fields, while the other getters still read the fields.
	 */
	private static LoginCallBack loginCallBack;

	/**
	 * This is plain concatenation, so it relies on every path passed to it starting with a slash,
	 * as each one in the static block does.
	 */
	private static String buildIbUrl(String path) {
		return "http://ib.snssdk.com" + path;
	}

	private static String buildIsubUrl(String path) {
		return "http://isub.snssdk.com" + path;
	}


    /**
     * The array index is the action code: "digg" is 1, "share_qq" is 15 and "unlike" is 19. The
     * null entries at 0, 14 and 16 are codes with no name. Appending a name gives it code 20
     * without disturbing the others, but inserting one in the middle would renumber every later
     * action.
     */
    private static final String[] ACTION_NAMES = {null, "digg", "bury", "download", "repin", "unrepin", "play",
            "share", "comment", "dislike", "undislike", "share_weixin", "share_wx_moments", "share_system", null,
            "share_qq", null, "share_qzone", "like", "unlike"};
    /**
     * Reverse lookup from action name to array index, filled once in the static block and read by
     * getActionCode.
     */
    private static final ConcurrentHashMap<String, Integer> ACTION_CODES;
    /**
     * Holds each of the numbers 0 to 5 exactly once, with 4 first, which is as many entries as
     * PLATFORM_NAMES has.
     */
    public static final int[] SHARE_ORDER;
    public static final String[] PLATFORM_NAMES;

    public static final int[] EMPTY_INTS_1;
    public static final int[] EMPTY_INTS_2;

    static {
        LOGIN_URL = buildIsubUrl("/2/auth/login/v2/");
        LOGOUT_URL = buildIsubUrl("/2/auth/logout/");
        SSO_CALLBACK_URL = buildIsubUrl("/2/auth/sso_callback/v2/");
        USER_INFO_URL = buildIsubUrl("/2/user/info/");
        USER_LOGOUT_URL = buildIsubUrl("/2/user/logout/");
        USER_UPDATE_URL = buildIsubUrl("/2/user/update/v2/");
        MODIFY_GENDER_URL = buildIbUrl("/2/essay/zone/modify_gender/");
        USER_PROFILE_URL = buildIsubUrl("/2/user/profile/v2/");
        UPLOAD_PHOTO_URL = buildIsubUrl("/2/user/upload_photo/");
        BLOCK_LIST_URL = buildIbUrl("/user/block/list/");
        FOLLOWED_LIST_URL = buildIbUrl("/user/followed/");
        FOLLOWING_LIST_URL = buildIbUrl("/user/following/");
        SUGGEST_USERS_URL = buildIsubUrl("/2/relation/suggest_users/");
        PLATFORM_FRIENDS_URL = buildIsubUrl("/2/relation/platform_friends/");
        RELATION_COUNTS_URL = buildIsubUrl("/2/relation/counts/v2/");
        BLOCK_CREATE_URL = buildIbUrl("/user/block/create/");
        BLOCK_CANCEL_URL = buildIbUrl("/user/block/cancel/");
        FOLLOW_URL = buildIsubUrl("/2/relation/follow/");
        UNFOLLOW_URL = buildIsubUrl("/2/relation/unfollow/");
        INVITE_URL = buildIsubUrl("/2/relation/invite/");
        GET_FAVORITES_URL = buildIsubUrl("/2/data/get_favorites/");
        GET_COMMENTS_URL = buildIsubUrl("/2/data/v4/get_comments/");
        GET_ESSAY_COMMENTS_URL = buildIsubUrl("/2/data/get_essay_comments/");
        ALL_COMMENTS_URL = buildIbUrl("/2/article/v3/all_comments/");
        GET_NEW_COMMENTS_URL = buildIsubUrl("/2/data/v1/get_new_comments/");
        TAB_COMMENTS_URL = buildIsubUrl("/article/v1/tab_comments/");
        POST_MESSAGE_URL = buildIsubUrl("/2/data/post_message/");
        SHARE_MESSAGE_URL = buildIsubUrl("/2/data/share_message/");
        ITEM_ACTION_URL = buildIsubUrl("/2/data/item_action/");
        BATCH_ACTION_URL = buildIsubUrl("/user_data/batch_action/");
        BATCH_ITEM_ACTION_URL = buildIsubUrl("/2/data/batch_item_action/");
        COMMENT_ACTION_URL = buildIsubUrl("/2/data/comment_action/");
        GET_UPDATES_URL = buildIsubUrl("/2/data/get_updates/");
        APP_SHARE_URL = buildIsubUrl("/2/data/v2/app_share/");
        DELETE_COMMENT_URL = buildIsubUrl("/2/data/delete_comment/");
        RECENT_UPDATES_URL = buildIsubUrl("/10/update/recent/");
        UPDATE_COUNT_URL = buildIsubUrl("/10/update/count/");
        USER_UPDATES_URL = buildIsubUrl("/13/update/user/");
        USER_UPDATE_COUNT_URL = buildIsubUrl("/13/update/user/count/");
        NOTIFICATIONS_URL = buildIsubUrl("/2/update/notifications/");
        DELETE_NOTIFICATION_URL = buildIsubUrl("/2/update/delete_notification/");
        UGC_DELETE_URL = buildIbUrl("/2/essay/ugc/delete/");
        ESSAY_PROFILE_URL = buildIbUrl("/2/essay/profile/");
        ESSAY_USER_PROFILE_URL = buildIbUrl("/2/essay/zone/user/profile/");
        ACTION_CODES = new ConcurrentHashMap<>();
        // The loop starts at 1 because code 0 means "no action" in getActionCode. Null names are
        // skipped, so codes 14 and 16 have no key in the map.
        int i = 1;
        for (int len = ACTION_NAMES.length; i < len; i++) {
            if (!StringUtils.isEmpty(ACTION_NAMES[i])) {
                ACTION_CODES.put(ACTION_NAMES[i], i);
            }
        }
        SHARE_ORDER = new int[]{4, 0, 1, 2, 3, 5};
        PLATFORM_NAMES = new String[]{"sina_weibo", "qq_weibo", "renren_sns", "kaixin_sns", "qzone_sns", "weixin"};
        EMPTY_INTS_1 = new int[0];
        EMPTY_INTS_2 = new int[0];
    }

    public static String getActionName(int action) {
        // Returns null for 0, for negatives and for anything from 20 up. It also returns null for
        // 14 and 16, whose array entries are null.
        if (action > 0 && action < ACTION_NAMES.length) {
            return ACTION_NAMES[action];
        }
        return null;
    }

    public static int getActionCode(String actionName) {
        // Null and unknown names both give 0. For example, "share_weixin" gives 11. The range
        // check repeats the bounds that the static block already guarantees for the map's values.
        if (actionName == null) {
            return 0;
        }
        Integer code = ACTION_CODES.get(actionName);
        if (code == null) {
            return 0;
        }
        int action = code.intValue();
        if (action > 0 && action < ACTION_NAMES.length) {
            return action;
        }
        return 0;
    }

    private static SpipeData sInstance;

    public static void init(Context context, ArticleSettings articleSettings) {
        // Only the first call creates the instance. Later calls keep that instance and ignore
        // their arguments.
        if (sInstance == null) {
            sInstance = new SpipeData(context, articleSettings);
        }
        if (Logger.isDebug()) {
            Logger.debug("Process", " SpipeData = " + sInstance.toString() + " pid = " + String.valueOf(android.os.Process.myPid()));
        }
    }

    public static SpipeData getInstance() {
        // Throws until init has run, so any static entry point that reaches this must come after
        // init.
        if (sInstance == null) {
            throw new IllegalStateException("SpipeData not inited");
        }
        return sInstance;
    }

    /**
     * Most of these fields mirror keys in the "com.ss.spipe_setting" preferences: saveSettings
     * writes them and loadSettings reads them back.
     */
    private boolean loggedIn = false;
    private String userName = "";
    private int userGender;
    private String screenName = "";
    private String userDescription = "";
    private int userScore = 0;
    private long userId = 0L;
    private boolean pgcEnabled;
    private String avatarUrl;
    private boolean userVerified;
    /**
     * loginSeq goes up on each loadSettings and each clearSession of a logged-in account.
     * pendingSeq becomes -1 after any account reply (1001 or 1002), and sessionSeq copies loginSeq
     * on a successful reply. loginWithPlatform hands loginSeq to its task, and fetchUserInfo hands
     * pendingSeq to its task.
     */
    private int loginSeq = 0;
    private int pendingSeq = 0;
    private int sessionSeq = 0;
    private long loginStartTime = 0L;
    /**
     * Set by showExpiredPlatformDialog for the platform the open dialog is about, and cleared by
     * either of that dialog's buttons.
     */
    private PlatformInfo expiredPlatform = null;
    final Context appContext;
    final ArticleSettings host;
    private long pgcMediaId;
    private String pgcAvatarUrl;
    private String pgcName;
    /**
     * Held weakly, so the item can be collected while still set; getCurrentItem then returns null.
     */
    protected WeakReference<SpipeItem> currentItem;

    /**
     * The platform flags live in these arrays. As the constructor shows, they alias one another.
     */
    private final PlatformInfo[] platforms;
    private final PlatformInfo[] shareablePlatforms;
    private final PlatformInfo[] platformSnapshot;
    private final PlatformInfo[] platformsCache;
    private final PlatformInfo[] platformsBackup;

    /**
     * Guards loadSettings so that preferences are applied at most once per instance.
     */
    private boolean settingsLoaded;
    private CallbackList<LoginListener> loginListeners;
    private CallbackList<ActionListener> actionListeners;

    /**
     * Built on the main looper with this object as its callback. The codes that task threads post
     * to it land in handleMsg.
     */
    protected final WeakHandler messageHandler;
    /**
     * Package-private and written by logout and handleAccountResult. getLastChangeTime exposes it.
     */
    long lastOperationTime;

    /**
     * Private, so init is the only way to create an instance. Only the application context is
     * kept, never the context passed in.
     */
    private SpipeData(Context context, ArticleSettings host) {
        loggedIn = false;
        userName = "";
        screenName = "";

        userDescription = "";
        userScore = 0;
        userId = 0L;
        loginSeq = 0;
        pendingSeq = 0;
        sessionSeq = 0;
        loginStartTime = 0L;
        expiredPlatform = null;
        loginListeners = new CallbackList<>();
        actionListeners = new CallbackList<>();
        messageHandler = new WeakHandler(Looper.getMainLooper(), this);
        lastOperationTime = 0L;
        pgcMediaId = 0L;
        pgcAvatarUrl = "";
        pgcName = "";
        appContext = context.getApplicationContext();
        this.host = host;
        settingsLoaded = false;
        // platformSnapshot and platformsBackup are one array, platforms and platformsCache are a
        // second, and shareablePlatforms is a third. All three hold the same single
        // DEFAULT_PLATFORM object, so an enabled flag written through platformSnapshot in
        // handleAccountResult is what getPlatforms, saveSettings and the share lists see.
        platformSnapshot = new PlatformInfo[]{PlatformInfo.DEFAULT_PLATFORM};
        platformsBackup = platformSnapshot;
        platformsCache = new PlatformInfo[]{PlatformInfo.DEFAULT_PLATFORM};
        platforms = platformsCache;
        shareablePlatforms = new PlatformInfo[]{PlatformInfo.DEFAULT_PLATFORM};
    }

    public static void setLoginCallBack(LoginCallBack loginCallBack) {
        SpipeData.loginCallBack = loginCallBack;
    }

    public void addLoginListener(LoginListener listener) {
        loginListeners.add(listener);
    }

    public void removeLoginListener(LoginListener listener) {
        loginListeners.remove(listener);
    }

    public PlatformInfo[] getPlatforms() {
        // Returns the internal array itself. Changing an element's flags changes the state that
        // saveSettings persists.
        return platforms;
    }

    public List<PlatformInfo> getLoggedInPlatforms() {
        // A new list on every call. It is empty when logged out, whatever the enabled flags say.
        List<PlatformInfo> list = new ArrayList<>();
        if (!loggedIn) {
            return list;
        }
        for (PlatformInfo platform : platforms) {
            if (platform.enabled) {
                list.add(platform);
            }
        }
        return list;
    }

    public PlatformInfo[] getPlatformsForShare(boolean visible) {
        // When visible is true, returns a new array holding only enabled platforms. When it is
        // false, returns the internal array itself, disabled entries included.
        if (!loggedIn) {
            return new PlatformInfo[0];
        }
        if (visible) {
            List<PlatformInfo> list = new ArrayList<>();
            for (PlatformInfo platform : shareablePlatforms) {
                if (platform.enabled) {
                    list.add(platform);
                }
            }
            return list.toArray(new PlatformInfo[list.size()]);
        }
        return shareablePlatforms;
    }

    public void setCurrentItem(SpipeItem spipeItem) {
        if (spipeItem == null) {
            currentItem = null;
        } else {
            currentItem = new WeakReference<>(spipeItem);
        }
    }

    public SpipeItem getCurrentItem() {
        SpipeItem spipeItem = null;
        if (currentItem != null) {
            spipeItem = currentItem.get();
        }
        return spipeItem;
    }

    // Index of the matching platform in the low bits, high bit set when one was found
    int getPlatformFlag(boolean sso, String platformName) {
        // Worked cases: a match at index 0 gives 0x80 (128) and a match at index 3 gives 0x83
        // (131). A name such as "sina_weibo_sso" matches a platform named "sina_weibo" through the
        // prefix test. No match, sso false or an empty name all give 0. Only four index bits are
        // kept, so index 17 would read back as 1.
        int result = 0;
        if (sso && !StringUtils.isEmpty(platformName)) {
            int index = -1;
            for (int i = 0; i < platforms.length; i++) {
                // The first match in array order wins. Because of the prefix test, a shorter name
                // earlier in the array wins over a longer exact name later on.
                if (platforms[i].name.equals(platformName) || platformName.startsWith(platforms[i].name)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                result = index & 0xf | 0x80;
            }
            return result;
        }
        return result;
    }

    public void loginWithPlatform(Context context, String platformName, String auth, String perm, String expires) {
        // The flag is always computed as an SSO login. The task carries the current loginSeq and
        // replies through messageHandler.
        int platformFlag = getPlatformFlag(true, platformName);
        new AccountTask(context, this.messageHandler, this.loginSeq, platformName, auth, perm, expires, platformFlag).enqueue();
    }

    public void fetchUserInfo(Context context) {
        // Passes pendingSeq, which is -1 after any account reply and equals loginSeq after
        // clearSession. The type is 0.
        startAccountTask(context, pendingSeq, 0);
    }

    public void logout() {
        // Stamped on the calling thread before the request starts. The network call itself runs on
        // a high-priority worker thread.
        lastOperationTime = System.currentTimeMillis();
        new AbsApiThread("LogoutThread", ApiThread.Priority.HIGH) {
            @Override
            public void run() {
                doLogout();
            }
        }.enqueue();
    }

    void doLogout() {
        // Runs on the worker thread and does not touch account fields; its only output is message
        // 1017 or 1018 to the main-looper handler. Code 18 covers an empty reply and any "message"
        // other than "success". A reply with no "message" key makes getString throw, and the catch
        // then derives the code from the exception. For example, {"message":"error"} posts 1018
        // with arg1 18, which showLogoutError turns into the unknown-failure string.
        int errorCode = 18;
        try {
            String response = NetworkUtils.getString(1024, USER_LOGOUT_URL);
            if ((!StringUtils.isEmpty(response))) {
                JSONObject jsonObject = new JSONObject(response);
                if (("success".equals(jsonObject.getString("message")))) {
                    this.messageHandler.sendEmptyMessage(1017);
                    return;
                }
            }
        } catch (Throwable throwable) {
            errorCode = AppUtil.getErrorCodeFromException(appContext, throwable);
        }
        Message message = this.messageHandler.obtainMessage(1018);
        message.arg1 = errorCode;
        this.messageHandler.sendMessage(message);
    }

    public void handleLogoutSuccess() {
        // This is the main-thread follow-up to a 1017 logout reply. Its clearSession(true) call
        // reports the change to listeners.
        clearSession(true);
    }

    void clearSession(boolean notify) {
        // Fields are reset and saved only when the account was logged in. Calling this while
        // logged out changes nothing, and with notify it still posts 1000.
        if (loggedIn) {
            loggedIn = false;
            userId = 0L;
            AppLog.setUserId(userId);
            userName = "";
            userGender = 0;
            screenName = "";
            userDescription = "";
            userScore = 0;
            userVerified = false;
            // All three counters move to the same new value; if loginSeq was 3, each becomes 4.
            this.loginSeq = (1 + this.loginSeq);
            this.pendingSeq = this.loginSeq;
            this.sessionSeq = this.loginSeq;
            // Disabling every platform makes saveSettings write empty visible and selected lists.
            for (int i = 0; i < platforms.length; i++) {
                platforms[i].enabled = false;
            }
            saveSettings(appContext);
        }
        if (notify) {
            // An empty message has arg1 0, so handleMsg reports this as notifyLoginChanged(true,
            // 0), the same form a login success takes.
            this.messageHandler.sendEmptyMessage(1000);
        }
    }

    private void startAccountTask(Context context, int seq, int type) {
        // Records when the request started, then enqueues a task that reports back through
        // messageHandler.
        this.loginStartTime = System.currentTimeMillis();
        new AccountTask(context, messageHandler, seq, type).enqueue();
    }

    public void handleMsg(Message message) {
        // Runs on the main looper. 1000 reports a login-state change, 1001 and 1002 are account
        // replies, 1007 and 1008 are action results, and 1017 and 1018 are logout results. Only
        // 1018 leaves the switch through break and reaches showLogoutError; every code not listed
        // returns without effect.
        switch (message.what) {
            default:
                return;
            case 1000:
                // A positive arg1 is a failure code and is passed on unchanged.
                if (message.arg1 > 0) {
                    notifyLoginChanged(false, message.arg1);
                    return;
                }
                notifyLoginChanged(true, 0);
                return;
            case 1001:
                // Copying loginSeq into sessionSeq and setting pendingSeq to -1 comes before the
                // reply is applied.
                this.sessionSeq = this.loginSeq;
                this.pendingSeq = -1;
                handleAccountResult(message);
                return;
            case 1002:
                this.pendingSeq = -1;
                showLoginError(message);
                return;
            case 1007:
                String userName = null;
                // Both the user name and the screen name take the new value. If obj is not a
                // String, the names stay as they are but success is still reported.
                if ((message.obj instanceof String)) {
                    userName = (String) message.obj;
                    this.userName = userName;
                    this.screenName = userName;
                }

                notifyActionResult(true, 0, null);
                return;
            case 1008:
                String platform = null;
                if ((message.obj instanceof String)) {
                    platform = (String) message.obj;
                }
                notifyActionResult(false, message.arg1, platform);
                return;
            case 1017:
                handleLogoutSuccess();
                return;
            case 1018:
                break;
        }
        showLogoutError(message.arg1);
    }

    void showLogoutError(int errorCode) {
        // Maps 12 to no connection, 14 to timeout and 15 to network error; anything else gets the
        // unknown-failure string. Listeners receive a string resource id in the errorCode slot,
        // not the raw code.
        int messageId = 0;
        switch (errorCode) {
            default:
                messageId = ResourcesId.inst().getId("string", "jrtt_ss_logout_fail_unknown");
                break;
            case 15:
                messageId = ResourcesId.inst().getId("string", "jrtt_ss_logout_fail_network_error");
                break;
            case 12:
                messageId = ResourcesId.inst().getId("string", "jrtt_ss_logout_fail_no_connection");
                break;
            case 14:
                messageId = ResourcesId.inst().getId("string", "jrtt_ss_logout_fail_network_timeout");
                break;
        }
        notifyLoginChanged(false, messageId);
    }

    public void handleAccountResult(Message message) {
        // The timestamp is taken even when the reply turns out to be unusable.
        this.lastOperationTime = System.currentTimeMillis();
        boolean success = false;
        // A message whose obj is not an AccountResult ends as a failure carrying this
        // unknown-failure string id.
        int code = ResourcesId.inst().getId("string", "jrtt_ss_states_fail_unknown");
        int changed = 0;
        AccountTask.AccountResult accountResult;
        if ((message.obj instanceof AccountTask.AccountResult)) {
            accountResult = (AccountTask.AccountResult) message.obj;
            long newUserId = accountResult.userId;
            // A user id of 0 or less means the account is signed out. The state is marked changed
            // only when it was logged in before.
            if (newUserId <= 0L) {
                if (loggedIn) {
                    loggedIn = false;
                    userId = 0L;
                    userName = "";
                    userGender = 0;
                    screenName = "";
                    avatarUrl = "";
                    userDescription = "";
                    userScore = 0;
                    userVerified = false;
                    changed = 1;
                }
            } else {
                // Captured before the flag flips, so the platform loop below can tell a fresh
                // login from a refresh.
                boolean wasLoggedIn = loggedIn;
                if (!loggedIn) {
                    loggedIn = true;
                    changed = 1;
                    try {
                        // Flushes WebView cookies on a fresh login; any failure here is ignored.
                        CookieSyncManager.getInstance().sync();
                    } catch (Throwable ignored) {
                    }
                }
                if (userId != newUserId) {
                    userId = newUserId;
                    // AppLog is updated only when the id actually changes.
                    AppLog.setUserId(userId);
                    changed = 1;
                }
                if (!StringUtils.equal(userName, accountResult.userName)) {
                    userName = accountResult.userName;
                    changed = 1;
                }
                if (!StringUtils.equal(screenName, accountResult.screenName)) {
                    screenName = accountResult.screenName;
                    changed = 1;
                }
                if (userGender != accountResult.userGender) {
                    userGender = accountResult.userGender;
                    changed = 1;
                }
                if (!StringUtils.equal(userDescription, accountResult.userDescription)) {
                    userDescription = accountResult.userDescription;
                    changed = 1;
                }
                if (!StringUtils.equal(avatarUrl, accountResult.avatarUrl)) {
                    avatarUrl = accountResult.avatarUrl;
                    changed = 1;
                }
                if (userVerified != accountResult.userVerified) {
                    userVerified = accountResult.userVerified;
                    changed = 1;
                }
                if (!StringUtils.equal(pgcAvatarUrl, accountResult.pgcAvatarUrl)) {
                    pgcAvatarUrl = accountResult.pgcAvatarUrl;
                    changed = 1;
                }
                if (!StringUtils.equal(pgcName, accountResult.pgcName)) {
                    pgcName = accountResult.pgcName;
                    changed = 1;
                }
                if (pgcMediaId != accountResult.pgcMediaId) {
                    pgcMediaId = accountResult.pgcMediaId;
                    changed = 1;
                }
                // Assigned without touching changed, so a difference in pgcEnabled alone does not
                // trigger saveSettings.
                pgcEnabled = accountResult.pgcEnabled;
                int k = 0;
                int n = platformSnapshot.length;
                while (k < n) {
                    PlatformInfo platform = platformSnapshot[k];
                    // Every platform is disabled first, so a platform missing from the reply ends
                    // up disabled.
                    platform.enabled = false;
                    // On a fresh login, visible and selected are cleared, then set again for each
                    // platform in the reply. The exception is "qzone_sns", which stays hidden and
                    // unselected.
                    if (!wasLoggedIn) {
                        if ((platform.visible) || (platform.selected)) {
                            changed = 1;
                        }
                        platform.visible = false;
                        platform.selected = false;
                    }
                    PlatformInfo received = accountResult.platforms.get(platform.name);
                    if (received != null) {
                        platform.enabled = true;
                        platform.timeStart = received.timeStart;
                        platform.timeEnd = received.timeEnd;
                        platform.token = received.token;
                        platform.packageName = received.packageName;
                        platform.label = received.label;
                        if (!wasLoggedIn) {
                            if ((!platform.visible) || (!platform.selected)) {
                                changed = 1;
                            }
                            if (!"qzone_sns".equals(platform.name)) {
                                platform.visible = true;
                                platform.selected = true;
                            }
                        }
                        // saveSettings skips values of 0 or less, so -1 is never persisted.
                        // showExpiredPlatformDialog treats -1 as expired.
                        platform.lastUpdate = -1L;
                    }
                    k++;
                }
                success = true;
                // On success, the code reported is whatever the sender put in arg1.
                code = message.arg1;
                loggedIn = true;
            }
        }
        // Preferences are written only when something differed, but listeners are notified either
        // way.
        if (changed != 0) {
            saveSettings(this.appContext);
        }
        notifyLoginChanged(success, code);
    }

    void notifyLoginChanged(boolean loginSuccess, int errorCode) {
        // Notification order is the host first, then the event bus (with the event id as both
        // arguments), then each listener. Null listener entries are skipped.
        host.onLoginStateChanged(loginSuccess, errorCode);
        EventDispatcher.dispatch(ArticleSettings.EVENT_LOGIN_CHANGED, ArticleSettings.EVENT_LOGIN_CHANGED);
        for (LoginListener listener : loginListeners) {
            if (listener != null) {
                listener.onLoginStateChanged(loginSuccess, errorCode);
            }
        }
    }

    void notifyActionResult(boolean loginSuccess, int errorCode, String platform) {
        // The first argument carries the outcome of an action such as a rename, not a login
        // result.
        for (ActionListener actionListener : actionListeners) {
            if (actionListener != null) {
                actionListener.onActionResult(loginSuccess, errorCode, platform);
            }
        }
    }

    protected void showLoginError(Message message) {
        // 18 and any code not listed both give the unknown-failure string.
        int errorCode = message.arg1;
        int messageId = ResourcesId.inst().getId("string", "jrtt_ss_states_fail_unknown");
        switch (errorCode) {
            default:
                break;
            case 12:
                messageId = ResourcesId.inst().getId("string", "jrtt_ss_states_fail_no_connection");
                break;
            case 14:
                messageId = ResourcesId.inst().getId("string", "jrtt_ss_states_fail_network_timeout");
                break;
            case 15:
                messageId = ResourcesId.inst().getId("string", "jrtt_ss_states_fail_network_error");
                break;
            case 18:
                messageId = ResourcesId.inst().getId("string", "jrtt_ss_states_fail_unknown");
                break;
            case 105:
                // sessionSeq is synced before clearSession(false). clearSession then moves all
                // counters on again if the account was logged in, without posting 1000, so this
                // method sends the only notification.
                this.sessionSeq = this.loginSeq;
                messageId = ResourcesId.inst().getId("string", "jrtt_ss_states_fail_session_expire");
                clearSession(false);
                break;
            case 111:
                messageId = ResourcesId.inst().getId("string", "jrtt_ss_states_fail_bind_account");
                break;
        }
        notifyLoginChanged(false, messageId);
    }

    public boolean isPlatformLoggedIn(String platformName) {
        if (loggedIn && !StringUtils.isEmpty(platformName)) {
            // Reads platformSnapshot, while hasAnyPlatformLoggedIn reads platforms. Both arrays
            // hold the same element.
            for (PlatformInfo platformInfo : platformSnapshot) {
                if ((platformInfo.enabled) && (platformInfo.name.equals(platformName))) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasAnyPlatformLoggedIn() {
        if (!loggedIn) {
            return false;
        }
        // Returns false after loadSettings until an account reply re-enables some platform,
        // because loadSettings disables all of them.
        for (PlatformInfo platformInfo : platforms) {
            if (platformInfo.enabled) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public String getAvatarUrl() {
        if (loginCallBack != null)
            return loginCallBack.getAvatarUrl();
        return avatarUrl;
    }

    public String getUserName() {
        if (loginCallBack != null)
            return loginCallBack.getUserName();
        return userName;
    }

    public long getUserId() {
        // Zero whenever logged out; loadSettings and both sign-out paths force it to 0.
        return userId;
    }

    /** The time of the last account operation (a logout or an account answer); 0 before any. */
    public long getLastChangeTime() {
        return lastOperationTime;
    }

    public void loadSettings(Context context) {
        // Later calls do nothing, even with a different context.
        if (settingsLoaded) {
            return;
        }
        settingsLoaded = true;

        SharedPreferences prefs = context.getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE);
        loggedIn = prefs.getBoolean("is_login", false);
        userId = prefs.getLong("user_id", 0L);
        userName = prefs.getString("user_name", "");
        userGender = prefs.getInt("user_gender", 0);
        screenName = prefs.getString("screen_name", "");
        userVerified = prefs.getBoolean("user_verified", false);
        avatarUrl = prefs.getString("avatar_url", "");
        userDescription = prefs.getString("user_description", "");
        userScore = prefs.getInt("user_score", 0);
        pgcMediaId = prefs.getLong("pgc_mediaid", 0L);
        pgcAvatarUrl = prefs.getString("pgc_avatar_url", "");
        pgcName = prefs.getString("pgc_name", "");
        // Repairs inconsistent stored pairs. For example, is_login true with user_id 0 loads as
        // logged out, and is_login false with user_id 42 loads with id 0.
        if ((loggedIn) && (userId <= 0L)) {
            loggedIn = false;
            userId = 0L;
        } else if ((!loggedIn) && (userId > 0L)) {
            userId = 0L;
        }
        // Each load starts a new login sequence.
        loginSeq += 1;
        JSONObject expiredJson = null;
        String platformsStr;
        try {
            Map<String, String> pmap = new HashMap<>();
            platformsStr = prefs.getString("platforms", null);
            String selectedStr = prefs.getString("publish_selected_platforms", null);
            String expiredStr = prefs.getString("expire_platforms", null);

            // The lists are comma-separated platform names in the format saveSettings writes; an
            // empty or missing value is skipped.
            if (StringUtils.isEmpty(expiredStr)) {
                expiredJson = new JSONObject();
            } else {
                expiredJson = new JSONObject(expiredStr);
            }
            if (!StringUtils.isEmpty(platformsStr)) {
                String[] sarray = platformsStr.split(",");
                if ((sarray != null) && (sarray.length > 0)) {
                    int len = sarray.length;
                    for (int i = 0; i < len; i++) {
                        String str = sarray[i];
                        pmap.put(str, str);
                    }
                    for (PlatformInfo platform : platforms) {
                        if (pmap.containsKey(platform.name)) {
                            platform.visible = true;
                        }
                        // lastUpdate is read only when the key is present and not JSON null, and
                        // optLong falls back to -1 for a non-numeric value. Expiry times are
                        // applied only when the visible list is non-empty.
                        if (!expiredJson.isNull(platform.name))
                            platform.lastUpdate = expiredJson.optLong(platform.name, -1);
                    }
                }
            }
            // The map is reused for the selected list, so it is cleared first.
            pmap.clear();
            if (!StringUtils.isEmpty(selectedStr)) {
                String[] sarray = selectedStr.split(",");
                if ((sarray != null) && (sarray.length > 0)) {
                    int len = sarray.length;
                    for (int i = 0; i < len; i++) {
                        String str = sarray[i];
                        pmap.put(str, str);
                    }
                    for (PlatformInfo platform : platforms) {
                        if (pmap.containsKey(platform.name)) {
                            platform.selected = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("snssdk", "load selection exception: " + e);
        }

        // A separate try, so a failure above does not stop the bound flags from loading.
        try {
            Map<String, String> pmap = new HashMap<>();
            String showedStr = prefs.getString("showed_platforms", null);
            if (!StringUtils.isEmpty(showedStr)) {
                String[] sarray = showedStr.split(",");
                if ((sarray != null) && (sarray.length > 0)) {
                    int len = sarray.length;
                    for (int k = 0; k < len; k++) {
                        String str = sarray[k];
                        // Only the keys matter here; containsKey is the sole lookup.
                        pmap.put(str, null);
                    }
                    for (PlatformInfo platform : platforms) {
                        if (pmap.containsKey(platform.name)) {
                            platform.bound = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("snssdk", "load showed platform exception: " + e);
        }
        // Enabled flags are never restored from preferences. They become true again only through
        // handleAccountResult.
        for (PlatformInfo platformInfo : platformSnapshot) {
            platformInfo.enabled = false;
        }
        String session = prefs.getString("session", null);
        Logger.debug("snssdk", "loadSession: " + !StringUtils.isEmpty(session));
        if (!StringUtils.isEmpty(session)) {
            // Move the legacy stored session into a WebView cookie
            try {
                CookieManager cm = CookieManager.getInstance();
                // Locale.US keeps the English day and month names, and the GMT zone matches the
                // literal suffix in the pattern.
                SimpleDateFormat cookieFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
                cookieFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                // Thirty days is 2,592,000,000 ms, which is beyond int range, so the 30L keeps the
                // arithmetic in long. Max-Age 2591999 is thirty days in seconds minus one.
                Date expires = new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
                StringBuilder sb = new StringBuilder();
                sb.append("sessionid=").append(session);
                sb.append("; Domain=").append(".snssdk.com");
                sb.append("; expires=").append(cookieFormat.format(expires));
                sb.append("; Max-Age=").append(2591999);
                sb.append("; Path=/");
                cm.setCookie("http://i.snssdk.com/", sb.toString());
            } catch (Throwable ignore) {
            }

            // The key is removed even when setting the cookie failed, so the move from preferences
            // to cookie is tried only once.
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("session");
            SharedPrefsUtils.commit(editor);
        }
        // AppLog is told only about a positive id; a logged-out load leaves it untouched.
        if (userId > 0) {
            AppLog.setUserId(userId);
        }
    }


    public void saveSettings(Context context) {
        // For example, two platforms named a and b that are both enabled and visible give "a,b";
        // none gives "", which loadSettings skips. Both this list and the selected list require
        // enabled.
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (PlatformInfo platform : platforms) {
            if ((platform.enabled) && (platform.visible)) {
                if (!first) {
                    sb.append(",");
                }
                first = false;
                sb.append(platform.name);
            }
        }
        String platform_visible_names = sb.toString();
        StringBuilder sb2 = new StringBuilder();
        first = true;
        for (PlatformInfo platform : platforms) {
            if ((platform.enabled) && (platform.selected)) {
                if (!first) {
                    sb2.append(",");
                }
                first = false;
                sb2.append(platform.name);
            }
        }
        String platform_selected_names = sb2.toString();
        StringBuilder sb3 = new StringBuilder();
        first = true;
        // The bound flag is saved whether or not the platform is enabled.
        for (PlatformInfo platform : platforms) {
            if (platform.bound) {
                if (!first) {
                    sb3.append(",");
                }
                first = false;
                sb3.append(platform.name);
            }
        }
        String platform_showed_names = sb3.toString();
        JSONObject expiredJson = new JSONObject();
        for (PlatformInfo platform : platforms) {
            // Only positive times are stored. A platform at -1 has no key afterwards, so a reload
            // leaves its lastUpdate as it was.
            if (platform.lastUpdate > 0) {
                try {
                    expiredJson.put(platform.name, platform.lastUpdate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE).edit();
        editor.putString("platforms", platform_visible_names);
        editor.putString("publish_selected_platforms", platform_selected_names);
        editor.putString("expire_platforms", expiredJson.toString());
        editor.putString("showed_platforms", platform_showed_names);
        // Dropping the legacy key here too keeps loadSettings from migrating a stale session
        // later.
        editor.remove("session");
        // is_login and user_id are written together, which keeps the consistency repair in
        // loadSettings from firing on data saved here.
        editor.putBoolean("is_login", loggedIn);
        editor.putLong("user_id", userId);
        editor.putString("user_name", userName);
        editor.putInt("user_gender", userGender);
        editor.putString("screen_name", screenName);
        editor.putBoolean("user_verified", userVerified);
        editor.putString("avatar_url", avatarUrl);
        editor.putString("user_description", userDescription);
        editor.putInt("user_score", userScore);
        editor.putLong("pgc_mediaid", pgcMediaId);
        editor.putString("pgc_avatar_url", pgcAvatarUrl);
        editor.putString("pgc_name", pgcName);
        SharedPrefsUtils.commit(editor);
    }

    public void showExpiredPlatformDialog(String platformNames, Context context) {
        if (StringUtils.isEmpty(platformNames) || context == null) {
            return;
        }

        // platformNames is a comma-separated list, for example "weixin,sina_weibo".
        String[] split = platformNames.split(",");
        if (split == null) {
            return;
        }
        // Platforms are checked in array order, not in the order the names are listed.
        for (PlatformInfo platform : platforms) {
            boolean match = false;
            for (String name : split) {
                if (platform.name.equals(name)) {
                    // A listed platform counts as expired if its lastUpdate is -1, if it is
                    // "sina_weibo" (always), or if more than 15 days have passed. Fifteen days is
                    // 1,296,000,000 ms, which still fits in int.
                    if ((platform.lastUpdate == -1) || ("sina_weibo".equals(platform.name)) || (System.currentTimeMillis() - platform.lastUpdate > 15 * 24 * 3600 * 1000)) { // > 15 days
                        match = true;
                        expiredPlatform = platform;
                    }
                    // Stops scanning names once a listed, expired match is found; a listed name
                    // that is not expired lets the scan continue.
                    if (match)
                        break;
                }
            }
            if (!match || (appContext == null))
                continue;

            // The platform's display label is filled into the dialog's format string below.
            String platformLabel = appContext.getString(platform.nameResId);
            AlertDialog.Builder builder = host.createDialogBuilder(context);
            // The OK button only dismisses the dialog and clears expiredPlatform.
            builder.setPositiveButton(ResourcesId.inst().getId("string", "jrtt_expire_platform_dlg_ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (expiredPlatform != null) {
                    }
                    expiredPlatform = null;
                }
            })
                    .setNegativeButton(ResourcesId.inst().getId("string", "jrtt_expire_platform_dlg_cancel"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (expiredPlatform != null) {
                                // Cancel stamps the current time, so the 15-day rule stays quiet
                                // for this platform, apart from "sina_weibo". The time stays in
                                // memory until saveSettings next runs.
                                expiredPlatform.lastUpdate = System.currentTimeMillis();
                            }
                            expiredPlatform = null;
                        }
                    });
            builder.setMessage(String.format(context.getString(ResourcesId.inst().getId("string", "jrtt_expire_platform_dlg_content")), platformLabel));
            builder.show();
            // Returning here means a call shows at most one dialog, for the first expired platform
            // found.
            return;
        }
    }

}
