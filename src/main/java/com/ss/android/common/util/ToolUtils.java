package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Small helpers about the process, installed apps and files.
 */
public class ToolUtils {

    /** Whether this process is not the app's main process (see ProcessUtils.isMainProcess). */
    public static boolean isSubProcess(Context context) {
        return context != null && !ProcessUtils.isMainProcess(context);
    }

    public static boolean isInstalledApp(Context context, String packageName) {
        return PackageUtils.isPackageInstalled(context, packageName);
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        return PackageUtils.getLaunchIntent(context, packageName);
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        return PackageUtils.canHandleIntent(context, intent);
    }

    /**
     * The total size in bytes of the files under dir; with topLevelOnly, of the files directly in
     * it. 0 for a missing directory.
     */
    public static long getDirectorySize(File dir, boolean topLevelOnly) {
        if (dir == null || !dir.isDirectory()) {
            return 0;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        long size = 0;
        for (File file : files) {
            if (file.isFile()) {
                size += file.length();
            } else if (!topLevelOnly && file.isDirectory()) {
                size += getDirectorySize(file, false);
            }
        }
        return size;
    }

    /** Asks the media scanner to add the file, so galleries show a saved image. */
    public static void scanMediaFile(Context context, String path) {
        if (context == null || StringUtils.isEmpty(path)) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] {path}, null, null);
    }
}
