/*
 * Queues one file download with Android's DownloadManager into the public Downloads directory and
 * returns the download id. It returns -1 when the context or service is missing, no file name can
 * be derived, the directory cannot be created, or any step throws. The stored file name, the
 * title, the APK suffix and MIME type, extra headers and notification visibility are all set on
 * one Request before it is enqueued.
 */
package com.ss.android.sdk.article.base.app;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;

import java.io.File;
import java.util.Map;

/**
 * Wrapper of SystemDownloadManager
 */
@TargetApi(9)
public class SystemDownloader {

    public static long enqueueDownload(String url, String fileName, boolean isAPK, Context context, String mimeType,
                                       Map<String, String> requestHeaders, boolean showToast) {
        if (context == null) {
            return -1;
        }

        DownloadManager downloadManager = null;
        try {
            downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        } catch (Exception e) {
            //ignore
            return -1;
        }
        if (downloadManager == null) {
            return -1;
        }

        try {
            //Compute Android downloadManager.request params
            Uri uri = Uri.parse(url);
            // The stored name comes from the URL's last path segment. If the URL has no path, the
            // caller's fileName is used, then "default.apk" for APKs; without either, the call
            // returns -1.
            String localFileName = uri.getLastPathSegment();
            if (StringUtils.isEmpty(localFileName)) {
                if (!StringUtils.isEmpty(fileName)) {
                    localFileName = fileName;
                } else if (isAPK) {
                    localFileName = "default.apk";
                } else {
                    return -1;
                }
            }
            // fileName becomes the notification title, so the title and the stored name can
            // differ.
            if (StringUtils.isEmpty(fileName)) {
                fileName = localFileName;
            }

            DownloadManager.Request request = new DownloadManager.Request(uri);
            if (requestHeaders != null) {
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    request.addRequestHeader(entry.getKey(), entry.getValue());
                }
            }

            // The API 11 visibility call sits in its own nested class and runs only on Honeycomb
            // or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new NotificationVisibilitySetter().setNotificationVisible(request);
            }

            // An APK always gets the .apk suffix, for example "app" becomes "app.apk". Any .apk
            // name then forces the package-archive MIME type, overriding the caller's mimeType.
            if (isAPK && !localFileName.endsWith(".apk")) {
                localFileName = localFileName + ".apk";
            }
            if (isAPK || localFileName.endsWith(".apk")) {
                mimeType = "application/vnd.android.package-archive";
            }
            if (!StringUtils.isEmpty(mimeType)) {
                request.setMimeType(mimeType);
            }
            request.setTitle(fileName);
            File dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // A null directory skips this check, and the destination is still set below.
            if (dirFile != null && !dirFile.exists()) {
                if (!dirFile.mkdirs()) {
                    return -1;
                }
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, localFileName);
            // Roaming is disallowed for this download.
            request.setAllowedOverRoaming(false);

            //Create and enqueue the download
            long id = downloadManager.enqueue(request);
            // The toast appears only after enqueue has returned an id.
            if (showToast) {
                ViewUtils.showToast(context, ResourcesId.inst().getId("string", "jrtt_toast_download_app"));
            }
            return id;

        } catch (Throwable e) {
            Logger.error("MyDownloadManager", "add download task error:" + e);
            return -1;
        }
    }

    @TargetApi(11)
    private static class NotificationVisibilitySetter {

        public void setNotificationVisible(DownloadManager.Request request) {
            // Keeps the notification visible while downloading and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
    }
}
