package com.ss.android.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * What the SDK knows about the app it runs in: a context, the app's name, version and whether it
 * is a debug build. The defaults read the package of getContext(); the SDK singleton is an
 * AppConfig too (through AppContext) and answers with its own version.
 *
 * <p>init(Context) records the host app itself, and getInstance() hands that record out.
 */
public interface AppConfig {

    Context getContext();

    /** The application label, or "" when there is no context. */
    default String getAppName() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /** The package's version name, or "" when it cannot be read. */
    default String getVersionName() {
        PackageInfo info = AppConfigHolder.packageInfo(getContext());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The same as getVersionName(). */
    default String getVersion() {
        return getVersionName();
    }

    /** The package's version code, or 0 when it cannot be read. */
    default int getVersionCode() {
        PackageInfo info = AppConfigHolder.packageInfo(getContext());
        return info == null ? 0 : info.versionCode;
    }

    /** Whether the app is built debuggable. */
    default boolean isDebug() {
        Context context = getContext();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Records the host app; only its application context is kept. */
    static void init(Context context) {
        final Context appContext = context.getApplicationContext();
        AppConfigHolder.sInstance = new AppConfig() {
            @Override
            public Context getContext() {
                return appContext;
            }
        };
    }

    /** The host app recorded by init, or null before init. */
    static AppConfig getInstance() {
        return AppConfigHolder.sInstance;
    }
}

/**
 * Storage behind AppConfig's static methods (an interface cannot hold a changing field).
 */
final class AppConfigHolder {
    static volatile AppConfig sInstance;

    private AppConfigHolder() {
    }

    static PackageInfo packageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
