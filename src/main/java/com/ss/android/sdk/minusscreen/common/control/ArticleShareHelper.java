/*
 * Shares a single article through Android's send intent or through a process-wide `ShareCallBack`,
 * and logs each share. `shareArticle` stores the article and reading duration and picks the event
 * tag, then runs `shareBySystem`. That method builds the text and subject from string resources
 * and the article title, and logs `share_system` before dispatching. A static callback, when set,
 * replaces the chooser for every instance. `buildLogExtra` shares one JSON object across all
 * logged shares of an instance.
 */
package com.ss.android.sdk.minusscreen.common.control;

import android.content.Intent;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.AbstractSdk;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.common.activity.DestroyableActivity;
import com.ss.android.sdk.minusscreen.common.model.Article;

import org.json.JSONObject;

public class ArticleShareHelper {
    private final String shareFrom;
    private DestroyableActivity context;
    private Article article;
    private long duration;
    private String eventTag;
    private String source;
    private JSONObject extraObj;
    private int pageType;
    /**
     * Static, so one `setShareCallBack` call affects every helper instance until it is replaced.
     */
    private static ShareCallBack shareCallBack;

    public static void setShareCallBack(ShareCallBack shareCallBack){
        ArticleShareHelper.shareCallBack = shareCallBack;
    }

    public ArticleShareHelper(DestroyableActivity context, int pageType) {
        this.context = context;
        this.pageType = pageType;
        shareFrom = AbstractSdk.getInstance().getClientKey();
        // Page type 200 means detail; every other value is treated as a list. `shareArticle`
        // overrides this tag on each call.
        eventTag = this.pageType == 200 ? "detail_share" : "list_share";
    }

    public void shareArticle(Article article, long duration, boolean isDetailPage) {
        this.article = article;
        this.duration = duration;
        eventTag = isDetailPage ? "detail_share" : "list_share";

        // 沒有任何其他平台的分享
        // 就用系統的分享
        this.shareBySystem();
    }

    public void setSource(String source) {
        this.source = source;
    }

    private void shareBySystem() {
        // Nothing is shared or logged without a context, an article and a non-empty title.
        if (context == null || article == null || StringUtils.isEmpty(article.mTitle)) {
            return;
        }

        this.logShareEvent("share_system");

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String shareUrl = article.getShareUrlWithFrom("android_share", shareFrom);
        // Share text is formatted from the title, the share URL tagged with `android_share` and
        // the client key, and the app download link string.
        String shareString = String.format(
                context.getString(ResourcesId.inst().getId("string", "jrtt_system_share_fmt")),
                article.mTitle, shareUrl,
                context.getString(ResourcesId.inst().getId("string", "jrtt_app_download_link"))
        );
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);

        String subject = String.format(context.getString(ResourcesId.inst().getId("string",
                        "jrtt_share_subject_fmt")),
                article.mTitle);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.setType("text/plain");

        // With no callback the system chooser is started with the new-task flag re-applied. A
        // `TYPE_SYSTEM` callback receives subject and text. A `TYPE_SPECIAL` callback receives
        // title, abstract, image URL and share URL separately.
        if (null == shareCallBack) {
            shareIntent = Intent.createChooser(shareIntent,
                    context.getString(ResourcesId.inst().getId("string", "jrtt_action_system_share")));
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ActivityHelper.startIntentSafely(context, shareIntent);
            } catch (Exception e) {
                // ignore
            }
        } else {
            if (ShareCallBack.TYPE_SYSTEM == shareCallBack.getShareType()) {
                shareCallBack.doShare(subject, shareString);
            } else if (ShareCallBack.TYPE_SPECIAL == shareCallBack.getShareType()) {
                shareCallBack.doShare(article.mTitle, article.mAbstract,
                        article.getSharedImageUrl(), shareUrl);
            }
        }
    }


    private JSONObject buildLogExtra() {
        // Built on the first logged share and reused after that, so later setSource calls do not
        // change it. The article fields are refreshed on every share.
        if (null == extraObj) {
            extraObj = new JSONObject();
            try {
                extraObj.put("source", this.source);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (article != null) {
                extraObj.put("item_id", article.mItemId);
                extraObj.put("aggr_type", article.mAggrType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extraObj;
    }

    private void logShareEvent(String shareType) {
        // Group id falls back to 0 when no article is set. The duration passed is whatever the
        // last `shareArticle` call stored.
        if (!StringUtils.isEmpty(eventTag) && context != null) {
            long groupId = 0;
            if (article != null) {
                groupId = article.mGroupId;
            }
            EventLogger.onEventWithExtras(context, eventTag, shareType, groupId, duration, buildLogExtra());
        }
    }
}
