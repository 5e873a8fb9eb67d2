/*
 * Feed ad built on BaseAd. It reads extra display fields from JSON and accepts only adType 1 as
 * valid. handleClick first tries to open the app by URL. Failing that, it logs the click and
 * either starts download tracking at once or shows a download dialog whose callbacks log the
 * choice and start the download. trackOpenEvent builds a command object and hands downloadUrl to
 * AppUtil.handleDownloadUrl.
 */
package com.ss.android.sdk.minusscreen.common.model;

import android.content.Context;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.article.base.model.BaseAd;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItem extends BaseAd {
    public String description;
    public int displayType = 0;
    public ImageInfo image;
    public String label;
    public String title;
    public boolean hasDeepLink = false;
    public String source;

    /**
     * displayType 2 changes image parsing; isSupportedType accepts only 1 and 2.
     */
    public AdItem(int type) {
        this.displayType = type;
    }

    @Override
    public void extractFields(JSONObject data) {
        // Base fields are read first, and the base call also receives a null data object.
        super.extractFields(data);
        if (data == null) {
            return;
        }
        this.source = data.optString("source");
        this.label = data.optString("label");
        this.description = data.optString("description");
        this.title = data.optString("title");
        // The boolean passed to ImageInfo.fromJson is true only for displayType 2.
        this.image = ImageInfo.fromJson(data.optJSONObject("image"), this.displayType == 2);
        this.webUrl = data.optString("web_url");
        this.webTitle = data.optString("web_title");
    }

    @Override
    public boolean isValid() {
        // Requires adType 1 before the BaseAd checks; CallAdItem replaces this rule.
        if (this.adType != 1) {
            return false;
        }
        return super.isValid();
    }

    public static boolean isSupportedType(int displayType) {
        return displayType == 2 || displayType == 1;
    }

    public void handleClick(final Context context, boolean tryDeepLinkFirst, final int eventType, final int index) {
        if (context == null) {
            return;
        }
        String eventLabel = null;
        String eventTag = "";
        boolean handleExternalUrl = false;
        String openTag = "open";
        // First attempt: when openUrl is non-empty and an activity starts for it, log "open" and
        // stop.
        if (!StringUtils.isEmpty(this.openUrl) && AppUtil.startActivityForUrl(context, this.openUrl, this.packageName)) {
            EventLogger.onEvent(context, eventLabel, openTag, this.id, 0L);
            return;
        }
        // If isVersionNewer returns false, try openUrl with the package again; this check runs
        // even when openUrl is empty.
        if (!AppUtil.isVersionNewer(context, this.versionName, this.packageName) && AppUtil.startActivityForUrl(context, this.openUrl, this.packageName)) {
            EventLogger.onEvent(context, eventLabel, openTag, this.id, 0L);
            return;
        }
        // The extras object exists only when logExtra is non-empty. hasDeepLink is set here and
        // never reset, so it stays true for later clicks on the same object.
        JSONObject extraJsonObject = null;
        try {
            if (!StringUtils.isEmpty(this.logExtra)) {
                extraJsonObject = new JSONObject();
                extraJsonObject.put("log_extra", this.logExtra);
            }
            if (!StringUtils.isEmpty(this.deepLinkUrl)) {
                this.hasDeepLink = true;
            }
        } catch (Exception e) {
            extraJsonObject = null;
        }
        switch (eventType) {
            // Reaching the hasDeepLink false branch means deepLinkUrl is empty. With
            // tryDeepLinkFirst it runs checkDownloadable and logs an empty tag; otherwise it shows
            // the dialog. For example, eventType 1, tryDeepLinkFirst false and no deep link lead
            // to the dialog.
            case 1:
                if (this.hasDeepLink) {
                    trackOpenEvent(context, this.id, 1L, extraJsonObject, index);
                    return;
                }
                AppUtil.sendTrackUrls(this.trackUrls, context, true);
                EventLogger.onEventWithExtras(context, eventLabel, "click", this.id, 1L, extraJsonObject);
                if (tryDeepLinkFirst && StringUtils.isEmpty(this.deepLinkUrl)) {
                    checkDownloadable(context, index);
                    EventLogger.onEventWithExtras(context, eventLabel, eventTag, this.id, 0L, extraJsonObject);
                    break;
                }
                handleExternalUrl = true;
                break;
            // eventType 2 starts tracking only when tryDeepLinkFirst is set; otherwise nothing
            // further happens.
            case 2:
                if (tryDeepLinkFirst) {
                    trackOpenEvent(context, this.id, 2L, extraJsonObject, index);
                }
                break;
            default:
                break;
        }
        final JSONObject extras = extraJsonObject;
        // ask for confirmation before starting the download
        if (handleExternalUrl) {
            final long adId = this.id;
            // eventType is widened to long because the log calls take a long value.
            final long actionTypeLong = eventType;
            Article.showDownloadDialog(context, this.deepLinkUrl, this.appName, "", this.webUrl, new Article.DownloadCallback() {
                public void onCancel() {
                    EventLogger.onEventWithExtras(context, eventLabel, "download_cancel", adId, actionTypeLong, extras);
                }

                // Confirm logs "download_confirm", starts the download through trackOpenEvent,
                // then logs "alert_download". Cancel and dismiss both log "download_cancel".
                public void onConfirm() {
                    EventLogger.onEventWithExtras(context, eventLabel, "download_confirm", adId, actionTypeLong, extras);
                    AdItem.this.trackOpenEvent(context, adId, actionTypeLong, extras, index);
                    EventLogger.onEventWithExtras(context, eventLabel, "alert_download", adId, actionTypeLong, extras);
                }

                public void onDismiss() {
                    EventLogger.onEventWithExtras(context, eventLabel, "download_cancel", adId, actionTypeLong, extras);
                }
            });
        }
    }

    private void trackOpenEvent(Context context, long adId, long eventType, JSONObject extraJsonObject, int index) {
        String label = null;
        // Only eventType 2 logs "click" here, because handleClick's case 2 does not log it.
        if (eventType == 2) {
            EventLogger.onEventWithExtras(context, label, "click", this.id, eventType, extraJsonObject);
        }
        JSONObject cmdJsonObject = new JSONObject();
        JSONObject sendObject = new JSONObject();
        try {
            sendObject.put("url", this.downloadUrl);
            sendObject.put("ad_id", this.id);
            cmdJsonObject.put("label", label);
            cmdJsonObject.put("ext_json", sendObject);
        } catch (JSONException e) {
        }
        // Runs even if building the JSON threw, with whatever fields were set before the failure.
        AppUtil.handleDownloadUrl(this.downloadUrl, this.appName, context, true, cmdJsonObject);
    }

    public void checkDownloadable(final Context context, final int index) {
        if (!AppUtil.isHttpUrl(this.webUrl)) {
            return;
        }
    }
}
