/*
 * Sends an ad dislike or undislike request for one ad id as a low-priority ApiThread task, trying
 * at most twice.
 */
package com.ss.android.sdk.minusscreen.feed.task2;

import android.content.Context;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;

import java.util.HashMap;
import java.util.Map;

public class DislikeRequestTask extends ApiResponseUtils {
    private Context context;
    private final long adId;
    private final String dislikeType;

    public DislikeRequestTask(Context context, long adId, String dislikeType) {
        super(ApiThread.Priority.LOW);

        // Holds the application context, or null when none is given.
        this.context = context != null ? context.getApplicationContext() : null;
        this.adId = adId;
        this.dislikeType = dislikeType;
    }

    /**
     * Returns true on the first non-empty response. An empty response uses up an attempt and the
     * loop tries again. An exception stops the loop at once unless its error code allows a retry.
     * A null or empty type sends nothing and returns false. Example with maxRetry 2: error code 13
     * on the first try, then a non-empty body, gives true.
     */
    private static boolean sendDislike(Context context, long adId, String type, int maxRetry) {
        if (StringUtils.isEmpty(type)) {
            return false;
        }
        for (int attempt = 0; attempt < maxRetry; attempt++) {
            try {
                final Map<String, String> params = new HashMap<String, String>();
                params.put("ad_id", String.valueOf(adId));
                String url = ApiUrls.AD_DISLIKE_PATH;
                // "undislike" selects the undislike path; any other non-empty type uses the
                // dislike path.
                if ("undislike".equals(type)) {
                    url = ApiUrls.AD_UNDISLIKE_PATH;
                }
                final String results = NetworkUtils.executeRequest(20480, url, params);
                if (!StringUtils.isEmpty(results)) {
                    return true;
                }
            } catch (Throwable t) {
                final int errorCode = AppUtil.getErrorCodeFromException(context, t);
                // only error codes 13 and 14 are retried
                if (errorCode != 13 && errorCode != 14) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void run() {
        // The boolean outcome is not used.
        sendDislike(context, adId, dislikeType, 2);
    }
}
