/*
 * Collects app events and misc logs from any thread as Actions on one unbounded blocking queue,
 * which a single daemon worker turns into JSON packets. Before taking any action, the worker
 * registers the device unless both ids are already known. It then builds the subclass's sender
 * from the shared header. Events then pile up in one array while actions keep arriving; a FLUSH or
 * an empty queue posts them as one {"event": [...]} packet onto mPacketQueue. The header is shared
 * by callers, the register request and the sender, so writers lock on it. Ids survive across runs
 * through the data provider.
 */
package com.ss.android.sdk.applog.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ss.android.common.util.Logger;
import com.ss.android.sdk.app.SdkContext;
import com.ss.android.sdk.app.devices.DevicesHelper;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;
import com.ss.android.sdk.applog.utils.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The event log's engine. Calls from any thread become Actions on one queue; the worker thread
 * registers the device once, then turns the actions into packets (events are batched until the
 * queue runs dry) that the sender posts.
 */
public abstract class BaseAppLog {
    /** How many of the app's activities are resumed now. */
    public static int appCount;
    /**
     * The worker checks this only between actions, so one blocked in take() sees it after the next
     * action arrives.
     */
    protected static volatile boolean sStopped = false;
    /**
     * Static copy of the device id, set in loadAccessToken and updateAccessToken.
     */
    protected static volatile String sDid;
    /**
     * Set only by the worker on UA_UPDATE; while it is null, appendHeaders adds nothing.
     */
    protected static volatile String sUserAgent;
    /**
     * Read when addHeaderParams runs, so setting it afterwards does not change a header already
     * built.
     */
    private static volatile int sAppId;
    private static volatile SdkContext sSdkContext;
    private static volatile ArticleSettings sSettings;
    private static volatile DevicesHelper sDevicesHelper;

    protected final Context mContext;
    /**
     * Shared header; code that writes or copies it here synchronizes on it.
     */
    protected final JSONObject mHeader = new JSONObject();
    protected boolean mInitOk;
    /**
     * While false, logEvent drops events before they reach the queue.
     */
    protected volatile boolean mEnabled = true;
    protected String mOpenUdid;
    protected String mClientUdid;
    protected volatile String mInstallId;
    /**
     * Null until loaded or registered; registerDevice is skipped only when this and mInstallId are
     * both non-null.
     */
    protected volatile String mDeviceId;
    /**
     * Packets waiting to be sent, guarded by their own monitor; post adds one and wakes waiters.
     */
    protected final LinkedList<LogQueue.Entry> mPacketQueue = new LinkedList<LogQueue.Entry>();
    /**
     * Rechecked by the worker on every action and by mExceptionHandler.
     */
    protected final AtomicBoolean mNetworkValid = new AtomicBoolean(true);
    protected final ExceptionCallback mExceptionHandler;
    protected final LogQueue.EventHandler mEventHandler;
    protected volatile BaseLogSender mSender;
    protected Thread.UncaughtExceptionHandler mDefaultHandler;
    protected String mLastCreateActivity;
    protected String mLastResumeActivity;
    protected final long mAppStartTime = System.currentTimeMillis();
    protected final VersionInfo mVersionInfo;
    private final BaseDataProvider mDataProvider;
    /**
     * Unbounded, so offer in enqueueAction never blocks and never rejects.
     */
    private final LinkedBlockingQueue<Action> mActions = new LinkedBlockingQueue<Action>();
    /**
     * Held weakly so the log does not keep a finished activity alive.
     */
    private WeakReference<Activity> mLastActivity;
    /**
     * Null until a register answer carries a positive "server_time".
     */
    private volatile JSONObject mTimeSync;

    public enum ActionQueueType {
        EVENT, UA_UPDATE, SAVE_MISC_LOG, FLUSH
    }

    public static class Action {
        public final ActionQueueType type;
        public Object data;
        public String logType;

        public Action(ActionQueueType type) {
            this.type = type;
        }
    }

    public interface ExceptionCallback {
        void onException(Throwable t);
    }

