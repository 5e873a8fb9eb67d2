/*
 * Reports an article to the feedback endpoint and tells the handler how it went. run builds a JSON
 * body from the item's ids, the report type and the optional text and HTML, then posts it
 * gzip-compressed. The handler gets 1034 on success, or 1035 with an error code in arg1 otherwise.
 * When the handler is null the outcome is dropped.
 */
package com.ss.android.sdk.article.base.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.sdk.applog.utils.CompressType;
import com.ss.android.sdk.article.base.ApiUrls;
import com.ss.android.sdk.article.base.account.model.ArticleItem;
import com.ss.android.sdk.article.base.utils.AppUtil;

import org.json.JSONObject;

/**
 * To report an article
 */
public class ReportContentThread extends ApiResponseUtils {

    private final Context context;
    private final Handler handler;

    private int reportType = 0;
    private String content;
    private ArticleItem groupItem;
    private String html;

    public ReportContentThread(Context context, Handler handler, int reportType, String content,
            ArticleItem groupItem,
            String html) {
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = null;
        }
        this.handler = handler;
        this.reportType = reportType;
        this.content = content;

        this.groupItem = groupItem;
        this.html = html;

    }

    @Override
    public void run() {
        // 18 stays the reported code when the item is null or its group id is not positive. In
        // that case nothing is sent, but 1035 is still posted.
        int errorCode = 18;

        try {
            if (groupItem != null && groupItem.mGroupId > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("group_id", groupItem.mGroupId);
                jsonObject.put("item_id", groupItem.mItemId);
                jsonObject.put("aggr_type", groupItem.mAggrType);
                jsonObject.put("report_type", reportType);
                // report_content and html are included only when non-empty.
                if (!StringUtils.isEmpty(content)) {
                    jsonObject.put("report_content", content);
                }
                if (!StringUtils.isEmpty(html)) {
                    jsonObject.put("html", html);
                }

                byte[] data = jsonObject.toString().getBytes();
                String json = NetworkUtils.postData(-1,
                        ApiUrls.FEEDBACK_REPORT_JSON_PATH,
                        data, CompressType.GZIP, "application/json; charset=utf-8");
                // An empty reply or one that isApiSuccess rejects both report 17. A reply that is
                // not JSON throws and is mapped in the catch block.
                if (StringUtils.isEmpty(json)) {
                    errorCode = 17;
                } else {
                    if (!isApiSuccess(new JSONObject(json))) {
                        Logger.d("ReportThread", "report error " + json);
                        errorCode = 17;
                    } else {
                        // post ok, just exit.
                        if (handler != null) {
                            handler.sendEmptyMessage(1034);
                        }
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            // The context may be null here when the constructor received null.
            errorCode = AppUtil.getErrorCodeFromException(context, e);
        }

        // report error here
        if (handler != null) {
            Message msg = handler.obtainMessage(1035);
            msg.arg1 = errorCode;
            handler.sendMessage(msg);
        }
    }
}
