package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Questions about installed packages and the activities that can handle an intent.
 */
public class PackageUtils {

    /** Whether a package of that name is installed. */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The same as isPackageInstalled. */
    public static boolean isInstalledApp(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    /** Whether some activity can be started with the intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && !list.isEmpty();
    }

    /** The same as canHandleIntent. */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return canHandleIntent(context, intent);
    }

    /** The launcher intent of the package, or null when it is not installed or has none. */
    public static Intent getLaunchIntent(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