    public static class VersionInfo {
        private final String version;
        private final int versionCode;

        VersionInfo(String version, int versionCode) {
            this.version = version;
            this.versionCode = versionCode;
        }

        public String getVersion() {
            return version;
        }

        public int getVersionCode() {
            return versionCode;
        }
    }

    protected BaseAppLog(Context context) {
        mContext = context;
        // Runs inside the base constructor, so a subclass override sees its own fields still at
        // their defaults.
        mDataProvider = createDataProvider(context);
        VersionInfo versionInfo = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionInfo = new VersionInfo(pi.versionName, pi.versionCode);
        } catch (Exception ignored) {
        }
        // Null when the package lookup fails; the header then lacks app_version unless an
        // SdkContext is set.
        mVersionInfo = versionInfo;
        mExceptionHandler = new ExceptionCallback() {
            public void onException(Throwable t) {
                mNetworkValid.set(NetworkUtils.isNetworkAvailable(mContext));
            }
        };
        mEventHandler = new LogQueue.EventHandler() {
            public void onSendResult(LogQueue.Entry entry, boolean success) {
                // retryCount counts repeats, so for example a first-attempt result logs "tries 1".
                Logger.d("AppLog", "log sent: " + success + ", tries " + (entry.retryCount + 1));
            }
        };
    }

    /** The host app's id, sent as the header's "aid". */
    public static void setAppId(int appId) {
        sAppId = appId;
    }

    /** The SDK that started the log; its app name and version go into the header. */
    public static void setSdkContext(SdkContext context) {
        sSdkContext = context;
    }

    public static void setSettings(ArticleSettings settings) {
        sSettings = settings;
    }

    public static void setDevicesHelper(DevicesHelper helper) {
        sDevicesHelper = helper;
    }

    /** Adds the event log's request headers: the user agent, once the web view has told it. */
    public static void appendHeaders(Map<String, String> headers) {
        // Read once into a local so the null check and the put see the same value.
        String userAgent = sUserAgent;
        if (headers != null && userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
    }

    /** The server's clock against ours at device register ("server_time", "local_time"), or null. */
    public JSONObject getTimeSync() {
        return mTimeSync;
    }

    protected abstract String[] getHeaderKeys();

    protected abstract BaseDataProvider createDataProvider(Context context);

    protected abstract BaseLogSender createSender(JSONObject header);

    protected abstract String getRegisterUrl();

    /** Fills the device, app and system fields of the header; false when it could not be built. */
    protected boolean addHeaderParams(JSONObject header, Context context) {
        try {
            synchronized (header) {
                header.put("package", context.getPackageName());
                header.put("aid", sAppId);
                // The app label is the fallback; an SdkContext's app name overwrites it just
                // below.
                header.put("display_name", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
                SdkContext sdk = sSdkContext;
                if (sdk != null) {
                    header.put("display_name", sdk.getAppName());
                    header.put("app_version", sdk.getVersionName());
                    header.put("version_code", sdk.getVersionCode());
                } else if (mVersionInfo != null) {
                    header.put("app_version", mVersionInfo.getVersion());
                    header.put("version_code", mVersionInfo.getVersionCode());
                }
                header.put("os", "Android");
                header.put("os_version", Build.VERSION.RELEASE);
                header.put("os_api", Build.VERSION.SDK_INT);
                header.put("device_model", Build.MODEL);
                header.put("rom", Build.DISPLAY);
                header.put("language", Locale.getDefault().getLanguage());
                // Whole hours by integer division, without daylight saving; for example UTC+5:30
                // is 19800000 ms, which gives 5.
                header.put("timezone", TimeZone.getDefault().getRawOffset() / 3600000);
                header.put("resolution", DisplayUtils.getResolution(context));
                header.put("display_density", DisplayUtils.getDpi(context));
                header.put("access", BaseNetworkUtils.getNetworkTypeName(context));
                header.put("carrier", BaseNetworkUtils.getNetworkOperator(context));
                header.put("mc", BaseNetworkUtils.getWifiMacAddress(context));
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // With no telephony service, or when getDeviceId throws, the value is null, and
                // org.json's put with null removes the "udid" key.
                header.put("udid", tm == null ? null : safeDeviceId(tm));
                header.put("openudid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
            return true;
        } catch (Exception e) {
            Logger.w("AppLog", "build header failed: " + e);
            // Fields put before the failure stay in the header.
            return false;
        }
    }

    private static String safeDeviceId(TelephonyManager tm) {
        try {
            // Catches Throwable because the call can throw, for example SecurityException without
            // phone-state permission.
            return tm.getDeviceId();
        } catch (Throwable t) {
            return null;
        }
    }

    /** Reads the ids kept from earlier runs; a client udid is made once and kept. */
    protected void loadAccessToken() {
        // loadHeader adds only keys the header lacks, so values already in it win over stored
        // ones.
        mDataProvider.loadHeader(mHeader);
        mDeviceId = mHeader.optString("device_id", null);
        mInstallId = mHeader.optString("install_id", null);
        mOpenUdid = mHeader.optString("openudid", null);
        mClientUdid = mHeader.optString("clientudid", null);
        if (mClientUdid == null) {
            // Made only when none was stored; saving it right away keeps the same client udid on
            // later runs.
            mClientUdid = UUID.randomUUID().toString();
            try {
                mHeader.put("clientudid", mClientUdid);
            } catch (Exception ignored) {
            }
            refreshHeader();
        }
        sDid = mDeviceId;
    }

    /** Takes the ids of a device-register answer, and keeps them. */
    protected void updateAccessToken(JSONObject data, boolean isRemote) {
        if (data == null) {
            return;
        }
        String deviceId = data.optString("device_id", "");
        String installId = data.optString("install_id", "");
        try {
            synchronized (mHeader) {
                // An empty or "0" id counts as none and keeps the old value; for example
                // {"device_id":"0","install_id":"77"} updates only the install id.
                if (deviceId.length() > 0 && !"0".equals(deviceId)) {
                    mDeviceId = deviceId;
                    sDid = deviceId;
                    mHeader.put("device_id", deviceId);
                }
                if (installId.length() > 0 && !"0".equals(installId)) {
                    mInstallId = installId;
                    mHeader.put("install_id", installId);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /** Stores the header's lasting fields. */
    protected void refreshHeader() {
        synchronized (mHeader) {
            // The lock gives save a consistent view of the header while other threads may write
            // it.
            mDataProvider.save(mHeader);
        }
    }

    protected void onEnableChanged(boolean enable) {
        mEnabled = enable;
    }

    protected void addCrashExtra(JSONObject log, Throwable ex) {
        try {
            log.put("crash_summary", String.valueOf(ex));
            log.put("device_id", mDeviceId);
        } catch (Exception ignored) {
        }
    }

    protected void enqueueAction(Action action) {
        mActions.offer(action);
    }

    protected void onResume(Activity activity) {
        appCount++;
        String name = activity.getClass().getName();
        // Resuming the same activity keeps mLastCreateActivity; a different instance is recorded
        // as newly created.
        if (mLastActivity == null || mLastActivity.get() != activity) {
            mLastActivity = new WeakReference<Activity>(activity);
            mLastCreateActivity = name;
        }
        mLastResumeActivity = name;
    }

    /** Leaving an activity sends the events gathered so far. */
    protected void onPause(Activity activity) {
        // Floors at zero so an unmatched pause cannot drive the count negative.
        if (appCount > 0) {
            appCount--;
        }
        enqueueAction(new Action(ActionQueueType.FLUSH));
    }

    protected void logEvent(String category, String tag, String label, long value, long extValue, boolean isAd,
            JSONObject extra) {
        if (!mEnabled) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            // Extra keys go in first, so the fixed fields below overwrite any clashing key, for
            // example an extra "tag".
            if (extra != null) {
                JSONArray names = extra.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    String key = names.getString(i);
                    event.put(key, extra.get(key));
                }
            }
            event.put("category", category);
            event.put("tag", tag);
            if (label != null) {
                event.put("label", label);
            }
            event.put("value", value);
            event.put("ext_value", extValue);
            if (isAd) {
                event.put("is_ad_event", 1);
            }
            event.put("datetime", System.currentTimeMillis());
            Action action = new Action(ActionQueueType.EVENT);
            action.data = event;
            enqueueAction(action);
        } catch (Exception e) {
            Logger.w("AppLog", "log event failed: " + e);
        }
    }

    private void post(JSONObject payload) {
        synchronized (mPacketQueue) {
            // The payload is serialized now, so later changes to the JSON object do not reach the
            // packet.
            mPacketQueue.add(new LogQueue.Entry(payload.toString(), false));
            mPacketQueue.notifyAll();
        }
    }

    private void registerDevice() {
        if (mDeviceId != null && mInstallId != null) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            synchronized (mHeader) {
                // Copies the header under its lock, then sends outside it, so the network call
                // never holds the header.
                body.put("header", new JSONObject(mHeader.toString()));
            }
            String response = BaseNetworkUtils.postBytes(0, getRegisterUrl(), body.toString().getBytes("UTF-8"),
                    null, "application/json; charset=utf-8");
            if (response != null) {
                JSONObject data = new JSONObject(response);
                updateAccessToken(data, true);
                long serverTime = data.optLong("server_time");
                if (serverTime > 0) {
                    // local_time is in seconds, from the device clock when the answer arrived.
                    mTimeSync = new JSONObject().put("server_time", serverTime)
                            .put("local_time", System.currentTimeMillis() / 1000);
                }
            }
        } catch (Throwable t) {
            Logger.w("AppLog", "register device failed: " + t);
        }
    }

    /** The worker loop; a subclass starts it from its constructor. */
    protected class WorkThread extends Thread {
        public WorkThread() {
            super("AppLogWorker");
            setDaemon(true);
        }

        @Override
        public void run() {
            // Runs once, before any action is handled; queued actions wait until this network call
            // returns.
            registerDevice();
            // The sender is built after registration so the header it gets already holds any new
            // ids.
            BaseLogSender sender = createSender(mHeader);
            mSender = sender;
            sender.start();
            JSONArray events = new JSONArray();
            while (!sStopped) {
                Action action;
                try {
                    // With nothing gathered, take() blocks; with events gathered, poll() returns
                    // null on an empty queue and that null flushes. For example, three queued
                    // EVENTs then silence give one packet of three.
                    action = events.length() > 0 ? mActions.poll() : mActions.take();
                } catch (InterruptedException e) {
                    return;
                }
                // The network state is refreshed on every pass, including flushes.
                mNetworkValid.set(NetworkUtils.isNetworkAvailable(mContext));
                if (action == null || action.type == ActionQueueType.FLUSH) {
                    if (events.length() > 0) {
                        post(wrap("event", events));
                        events = new JSONArray();
                    }
                    continue;
                }
                switch (action.type) {
                    case EVENT:
                        events.put(action.data);
                        break;
                    case UA_UPDATE:
                        sUserAgent = (String) action.data;
                        // Also handed to the network utilities for their own requests.
                        BaseNetworkUtils.sUserAgent = sUserAgent;
                        break;
                    case SAVE_MISC_LOG:
                        try {
                            JSONObject log = (JSONObject) action.data;
                            log.put("log_type", action.logType);
                            // Each misc log is stamped with its type and posted at once as its own
                            // packet, not batched with events. A wrong data type is silently
                            // skipped.
                            post(wrap("log_data", new JSONArray().put(log)));
                        } catch (Exception ignored) {
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Wraps the items under one key, for example {"event": [...]} or {"log_data": [...]}.
         */
        private JSONObject wrap(String key, JSONArray items) {
            JSONObject payload = new JSONObject();
            try {
                payload.put(key, items);
            } catch (Exception ignored) {
            }
            return payload;
        }
    }
}
