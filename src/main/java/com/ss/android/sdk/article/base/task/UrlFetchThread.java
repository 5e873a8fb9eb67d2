/*
 * Fetches a URL with a GET and passes the body to the handler as message 106. Failures send 107
 * with a reason in arg1: 17 for an empty URL, an empty body or any throwable, and 12 when no
 * network is available. The handler must be non-null.
 */
package com.ss.android.sdk.article.base.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.NetworkUtils;

public class UrlFetchThread extends ApiResponseUtils {

    private final Handler handler;
    private final String url;
    private final Context context;

    public UrlFetchThread(Context context, Handler handler, String url) {
        // The context is stored as given, not converted to the application context.
        this.context = context;
        this.handler = handler;
        this.url = url;
    }

    /**
     * A zero arg1 or null object leaves the message defaults untouched, so the success call sets
     * only obj.
     */
    private void postMessage(int what, int arg1, Object object) {
        Message m = handler.obtainMessage(what);
        if (arg1 != 0) {
            m.arg1 = arg1;
        }
        if (object != null) {
            m.obj = object;
        }
        handler.sendMessage(m);
    }

    @Override
    public void run() {
        String result;

        if (StringUtils.isEmpty(url)) {
            postMessage(107,
                    17, null);
            return;
        }

        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                postMessage(107,
                        12, null);
                return;
            }

            result = NetworkUtils.executeGet(-1, url);

            if (StringUtils.isEmpty(result)) {
                postMessage(107,
                        17, null);
                return;
            }
            postMessage(106, 0, result);
            return;
        } catch (Throwable t) {
            // fall through and report the failure
        }
        postMessage(107,
                17, null);
    }
}
