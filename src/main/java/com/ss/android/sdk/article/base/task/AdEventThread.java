/*
 * Sends one ad event report as a form POST, trying again only for specific failure codes. The
 * constructor captures the ad id, the article item, an optional promoter string and the event
 * name. run calls sendAdEvent with a limit of two attempts. The boolean result is discarded by
 * run, so nothing is reported back to any caller.
 */
package com.ss.android.sdk.article.base.task;

import android.content.Context;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.sdk.article.base.ApiUrls;
import com.ss.android.sdk.article.base.account.model.ArticleItem;
import com.ss.android.sdk.article.base.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class AdEventThread extends ApiResponseUtils {

    private final long adId;
    private final ArticleItem groupItem;
    private final String taobaoPromoter;
    private final String event;
    private Context appContext;

    public AdEventThread(Context context, long adId, ArticleItem groupItem, String taobaoPromoter,
            String event) {
        // A null context leaves appContext null; it is later handed to getErrorCodeFromException
        // as is.
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }

        this.adId = adId;
        this.groupItem = groupItem;
        this.taobaoPromoter = taobaoPromoter;
        this.event = event;
    }

    @Override
    public void run() {
        // try at most twice
        sendAdEvent(appContext, adId, groupItem, taobaoPromoter, event, 2);
    }

    private static boolean sendAdEvent(Context context, long adId, ArticleItem groupItem,
            String taobaoPromoter, String event, int maxTryTimes) {
        // A null item or an empty event returns false before any network call.
        if (groupItem == null) {
            return false;
        }

        if (StringUtils.isEmpty(event)) {
            return false;
        }

        // Each attempt rebuilds the parameters. A non-empty reply returns true at once. An empty
        // reply simply moves on to the next attempt, so two empty replies end at the final false.
        for (int i = 0; i < maxTryTimes; i++) {
            String result = null;
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ad_id", String.valueOf(adId));
                // The group, item and aggregation fields are sent only when the group id is
                // positive.
                if (groupItem.mGroupId > 0) {
                    params.put("group_id", String.valueOf(groupItem.mGroupId));
                    params.put("item_id", String.valueOf(groupItem.mItemId));
                    params.put("aggr_type", String.valueOf(groupItem.mAggrType));
                }
                if (!StringUtils.isEmpty(taobaoPromoter)) {
                    params.put("taobao_promoter", taobaoPromoter);
                }
                params.put("event", event);
                result = NetworkUtils.executePost(20 * 1024, ApiUrls.AD_EVENT_PATH, params);
                if (!StringUtils.isEmpty(result)) {
                    return true;
                }
            } catch (Throwable e) {
                // this is an optional operation: only error codes 13 and 14 are worth
                // another try, for anything else just stop it.
                boolean retry = false;
                // Only codes 13 and 14 let the loop continue. On the last attempt the loop ends
                // anyway and the method returns false.
                int errorCode = AppUtil.getErrorCodeFromException(context, e);
                if (errorCode == 13
                        || errorCode == 14) {
                    retry = true;
                }
                if (!retry) {
                    return false;
                }
            }
        }

        return false;
    }
}
