/*
 * Sends a POST request that deletes one item, picking the endpoint from actionType (5, 6 or 4) and
 * passing the id, then reports a Result to the handler as message 10001. When the response message
 * is "success", fillResult copies the returned ids into the Result and errorCode stays 0.
 * Otherwise errorCode is 18 by default, 17 for an unrecognised message, or a code derived from a
 * thrown exception. A second attempt happens only when retry is set and the exception maps to a
 * network error code. Unknown action types return without sending any message.
 */
package com.ss.android.sdk.minusscreen.detail.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * delete comment asynchronously
 */
public class DeleteCommentThread extends ApiResponseUtils {
    /**
     * Payload of message 10001; id and type echo the request, and the two lists stay empty unless
     * the delete succeeded with matching data.
     */
    public static class Result {
        public long id;
        public int type;
        public int errorCode;
        public String name;

        /**
         * dongtai ids returned by a successful delete
         */
        public List<Long> dongtaiIds = new ArrayList<Long>();

        /**
         * pairs of reply dongtai id and dongtai comment id returned by a successful delete
         */
        public List<Pair<Long, Long>> replyPairs = new ArrayList<Pair<Long, Long>>();
    }

    /**
     * Application context, or null when a null context was given; run uses it only to turn
     * exceptions into error codes.
     */
    private final Context appContext;
    private final Handler handler;
    private long dongtaiId;
    private int actionType;
    private final boolean retry;

    public DeleteCommentThread(Context context, Handler handler,
            long dongtaiId, int actionType, boolean retry)
    {
        super("DeleteCommentThread");
        this.appContext = context == null ? null : context.getApplicationContext();
        this.handler = handler;
        this.dongtaiId = dongtaiId;
        this.actionType = actionType;
        this.retry = retry;
    }

    @Override
    public void run() {
        // retry=true allows two attempts and false allows one; only network-type exceptions ever
        // reach a second attempt.
        int retryCount = retry ? 2 : 1;
        // 18 is the code reported when nothing more specific applies, for example a null or empty
        // response, which breaks out of the loop with 18.
        int errorCode = 18;
        Result result = new Result();
        result.id = dongtaiId;
        result.type = actionType;

        UrlBuilder builder = new UrlBuilder();
        if (actionType == 5) {
            builder.setUrl(ApiUrls.DONGTAI_DELETE_PATH);
        } else if (actionType == 6) {
            builder.setUrl(ApiUrls.DONGTAI_COMMENT_DELETE_PATH);
        } else if (actionType == 4) {
            builder.setUrl(ApiUrls.DONGTAI_GROUP_COMMENT_DELETE_PATH);
        } else {
            // No request is made and no message is posted here, so a caller waiting on 10001
            // receives nothing for these types.
            return;
        }
        builder.addParam("id", dongtaiId);

        String url = builder.getUrl();
        String params = builder.getParams();
        for (int index = 0; index < retryCount; index++) {
            // Reset on each attempt so that a network code from the first attempt is not reported
            // if the second fails another way.
            errorCode = 18;
            try {
                String responseStr = NetworkUtils.executePost(8192, url, params);
                if (responseStr == null || responseStr.length() == 0) {
                    break;
                }
                JSONObject json = new JSONObject(responseStr);
                // getString throws when "message" is absent; the catch below then maps that
                // exception to an error code.
                String message = json.getString("message");
                if ("success".equals(message)) {
                    fillResult(json.optJSONObject("data"), result);
                    
                    if (handler != null) {
                        Message handlerMessage = handler.obtainMessage(10001);
                        handlerMessage.obj = result;
                        handler.sendMessage(handlerMessage);
                    }
                    // Returning here skips the failure message after the loop, so a success is
                    // reported once, with errorCode still 0.
                    return;
                } else if ("error".equals(message)) {
                    JSONObject dataObj = json.optJSONObject("data");
                    if (dataObj != null) {
                        // The server's "name" is passed back with the default error code 18.
                        result.name = dataObj.optString("name");
                    }
                } else {
                    errorCode = 17;
                }
                Logger.d("snssdk", "update_delete error: " + responseStr);
                // Any parsed response that is not a success ends the loop; only exceptions can
                // lead to a retry.
                break;
            } catch (Throwable e) {
                errorCode = AppUtil.getErrorCodeFromException(appContext, e);
                // A non-network error stops at once; a network error moves on to the next attempt,
                // if one remains.
                if (!AppUtil.isNetworkErrorCode(errorCode)) {
                    break;
                }
            }
        }
        if (handler != null) {
            Message handlerMessage = handler.obtainMessage(10001);
            result.errorCode = errorCode;
            handlerMessage.obj = result;
            handler.sendMessage(handlerMessage);
        }
    }

    /**
     * Adds dongtai_id only when it is positive, and adds a (reply_dongtai_id, dongtai_comment_id)
     * pair only when both are positive; for example reply 12 with comment 0 adds no pair. Null
     * data leaves both lists empty.
     */
    private void fillResult(JSONObject json, Result result) {
        if (json == null) {
            return;
        }

        try {
            long dongtaiId = json.optLong("dongtai_id", 0);
            if (dongtaiId > 0) {
                result.dongtaiIds.add(dongtaiId);
            }

            long commentId = json.optLong("dongtai_comment_id", 0);
            long replyDongtaiId = json.optLong("reply_dongtai_id", 0);
            if (replyDongtaiId > 0 && commentId > 0) {
                result.replyPairs.add(new Pair<Long, Long>(replyDongtaiId, commentId));
            }
        } catch (Exception e) {
        }
    }
}
