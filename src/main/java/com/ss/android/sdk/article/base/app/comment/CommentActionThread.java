/*
 * Sends one action on a comment to the comment-action endpoint on a background thread and reports
 * back through a Handler. The constructor copies the comment id into a CommentActionData and holds
 * the comment itself only weakly. run() builds the form parameters, parses the JSON reply into
 * that same object, and sends it as message 1011 when the API reports success. Whenever a handler
 * exists, message 1012 with the result code is sent last, whether or not 1011 went out before it.
 */
package com.ss.android.sdk.article.base.app.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.ArticleItem;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.article.base.model.CommentItem;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentActionThread extends ApiResponseUtils {

    private final CommentActionData actionData;
    private final ArticleItem item;

    private final Handler handler;
    private final Context context;

    public CommentActionThread(Context context, Handler handler, String action, CommentItem comment,
                               ArticleItem articleItem) {
        super("CommentActionThread");

        // Keeps the application context, not the caller's, so the thread does not hold on to an
        // Activity while the request runs.
        this.context = context.getApplicationContext();
        this.handler = handler;
        WeakReference<CommentItem> commentRef = new WeakReference<CommentItem>(comment);
        actionData = new CommentActionData(action, comment.id, commentRef);
        item = articleItem;
    }

    @Override
    public void run() {
        // This stays 18 for an empty action, an empty reply, an API failure and a success alike;
        // only a thrown error replaces it with a mapped code.
        int errorCode = 18;
        try {
            if (!StringUtils.isEmpty(actionData.action)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("comment_id", String.valueOf(actionData.commentId));
                params.put("action", actionData.action);

                // Group, item and aggregation fields are sent only for an article with a positive
                // group id.
                if (item != null && item.mGroupId > 0) {
                    params.put("group_id", String.valueOf(item.mGroupId));
                    params.put("item_id", String.valueOf(item.mItemId));
                    params.put("aggr_type", String.valueOf(item.mAggrType));
                }

                // Posts the form parameters to the comment-action URL; the 8192 is passed through
                // to the network helper as given.
                String response = NetworkUtils.executePost(8192,
                        SpipeData.COMMENT_ACTION_URL, params);

                if (response != null && response.length() != 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    actionData.success = isApiSuccess(jsonObject);
                    if (!actionData.success) {
                        Logger.log("snssdk", "comment_action error: " + response);
                    } else {
                        // A non-empty action_exist sets success back to false, but the counts are
                        // still read and message 1011 is still sent with the object.
                        actionData.actionExist = jsonObject.optString("action_exist");
                        if (!StringUtils.isEmpty(actionData.actionExist)) {
                            actionData.success = false;
                        }
                        // A field missing from the reply keeps -1, so a receiver can tell an
                        // absent count from a real 0.
                        actionData.diggCount = jsonObject.optInt("digg_count", -1);
                        actionData.buryCount = jsonObject.optInt("bury_count", -1);
                        actionData.userDigg = jsonObject.optInt("user_digg", -1);
                        actionData.userBury = jsonObject.optInt("user_bury", -1);

                        if (handler != null) {
                            Message message = handler.obtainMessage(1011, actionData);
                            handler.sendMessage(message);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            errorCode = AppUtil.getErrorCodeFromException(context, e);
        }

        if (handler == null) {
            return;
        }

        // The code is written into the same object that 1011 may already carry, and 1012 follows
        // any 1011.
        actionData.resultCode = errorCode;
        Message message = handler.obtainMessage(1012, actionData);
        handler.sendMessage(message);
    }

}
