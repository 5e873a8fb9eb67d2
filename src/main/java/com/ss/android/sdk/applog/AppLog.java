/*
 * Process-wide analytics logger that adds an access token, a client key and a user id to the
 * request header kept by its base class. getInstance lazily creates a single instance under LOCK
 * from the application context, unless sStopped is set. The constructor builds the header,
 * restores any saved token, and starts the worker thread only if the header was built. The static
 * entry points (events, misc logs, user-agent changes, activity callbacks) look up sInstance and
 * pass the work to the base class, mostly by queuing actions. A token received from the server is
 * written both to the header and to the "applog_stats" preferences.
 */
package com.ss.android.sdk.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.sdk.applog.base.BaseAppLog;
import com.ss.android.sdk.applog.base.BaseDataProvider;
import com.ss.android.sdk.applog.base.BaseLogSender;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class AppLog extends BaseAppLog {
    /**
     * Guards the creation of sInstance and the checks of sStopped; the crash-handler subclass
     * locks on the same object, so the two factories cannot both create an instance.
     */
    protected static final Object LOCK = new Object();
    /**
     * The one key list used here, by AppLogDataProvider and by AppLogSender, through their
     * getHeaderKeys overrides.
     */
    public static final String[] HEADER_KEYS = {"appkey", "udid", "openudid", "sdk_version", "package", "channel",
            "display_name", "app_version", "version_code", "timezone", "access", "os", "os_version", "os_api",
            "device_model", "language", "resolution", "display_density", "mc", "carrier", "clientudid", "install_id",
            "device_id", "sig_hash", "aid", "push_sdk", "rom", "access_token", "client_key"};
    protected static AppLog sInstance = null;
    /**
     * Held in an AtomicLong so setUserId can run on any thread without LOCK; until it is set,
     * fillDeviceIds sends "0".
     */
    private static AtomicLong sUserId = new AtomicLong();
    private String mAccessToken = "";
    private int mSdkVersion = 1;
    /**
     * Static so a key set before the instance exists is still put into the header by
     * addHeaderParams.
     */
    private static String sClientKey = "";


    protected AppLog(Context context) {
        super(context);
        // Field initializers have already run, so the header gets access_token "" and sdk_version
        // 1 here; loadAccessToken then replaces the token if one was saved.
        mInitOk = addHeaderParams(mHeader, context);
        loadAccessToken();
        if (mInitOk) {
            new LogThread().start();
        }
    }

    /**
     * Copies the current ids into the caller's map, skipping any that are null; user_id is always
     * added. Does nothing if the logger is stopped or was never created.
     */
    public static void fillDeviceIds(Map<String, String> params) {
        AppLog inst = null;
        // Only the instance lookup is locked; the id fields below are read after the lock is
        // released.
        synchronized(LOCK){
            if (!sStopped) {
                inst = sInstance;
            }
        }
        if (inst == null) {
            return;
        }
        String openUdid = inst.mOpenUdid;
        if (openUdid != null) {
            params.put("openudid", openUdid);
        }
        String clientUdid = inst.mClientUdid;
        if (clientUdid != null) {
            params.put("clientudid", clientUdid);
        }
        String installId = inst.mInstallId;
        if (installId != null) {
            params.put("install_id", installId);
        }
        String deviceId = inst.mDeviceId;
        if (deviceId != null) {
            params.put("device_id", deviceId);
        }
        String accessToken = inst.mAccessToken;
        if (accessToken != null) {
            params.put("access_token", accessToken);
        }
        String clientKey = sClientKey;
        if (clientKey != null) {
            params.put("client_key", clientKey);
        }
        params.put("user_id", String.valueOf(sUserId.get()));
    }

    /**
     * Ignored before the instance exists; only the field changes, and the sdk_version already in
     * the header is not rewritten here.
     */
    public static void setSdkVersion(int version) {
        AppLog applog = AppLog.sInstance;
        if (applog != null) {
            applog.mSdkVersion = version;
        }
    }

    public static String getClientKey() {
        return sClientKey;
    }

    public static void setClientKey(String key) {
        sClientKey = key;
    }

    /**
     * Returns null until an instance exists, and "" if no token has been saved or received.
     */
    public static String getAccessToken() {
        AppLog applog = AppLog.sInstance;
        return applog != null ? applog.mAccessToken : null;
    }

    public static String getDid() {
        return sDid;
    }

    public static String getDeviceId() {
        AppLog applog = AppLog.sInstance;
        return applog != null ? applog.mDeviceId : null;
    }

    /**
     * Only a non-empty agent that differs from sUserAgent is queued as a UA_UPDATE action; the
     * worker thread applies it later, not this call.
     */
    public static void updateUserAgent(String userAgent) {
        AppLog applog = AppLog.sInstance;
        if (applog == null) {
            return;
        }

        if (!TextUtils.isEmpty(userAgent) && !userAgent.equals(sUserAgent)) {
            BaseAppLog.Action
                    action = new BaseAppLog.Action(BaseAppLog.ActionQueueType.UA_UPDATE);
            action.data = userAgent;
            applog.enqueueAction(action);
        }
    }

    /**
     * The first call creates the instance; later contexts are ignored. After a stop it returns
     * null even if an instance was created earlier.
     */
    public static AppLog getInstance(Context context) {
        synchronized(LOCK){
            if (sStopped) {
                return null;
            }

            if (sInstance == null) {
                sInstance = new AppLog(context.getApplicationContext());
            }
        }
        return sInstance;
    }

    /**
     * Non-Activity contexts are ignored; for an Activity, this may create the logger before
     * forwarding the resume.
     */
    public static void onActivityResumed(Context context) {
        if ((context instanceof Activity)) {
            AppLog inst = getInstance(context);
            if (inst != null) {
                inst.onResume((Activity) context);
            }
        }
    }

    public static void onActivityPaused(Context context) {
        if ((context instanceof Activity)) {
            AppLog inst = getInstance(context);
            if (inst != null) {
                inst.onPause((Activity) context);
            }
        }
    }

    /**
     * The id is stored even when no instance exists, so later fillDeviceIds calls pick it up.
     */
    public static void setUserId(long userId) {
        sUserId.set(userId);
        AppLog inst = sInstance;
        if (inst != null) {
            inst.refreshHeader();
        }
    }

    /**
     * The context is not used. The event is dropped, with a warning, when no instance has been
     * created, and silently when category or tag is empty.
     */
    private static void onEventInternal(Context context, String category, String tag, String label, long value,
            long extValue, boolean isAd, JSONObject extra) {
        AppLog inst = sInstance;
        if (inst == null) {
            Log.w("AppLog", "null context when onEvent");
            return;
        }

        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(tag)) {
            return;
        }

        inst.logEvent(category, tag, label, value, extValue, isAd, extra);
    }

    public static void onEvent(Context context, String category, String tag, String label, long value, long extValue,
            JSONObject extra) {
        onEventInternal(context, category, tag, label, value, extValue, false, extra);
    }

    /**
     * Fixed "umeng" category, value and extra value 0, no extra JSON.
     */
    public static void onUmengEvent(Context context, String tag, String label) {
        onEventInternal(context, "umeng", tag, label, 0, 0, false, null);
    }

    /**
     * Drops the log if the type is empty, the JSON is null or has no keys, or no instance exists;
     * otherwise it is queued for the worker thread.
     */
    public static void saveMiscLog(String logType, JSONObject log) {
        if (TextUtils.isEmpty(logType)) {
            return;
        }
        if (log == null || log.length() <= 0) {
            return;
        }
        AppLog inst = sInstance;
        if (inst != null) {
            BaseAppLog.Action
                    action = new BaseAppLog.Action(BaseAppLog.ActionQueueType.SAVE_MISC_LOG);
            action.logType = logType;
            action.data = log;
            inst.enqueueAction(action);
        }
    }

    @Override
    protected void updateAccessToken(JSONObject data, boolean isRemote) {
        super.updateAccessToken(data, isRemote);

        if (data == null) {
            return;
        }
        String accessToken = data.optString("access_token", "");

        boolean update = false;
        if (!TextUtils.isEmpty(accessToken)) {
            if (!accessToken.equals(mAccessToken)) {
                mAccessToken = accessToken;
                update = true;
            }
        }

        // Same preferences file and key that loadAccessToken reads at startup.
        SharedPreferences settings = mContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (update) {
            try {
                // A failed header write is ignored; the token is still saved in the preferences.
                mHeader.put("access_token", mAccessToken);
            } catch (Exception ignored) {
            }
            editor.putString("access_token", mAccessToken);
        }

        // commit writes synchronously on the calling thread.
        editor.commit();
        refreshHeader();
    }

    @Override
    protected boolean addHeaderParams(JSONObject header, Context context) {
        try {
            header.put("access_token", mAccessToken);
            header.put("client_key", sClientKey);
            header.put("sdk_version", mSdkVersion);
        } catch (Exception e) {
            Log.w("AppLog", "init exception: " + e);
            return false;
        }
        return super.addHeaderParams(header, context);
    }

    @Override
    protected String[] getHeaderKeys() {
        return HEADER_KEYS;
    }

    @Override
    protected BaseDataProvider createDataProvider(Context context) {
        return AppLogDataProvider.getInstance(context);
    }

    @Override
    protected BaseLogSender createSender(JSONObject header) {
        return new AppLogSender(mContext, header, mPacketQueue, mNetworkValid, mExceptionHandler, mEventHandler);
    }

    @Override
    protected String getRegisterUrl() {
        return "https://open.logserver.example/auth/register_device/v2/";
    }

    @Override
    protected void loadAccessToken() {
        super.loadAccessToken();

        SharedPreferences settings = mContext.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        try {
            mAccessToken = settings.getString("access_token", "");
            if (!TextUtils.isEmpty(mAccessToken)) {
                mHeader.put("access_token", mAccessToken);
            }
        } catch (Exception e1) {
        }
    }

    private class LogThread extends BaseAppLog.WorkThread {
        LogThread() {
            super();
        }
    }
}
