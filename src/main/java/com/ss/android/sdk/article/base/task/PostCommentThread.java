/*
 * Posts a comment or share message for an item as a form POST and reports the result through the
 * handler. The constructor flattens the platform list into a comma-separated string. run assembles
 * the parameters, sends them and branches on the reply's "message" field. Success sends 1009
 * carrying a parsed CommentItem. Each failure path sends 1010 with an error code in arg1 and the
 * caller's requestCode in arg2, so replies can be matched to requests. The handler, item and
 * context are dereferenced without checks and must be non-null.
 */
package com.ss.android.sdk.article.base.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.SpipeItem;
import com.ss.android.sdk.article.base.model.CommentItem;
import com.ss.android.sdk.article.base.utils.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PostCommentThread extends ApiResponseUtils {

    final Handler handler;
    final String platform;
    final String action;
    final String text;
    final boolean isComment;
    final int requestCode;
    final long replyToCommentId;
    final SpipeItem item;
    final long adId;
    final Context appContext;

    public PostCommentThread(Context context, Handler handler, List<String> platform, String text,
                             SpipeItem item, long adId,
                             String action, boolean isComment, int requestCode,
                             long replyToCommentId) {
        this.handler = handler;
        this.appContext = context.getApplicationContext();
        this.platform = joinList(platform);
        this.action = action;
        this.text = text;
        this.isComment = isComment;
        this.requestCode = requestCode;
        this.replyToCommentId = replyToCommentId;
        this.item = item;
        this.adId = adId;
    }

    /**
     * A null list gives "", and ["a","b","c"] gives "a,b,c". StringBuilder appends a null element
     * as the text "null".
     */
    private static String joinList(List<String> platform) {
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        if (platform != null) {
            for (String p : platform) {
                if (!first) {
                    sb.append(",");
                }
                sb.append(p);
                first = false;
            }
        }
        return sb.toString();
    }

    @Override
    public void run() {
        String jsonResult = null;
        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(platform)) {
            params.put("platform", platform);
        }
        params.put("group_id", String.valueOf(item.mGroupId));
        params.put("item_id", String.valueOf(item.mItemId));
        params.put("aggr_type", String.valueOf(item.mAggrType));
        if (adId > 0) {
            params.put("ad_id", String.valueOf(adId));
        }
        String tag = item.mTag;
        if (!StringUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }

        if (!StringUtils.isEmpty(text)) {
            params.put("text", text);
        }

        // The flag is mapped inversely: isComment true sends "0", and false sends "1".
        if (isComment) {
            params.put("is_comment", "0");
        } else {
            params.put("is_comment", "1");
        }

        if (!StringUtils.isEmpty(action)) {
            params.put("action", action);
        }

        if (replyToCommentId > 0) {
            params.put("reply_to_comment_id", String.valueOf(replyToCommentId));
        }

        // 18 is the code reported when the reply is empty or its message is neither "error" nor
        // "success". The catch block replaces it with a code derived from the exception.
        int error_code = 18;
        try {
            jsonResult = NetworkUtils.executePost(1024, SpipeData.POST_MESSAGE_URL, params);
            if ((jsonResult != null) && (jsonResult.length() != 0)) {
                JSONObject jobj = new JSONObject(jsonResult);
                // getString throws when "message" is absent, which lands in the catch block.
                // optString with a null fallback leaves expired_platform null when the field is
                // missing.
                String message = jobj.getString("message");
                String expired_platform = jobj.optString("expired_platform", null);
                if ("error".equals(message)) {
                    String name = jobj.getJSONObject("data").optString("name");
                    // A session_expired error reports 105, or 108 when the reply also names an
                    // expired platform. Any other error name keeps 18 and is logged.
                    if ("session_expired".equals(name)) {
                        error_code = 105;
                        if (expired_platform != null) {
                            error_code = 108;
                        }
                    } else {
                        Logger.e("snssdk", "post_message error: " + jsonResult);
                    }
                    // report error
                    Message m = handler.obtainMessage(1010);
                    m.arg1 = error_code;
                    m.arg2 = requestCode;
                    m.obj = expired_platform;
                    handler.sendMessage(m);
                    return;
                } else if ("success".equals(message)) {
                    JSONObject datajobj = jobj.getJSONObject("data");
                    CommentItem commentItem = new CommentItem();
                    commentItem.extractFields(datajobj);
                    // The response's group id is kept only when positive; otherwise the posted
                    // item's group id is used.
                    if (commentItem.groupId <= 0) {
                        commentItem.groupId = item.mGroupId;
                    }
                    commentItem.itemKey = item.getItemKey();
                    Message m = handler.obtainMessage(1009,
                            commentItem);
                    // On success, an expired platform is copied onto the comment and flagged with
                    // arg1 108; otherwise arg1 stays at its default.
                    if (expired_platform != null) {
                        commentItem.expiredPlatform = expired_platform;
                        m.arg1 = 108;
                    }
                    m.arg2 = requestCode;
                    handler.sendMessage(m);
                    return;
                } else {
                    // An unrecognised message falls through to the generic 1010 report with code
                    // 18.
                    Logger.e("snssdk", "post_message fail: " + jsonResult);
                }
            }
        } catch (Throwable e) {
            // A missing "data" object or any network or parse failure ends here, with the code
            // derived by AppUtil.
            error_code = AppUtil.getErrorCodeFromException(appContext, e);
        }

        // report error
        Message m = handler.obtainMessage(1010);
        m.arg1 = error_code;
        m.arg2 = requestCode;
        handler.sendMessage(m);
    }
}
