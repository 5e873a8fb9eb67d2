/*
 * Reports a user by posting the user id, report type and optional content as form fields. It uses
 * the same handler protocol as ReportContentThread: 1034 on success, or 1035 with an error code in
 * arg1 on failure. Nothing is posted to the handler when it is null.
 */
package com.ss.android.sdk.article.base.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.sdk.article.base.ApiUrls;
import com.ss.android.sdk.article.base.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportUserThread extends ApiResponseUtils {

    private final Context context;
    private final Handler handler;

    private int reportType = 0;
    private String content;
    private long userId;

    public ReportUserThread(Context context, Handler handler, int reportType, String content,
            long userId) {
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = null;
        }
        this.handler = handler;
        this.reportType = reportType;
        this.content = content;
        this.userId = userId;
    }

    @Override
    public void run() {
        // 18 is reported when the user id is not positive, in which case no request is made.
        int errorCode = 18;

        try {
            Map<String, String> params = new HashMap<String, String>();
            if (userId > 0) {
                params.put("user_id", String.valueOf(userId));
                params.put("report_type", String.valueOf(reportType));
                // content is sent only when non-empty.
                if (!StringUtils.isEmpty(content)) {
                    params.put("content", content);
                }

                String postJson = NetworkUtils.executePost(-1,
                        ApiUrls.FEEDBACK_REPORT_USER_PATH,
                        params);

                // An empty reply or a rejected one reports 17. Unparsable JSON throws and is
                // mapped in the catch block.
                if (StringUtils.isEmpty(postJson)) {
                    errorCode = 17;
                } else {
                    if (!isApiSuccess(new JSONObject(postJson))) {
                        Logger.d("ReportThread", "report error " + postJson);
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
            // The context may be null here, as the constructor allows it.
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
