package com.ss.android.sdk.article.base.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.activity.BrowserActivity;
import com.ss.android.sdk.article.base.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What a click on an ad does: an app ad opens its installed app or downloads it, an open-type ad
 * opens its app link, its in-app link or its web page. Clicks are logged under the caller's event
 * tag with the ad id.
 */
public class AdActions {

    /**
     * App ad. An installed package is opened through openUrl, or launched when that fails;
     * otherwise downloadUrl is downloaded (sent with referer when given), logged as confirmLabel.
     */
    public static void handleAdClick(Context context, String downloadUrl, String packageName,
                                     String appName, String openUrl, long adId, String extra,
                                     boolean forceDownload, boolean showNotification, String eventTag,
                                     Map<String, String> headers, String confirmLabel,
                                     String downloadExtra, String referer, String logExtra,
                                     boolean logClick, JSONObject adExtra) {
        if (context == null) {
            return;
        }
        if (logClick) {
            logClick(context, eventTag, "click", adId, logExtra);
        }
        if (!StringUtils.isEmpty(packageName) && PackageUtils.isPackageInstalled(context, packageName)) {
            boolean opened = !StringUtils.isEmpty(openUrl) && AppUtil.canOpenUrl(context, packageName, openUrl)
                    && AppUtil.startActivityForUrl(context, openUrl, extra);
            if (!opened) {
                Intent launch = PackageUtils.getLaunchIntent(context, packageName);
                if (launch != null) {
                    ActivityHelper.startIntentSafely(context, launch);
                }
            }
            logClick(context, eventTag, "open", adId, logExtra);
            return;
        }
        if (StringUtils.isEmpty(downloadUrl)) {
            return;
        }
        logClick(context, eventTag, confirmLabel, adId, logExtra);
        if (!StringUtils.isEmpty(referer)) {
            Map<String, String> withReferer = new HashMap<>();
            if (headers != null) {
                withReferer.putAll(headers);
            }
            withReferer.put("Referer", referer);
            headers = withReferer;
        }
        AppUtil.handleDownloadUrl(downloadUrl, appName, context, forceDownload, downloadExtra, headers,
                showNotification, adExtra);
    }

    /**
     * Open-type ad: schemaUrl when some app can open it, then openUrl inside this app, then webUrl
     * in the in-app browser titled webTitle.
     */
    public static void handleAdClick(Context context, String openUrl, String schemaUrl, long adId,
                                     String webUrl, boolean logClick, boolean useSwipe, String eventTag,
                                     String webTitle, JSONObject adExtra) {
        if (context == null) {
            return;
        }
        if (logClick) {
            logClick(context, eventTag, "click", adId, adExtra == null ? null : adExtra.optString("log_extra", null));
        }
        if (!StringUtils.isEmpty(schemaUrl) && AppUtil.canOpenUrl(context, null, schemaUrl)
                && AppUtil.startActivityForUrl(context, schemaUrl)) {
            return;
        }
        if (!StringUtils.isEmpty(openUrl) && AppUtil.startActivityForUrl(context, ActivityHelper.replaceScheme(openUrl))) {
            return;
        }
        if (AppUtil.isHttpUrl(webUrl)) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.setData(Uri.parse(webUrl));
            intent.putExtra("use_swipe", useSwipe);
            intent.putExtra("ad_id", adId);
            if (!StringUtils.isEmpty(webTitle)) {
                intent.putExtra("title", webTitle);
            }
            ActivityHelper.startIntentSafely(context, intent);
        }
    }

    private static void logClick(Context context, String eventTag, String label, long adId, String logExtra) {
        if (adId <= 0 || StringUtils.isEmpty(eventTag) || StringUtils.isEmpty(label)) {
            return;
        }
        JSONObject extra = null;
        if (!StringUtils.isEmpty(logExtra)) {
            try {
                extra = new JSONObject();
                extra.put("log_extra", logExtra);
            } catch (JSONException e) {
                extra = null;
            }
        }
        EventLogger.onEventWithExtras(context, eventTag, label, adId, 0L, extra);
    }
}
