/*
 * Turns one item action into item_action POST parameters, runs the request on the task's own
 * thread, and fills the AccountActionResult built in the constructor. The parameters are the
 * item's ids, an ad id when positive, the origin and the comma-joined platform names. That same
 * result object then goes to the handler as the message obj, so the receiver reads exactly what
 * run and parse wrote. Counts the server leaves out stay -1.
 */
package com.ss.android.sdk.article.base.account.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.AccountActionResult;
import com.ss.android.sdk.article.base.account.model.PlatformInfo;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.utils.AppUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends one action on an item (digg, bury, repin, share...) to the item_action API, shared to the
 * given platforms, and posts an AccountActionResult to the handler: 1005 when the server answered
 * (its message may still be an error), 1006 when the request failed.
 */
public class SendAccountActionTask extends ApiResponseUtils {
    private final Context context;
    private final Handler handler;
    private final long adId;
    private final int origin;
    private final AccountActionResult result;

    /**
     * adId is the ad the item was shown with, 0 for none; origin says where the action was
     * taken.
     */
    public SendAccountActionTask(Context context, Handler handler, String action, long time,
            SpipeItem item, long adId, List<PlatformInfo> platforms, int origin) {
        super("SendAccountActionTask");
        // A null context throws here, so callers must pass one.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.adId = adId;
        this.origin = origin;
        this.result = new AccountActionResult(action, time, item, platforms);
    }

    @Override
    public void run() {
        boolean answered = false;
        // Starts as 18 so that an empty response, which skips parse, still reports a code with
        // message 1006.
        result.errorCode = 18;
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", result.action);
            if (result.item != null) {
                params.put("group_id", String.valueOf(result.item.mGroupId));
                params.put("item_id", String.valueOf(result.item.mItemId));
                params.put("aggr_type", String.valueOf(result.item.mAggrType));
            }
            // An adId of 0 or below sends no ad_id at all.
            if (adId > 0) {
                params.put("ad_id", String.valueOf(adId));
            }
            params.put("origin", String.valueOf(origin));
            String platformNames = joinNames(result.platforms);
            if (!StringUtils.isEmpty(platformNames)) {
                params.put("platform", platformNames);
            }
            String response = NetworkUtils.executePost(8192, SpipeData.ITEM_ACTION_URL, params);
            if (!StringUtils.isEmpty(response)) {
                // answered is set only after parse returns, so a body that is not JSON falls to
                // the catch and ends as 1006 with the mapped error code.
                parse(new JSONObject(response));
                answered = true;
            }
        } catch (Throwable t) {
            result.errorCode = AppUtil.getErrorCodeFromException(context, t);
            Logger.d("SendAccountActionTask", "item action failed: " + t);
        }
        // 1005 only means a body was parsed; the receiver must still check result.success.
        result.what = answered ? 1005 : 1006;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(result.what, result));
        }
    }

    private void parse(JSONObject json) {
        // Read before the success check because the session-expired branch below uses it.
        result.expiredPlatforms = json.optString("expired_platform", null);
        JSONObject data = json.optJSONObject("data");
        if (isApiSuccess(json)) {
            result.success = true;
            result.errorCode = 0;
            if (data != null) {
                result.shareSync = optBoolean(data, "share_sync", false);
                // A default of -1 keeps the marker for a count the server did not send.
                result.diggCount = data.optInt("digg_count", -1);
                result.buryCount = data.optInt("bury_count", -1);
                result.likeCount = data.optInt("like_count", -1);
                result.repinCount = data.optInt("repin_count", -1);
                result.commentCount = data.optInt("comment_count", -1);
            }
        } else if (data != null && "session_expired".equals(data.optString("name"))) {
            // Example: data.name "session_expired" with expired_platform "weibo" gives 108;
            // without expired_platform it gives 105. Any other failure name keeps 18.
            result.errorCode = result.expiredPlatforms != null ? 108 : 105;
        }
    }

    /**
     * Null platforms give null; an empty list gives "", and both are skipped by the isEmpty check
     * in run.
     */
    private static String joinNames(List<PlatformInfo> platforms) {
        if (platforms == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (PlatformInfo platform : platforms) {
            if (platform == null || StringUtils.isEmpty(platform.name)) {
                continue;
            }
            // Null entries and empty names are skipped before the comma is placed, so a list of a,
            // null, b gives "a,b".
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(platform.name);
        }
        return sb.toString();
    }
}
