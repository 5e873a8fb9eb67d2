/*
 * Sends one recorded item action to the batch action endpoint and reports the outcome to the
 * caller's handler. run delegates to sendAction, which turns the action into a one-element JSON
 * array and passes it to sendActions for the network step. sendActions posts the array as a
 * gzip-compressed JSON body and returns a boolean. sendAction maps that boolean to message 1005 or
 * 1006, with the action as the message object. A null or invalid action, or a JSON build failure,
 * ends the run with no message at all.
 */
package com.ss.android.sdk.article.base.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.sdk.applog.AppLog;
import com.ss.android.sdk.applog.utils.CompressType;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.ItemAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionUploadThread extends ApiResponseUtils {

    private final Handler handler;
    private Context appContext;
    private ItemAction actionRecord;

    public ActionUploadThread(Context context, Handler handler, ItemAction actionRecord) {
        super("ActionThreadV3");
        // The passed context must be non-null, since getApplicationContext is called on it without
        // a check.
        appContext = context.getApplicationContext();
        this.handler = handler;
        this.actionRecord = actionRecord;
    }

    @Override
    public void run() {
        Logger.verbose("ActionThreadV3", "start ActionThreadV3");
        sendAction(this.actionRecord);
        Logger.verbose("ActionThreadV3", "stop ActionThreadV3");
    }

    /**
     * Create an action v3 json node and do actual network send.
     */
    private void sendAction(ItemAction action) {
        // A null or invalid action returns silently, so a caller waiting for 1005 or 1006 gets no
        // reply.
        if ((action == null) || (!action.isValid())) {
            return;
        }

        JSONArray ja = new JSONArray();
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", action.tag);
            jo.put("type", action.actionType);
            jo.put("id", action.item.mGroupId);
            jo.put("item_id", action.item.mItemId);
            jo.put("aggr_type", action.item.mAggrType);
            // The id is reduced by integer division, so an actionId of 1234567 is sent as 1234.
            jo.put("timestamp", action.actionId / 1000);
            // filter_words is added only for dislikes, and extra only when hasExtra reports one.
            if (action.isDislike()) {
                jo.put("filter_words", action.filterWords);
            }
            if (action.hasExtra()) {
                jo.put("extra", action.extra);
            }
            // ad actions also carry the ad id and click state
            if (action.actionType == 3) {
                jo.put("ad_id", action.adId);
                JSONObject jsonExtra = new JSONObject();
                jsonExtra.put("clicked", action.clicked);
                // ad_extra holds the serialized text of the inner object, not a nested JSON
                // object.
                jo.put("ad_extra", jsonExtra.toString());
            }
            ja.put(jo);
        } catch (JSONException e) {
            // A build failure is logged and ends the run before any network call or handler
            // message.
            Logger.e("ActionThreadV3", "exception in sendActionV3 : " + e.toString());
            return;
        }

        boolean ok = sendActions(ja);
        // post the result to the handler
        int what = (ok ? 1005 :
                1006);
        if (handler != null) {
            // The action rides along as the message object, so the receiver can tell which action
            // succeeded or failed.
            Message m = handler.obtainMessage(what, action);
            handler.sendMessage(m);
        }
    }

    /**
     * Sends actions.
     */
    private boolean sendActions(JSONArray actions) {
        // Without a context or a usable network, no request is attempted and the send counts as
        // failed.
        if ((appContext == null) || (!NetworkUtils.isNetworkAvailable(appContext))) {
            return false;
        }

        // From sendAction the array always holds exactly one entry, so this check only matters for
        // other inputs.
        if ((actions == null)
                || (actions.length() <= 0)) {
            return false;
        }

        try {
            JSONObject jobj = new JSONObject();
            jobj.put("actions", actions);
            JSONObject timeSync =
                    AppLog.getInstance(appContext).getTimeSync();
            // time_sync is attached only when AppLog supplies one.
            if (timeSync != null) {
                jobj.put("time_sync", timeSync);
            }
            // The body is encoded as UTF-8 to match the charset declared in the content type.
            byte[] data = jobj.toString().getBytes("UTF-8");
            String resultOfPost = NetworkUtils.postData(
                    -1, SpipeData.BATCH_ACTION_URL, data,
                    CompressType.GZIP, "application/json; charset=utf-8");
            // A null or empty reply counts as failure. A reply that is not JSON throws in the
            // parser and ends up returning false below.
            if ((resultOfPost != null) && (resultOfPost.length() != 0)) {
                final JSONObject response = new JSONObject(resultOfPost);
                return isApiSuccess(response);
            } else {
                return false;
            }
        } catch (final Throwable e) {
            Logger.e("ActionThreadV3", "throwable in doSendActionsV3 : " + e.toString());
            return false;
        }
    }
}
