package com.ss.android.sdk.article.base.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Fields every ad carries: its id and type, the app it promotes (name, package, version, the URL
 * that opens it and the one that downloads it), the web page shown instead, the deep link and the
 * tracking data sent back with its events.
 */
public class BaseAd {
    /** "type" values: an app download ad, a web page ad and a phone call ad. */
    public static final int TYPE_APP = 1;
    public static final int TYPE_WEB = 2;
    public static final int TYPE_CALL = 3;

    public long id;
    public int adType;
    /** Identifies the ad in impression records when present; else the id is used. */
    public String adKey;
    public String logExtra;
    /** Impression tracking URLs ("track_url_list"). */
    public List<String> trackUrls;

    public String appName;
    public String packageName;
    /** Version code of the promoted app, as text; a newer one than installed asks for a download. */
    public String versionName;
    /** URL that opens the installed app. */
    public String openUrl;
    /** Opens the app at the ad's content; tried before anything else on a click. */
    public String deepLinkUrl;
    public String downloadUrl;
    public String webUrl;
    public String webTitle;
    /** Sent as a stat when the download of the app is not allowed; null when absent. */
    public JSONObject downloadBanStats;

    public void extractFields(JSONObject data) {
        if (data == null) {
            return;
        }
        this.id = data.optLong("id");
        this.adType = parseType(data.opt("type"));
        this.adKey = data.optString("ad_key");
        this.logExtra = data.optString("log_extra");
        this.trackUrls = AdTrackingParser.parseImpressionUrls(data, null);
        this.appName = data.optString("app_name");
        this.packageName = data.optString("package");
        this.versionName = data.optString("version");
        this.openUrl = data.optString("open_url");
        this.deepLinkUrl = data.optString("deeplink_url");
        this.downloadUrl = data.optString("download_url");
        this.webUrl = data.optString("web_url");
        this.webTitle = data.optString("web_title");
        this.downloadBanStats = data.optJSONObject("download_ban_stats");
    }

    /**
     * A type sent as a number, or as "app", "web" or "call"; anything else gives 0.
     */
    private static int parseType(Object type) {
        if (type instanceof Number) {
            return ((Number) type).intValue();
        }
        if ("app".equals(type)) {
            return TYPE_APP;
        }
        if ("web".equals(type)) {
            return TYPE_WEB;
        }
        if ("call".equals(type)) {
            return TYPE_CALL;
        }
        if (type instanceof String) {
            try {
                return Integer.parseInt((String) type);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Needs a positive id and something a click can lead to: a download, an app or a web page.
     */
    public boolean isValid() {
        if (this.id <= 0) {
            return false;
        }
        return !StringUtils.isEmpty(this.downloadUrl) || !StringUtils.isEmpty(this.openUrl)
                || !StringUtils.isEmpty(this.webUrl);
    }

    /** An ad for an app, which names the app's package. */
    public boolean isAppAd() {
        return !StringUtils.isEmpty(this.packageName);
    }

    public boolean isInstalled(Context context) {
        return PackageUtils.isPackageInstalled(context, this.packageName);
    }

    /**
     * Whether the installed app can be opened: through openUrl when some activity of the
     * package handles it, else through the package's launcher activity.
     */
    public boolean isAvailable(Context context) {
        if (context == null || !isInstalled(context)) {
            return false;
        }
        if (!StringUtils.isEmpty(this.openUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.openUrl));
            intent.setPackage(this.packageName);
            if (PackageUtils.canHandleIntent(context, intent)) {
                return true;
            }
        }
        return PackageUtils.getLaunchIntent(context, this.packageName) != null;
    }

    /** The same as isAvailable, asked from a screen. */
    public boolean isOpenable(Activity activity) {
        return isAvailable(activity);
    }
}
