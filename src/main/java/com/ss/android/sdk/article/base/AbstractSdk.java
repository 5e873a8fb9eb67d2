/*
 * Base class for the SDK's entry object. The first instance built becomes the process-wide
 * singleton, and its setup reads version and device info. Outside subprocesses, that setup also
 * registers the instance with the event log, network utilities and hooks, installs a webkit-backed
 * default cookie handler and creates the shared settings. Later instances still refresh resources,
 * app config and the stored client key, but they replace neither the singleton nor the static
 * client key. Subclasses supply the settings through createConfig, the app id through getAppId and
 * extra startup through initService, which runs last, after the settings exist.
 */
package com.ss.android.sdk.article.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ss.android.common.AppInfoProvider;
import com.ss.android.common.CommonParams;
import com.ss.android.common.app.AppHooks;
import com.ss.android.common.util.AppConfig;
import com.ss.android.common.util.AppContextManager;
import com.ss.android.common.util.IResourceCallBack;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.sdk.app.SdkContext;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.app.AppStartup;
import com.ss.android.sdk.article.base.context.ArticleContext;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractSdk implements AppHooks.Callback, SdkContext, BaseNetworkUtils.HeaderProvider, AppInfoProvider {
    @SuppressLint("UseSparseArrays")
    private static final ConcurrentHashMap<Integer, Integer> integerCache =
            new ConcurrentHashMap<Integer, Integer>(718);

    /**
     * Set by the first constructor that runs and never cleared, so later constructions do not
     * replace it.
     */
    private static AbstractSdk sInstance;
    /**
     * Holds the application context, not the caller's, weakly, so getContext returns null once it
     * has been collected.
     */
    protected final WeakReference<Context> contextRef;
    protected final String appName;
    /**
     * Static and shared by all instances; only the first construction assigns it.
     */
    protected static String clientKey;

    protected static boolean isDebugMode = false;
    protected String logTag = "AbsSdk";
    protected String versionName;
    /**
     * Stays -1 until init2 runs, and becomes 1 if the package lookup throws.
     */
    protected int versionCode = -1;
    protected String deviceId;

    public static boolean multiCategoryEnabled = false;

    protected AbstractSdk(Context context, String clientKey, String appName,
                          IResourceCallBack iResourceCallBack) {
        long startTime = System.currentTimeMillis();
        this.contextRef = new WeakReference<Context>(context.getApplicationContext());
        if (sInstance == null) {
            AbstractSdk.clientKey = clientKey;
        }
        this.appName = appName;
        // Resource lookup and app config are initialized on every construction, and AppConfig must
        // be ready before init2 reads its debug setting.
        ResourcesId.init(context);
        ResourcesId.setResourceCallBack(iResourceCallBack);
        AppConfig.init(context);
        // The singleton is assigned before init2 runs, so getInstance already returns this object
        // during setup.
        if (sInstance == null) {
            sInstance = this;
            init2(context);
        }
        long endTime = System.currentTimeMillis();
        if (Logger.isDebug()) {
            Logger.d("MinusScreenSdk",
                    "MinusScreenSdk super create costTime = " + (endTime - startTime) + "ms");
        }
        // Saves the key passed in, even when the static key kept the first instance's value;
        // saveClientKey skips an empty key.
        saveClientKey(context, clientKey);
    }

    public static void saveClientKey(Context context, String clientKey) {
        if (context == null || TextUtils.isEmpty(clientKey)) {
            return;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
        edit.putString("client_key", clientKey);
        // commit writes synchronously on the calling thread.
        edit.commit();
    }

    /**
     * Returns null when context is null or no key has been saved; otherwise it returns the stored
     * string.
     */
    public static String getSavedClientKey(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        String clientKey = null;
        if (sharedPreferences.contains("client_key")) {
            clientKey = sharedPreferences.getString("client_key", "tt");
        }
        return clientKey;
    }

    public static AbstractSdk getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        // Thrown when no subclass has been constructed yet.
        throw new IllegalArgumentException("have you init sdk?");
    }

    protected void init2(Context context) {
        // Debug logging is on when the app config says so or a debug.flag file exists in the external cache dir
        boolean debugLogging = true;
        // When the config already enables debug, the file check is skipped. Here the level is only
        // ever raised to VERBOSE, never lowered.
        if (!AppConfig.getInstance().isDebug()) {
            try {
                String packageName = context.getPackageName();
                File cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + packageName + "/cache/");
                File debugFlag = new File(cacheDir, "debug.flag");
                if (!debugFlag.exists()) {
                    debugLogging = false;
                }
            } catch (Exception e) {
                debugLogging = false;
            }
        }
        if (debugLogging) {
            Logger.setLogLevel(Log.VERBOSE);
        }

        try {
            PackageInfo pi;
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
        }

        // If getPackageInfo throws, versionCode falls back to 1, while versionName stays null from
        // the block above and becomes "-1" below.
        try {
            PackageInfo pi;
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                this.versionCode = pi.versionCode;
            }
        } catch (Exception e) {
            this.versionCode = 1;
        }

        // Any exception leaves deviceId null, which is then normalized to an empty string, so
        // getDeviceId and getUuid return a non-null value after init2.
        try {
            TelephonyManager tm;
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            this.deviceId = tm.getDeviceId();
        } catch (Exception e) {
        }
        if (this.deviceId == null) {
            this.deviceId = "";
        }
        if (versionName == null) {
            versionName = "-1";
        }
        // In a subprocess, setup stops after the fields above, so no logging, network, hook,
        // cookie or settings registration is done there.
        if (ToolUtils.isSubProcess(context)) {
            return;
        }
        // Client key and app id are pushed to the event log before the settings object exists;
        // getAppId can be overridden.
        com.ss.android.sdk.applog.AppLog.setClientKey(clientKey);
        BaseNetworkUtils.setParamsProvider(new CommonParams(this));
        com.ss.android.sdk.applog.AppLog.setAppId(getAppId());
        com.ss.android.sdk.applog.AppLog.setSdkContext(this);
        AppContextManager.setAppContext(this);
        AppHooks.setCallback(this);

        // Cookie setup failures are swallowed so the rest of init2 still runs. The wrapped webkit
        // CookieManager becomes the default java.net CookieHandler.
        try {
            CookieSyncManager.createInstance(context);
            CookieManager instance = CookieManager.getInstance();
            instance.setAcceptCookie(true);
            CookieHandler.setDefault(new com.ss.android.common.http.WebkitCookieHandler(instance));
            if (Logger.isDebug()) {
                Logger.d("Process", " CookieManager = " + instance.toString()
                        + " pid = " + String.valueOf(android.os.Process.myPid()));
            }
        } catch (Throwable t) {
        }

        // createConfig is the subclass hook. setInstance must precede AppHooks.setSettings and
        // initService, because both read ArticleSettings.getInstance().
        ArticleSettings articleSettings = createConfig();
        SpipeData.init(context, articleSettings);
        ArticleSettings.setInstance(articleSettings);
        isDebugMode = articleSettings.isDebugMode();
        AppHooks.setSettings(ArticleSettings.getInstance());
        ArticleContext.setAppContext(context.getApplicationContext());

        com.ss.android.sdk.applog.AppLog.setSettings(articleSettings);
        com.ss.android.sdk.applog.AppLog.setDevicesHelper(
                com.ss.android.sdk.app.devices.DevicesHelper.getInstance(context.getApplicationContext()));

        NetworkUtils.setHeaderProvider(this);
        NetworkUtils.setAppContext(this);


        // Releases before Froyo get HTTP keep-alive turned off through the system property.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
        AppStartup.install();

        // Runs last, after the settings are registered; the default implementation calls init on
        // the settings instance.
        initService(context);
    }

    protected ArticleSettings createConfig() {
        return new ArticleSettings(this);
    }

    /**
     * Default app id handed to the event log in init2; subclasses override it.
     */
    public int getAppId() {
        return 1;
    }

    public void initService(Context context) {
        ArticleSettings.getInstance().init(context);
    }

    public void addHeaders(Map<String, String> map) {
        com.ss.android.sdk.applog.AppLog.appendHeaders(map);
    }

    public Context getContext() {
        if (this.contextRef == null) {
            return null;
        }
        return this.contextRef.get();
    }

    public String getLogTag() {
        return this.logTag;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Returns the same value as getDeviceId.
     */
    public String getUuid() {
        return deviceId;
    }

    /** The host's channel is its client key (CommonParams sends it as both). */
    public String getChannel() {
        return clientKey == null ? "" : clientKey;
    }

    /** The SDK's version, as the event log's header gives it. */
    public int getSdkVersion() {
        return 1;
    }

    public void onFragmentAttached(Fragment fragment) {
    }

    public void onActivityAttached(Activity activity) {
    }
}
