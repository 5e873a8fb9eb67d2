/*
 * Sends one article action to the server as a POST and reports the outcome to a Handler. The
 * constructor packs the request into an ActionParams, with the action name resolved from the int
 * type by SpipeData.getActionName. run calls submitAction with the retry count and sends message
 * 1005 on success or 1006 on failure. The ActionParams travels as the message obj, so the receiver
 * can read errorCode and article. Only exceptions that map to error code 13 or 14 lead to another
 * attempt.
 */
package com.ss.android.sdk.minusscreen.feed.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.model.Article;

public class ArticleActionThread extends ApiResponseUtils{
	/**
	 * Holds both the request inputs and the outcome, and is the payload handed back through the
	 * Handler; article must not be null here because its version fields are read.
	 */
	public static class ActionParams {
		public int actionType;
        public String action;
		public long adId;
		public long extraId;
		public long itemVersion;
		public long subjectGroupId;
		/**
		 * Reset to 18 at the start of each attempt. It is overwritten only when a non-retryable
		 * exception ends the loop, so it is still 18 after a success or after all retries are used
		 * up.
		 */
		public int errorCode;
		public Article article;

		public ActionParams(int type, long extraId, Article article, long adId) {
			actionType = type;
			this.action = SpipeData.getActionName(type);
			this.extraId = extraId;
			this.itemVersion = article.mItemVersion;
			this.subjectGroupId = article.mSubjectGroupId;
			this.adId = adId;
            this.article = article;
		}
	}

	private ActionParams params;
	private Context context;
	private Handler handler;
	/**
	 * Number of attempts; a value of 0 or less makes no request at all, and run then reports 1006.
	 */
	private int retryCount = 1;

	public ArticleActionThread(Context context, Handler handler, int actionType, long extraId,
                               Article article, long adId, int retryCount) {
		super("ArticleActionThread");
		// Keeps the application context rather than the caller's, so the thread holds no reference
		// to a shorter-lived context.
		this.context = context.getApplicationContext();
		this.handler = handler;
		params = new ActionParams(actionType, extraId, article, adId);
		this.retryCount = retryCount;
	}

	@Override
	public void run() {
		boolean ret = submitAction(params, context, retryCount);
        int what;
        if (ret) {
            what = 1005;
        } else {
            what = 1006;
        }
		// With no handler the result is simply dropped.
		if (handler != null) {
			Message msg = handler.obtainMessage(what, params);
			handler.sendMessage(msg);
		}
	}

    /**
     * Returns true only when a request completes with a non-empty body; the body is not parsed.
     * Example with retryCount 3: attempts 1 and 2 throw errors that map to 13, and attempt 3
     * returns text, giving true. If attempt 3 instead throws an error mapping to 5, errorCode
     * becomes 5 and the result is false.
     */
    private static boolean submitAction(ActionParams params, Context context, int retryCount) {
        boolean ret = false;
        for (int i = 0; i < retryCount; i++) {
            // default error code until the request finishes
            params.errorCode = 18;
            try {
                // An unknown action type gives an empty name and fails at once, leaving errorCode
                // at 18.
                if (StringUtils.isEmpty(params.action)) {
                    return false;
                }

                UrlBuilder builder = new UrlBuilder();
                builder.addParam("action", params.action);
                if (params.article != null) {
                    builder.addParam("group_id", params.article.mGroupId);
                    builder.addParam("item_id", params.article.mItemId);
                    builder.addParam("aggr_type", params.article.mAggrType);
                }
                // ad_id is sent only for positive ids; 0 or negative means no ad.
                if (params.adId > 0) {
                    builder.addParam("ad_id", params.adId);
                }
                builder.addParam("item_version", params.itemVersion);
                builder.addParam("subject_group_id", params.subjectGroupId);
                String resp = NetworkUtils.executePost(20480, ApiUrls.ARTICLE_ITEM_ACTION_PATH,
                        builder.getParams());
                if (!StringUtils.isEmpty(resp)) {
                    ret = true;
                }
                // Any completed request ends the loop, so an empty response counts as failure and
                // is not retried.
                break;
            } catch (Throwable throwable) {
                boolean retry = false;
                int errorCode = AppUtil.getErrorCodeFromException(context, throwable);
                // only error codes 13 and 14 are tried again
                if (errorCode == 13 || errorCode == 14) {
                    retry = true;
                }
                if (!retry) {
                    params.errorCode = errorCode;
                    break;
                }
            }
        }

        return ret;
    }

}
