package com.ss.android.common.util;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The user agent to send when no WebView is at hand.
 */
public class UserAgentUtils {

    /**
     * The system WebView's default user agent, or the VM's http.agent when WebView cannot answer;
     * null when neither is known.
     */
    public static String getUserAgent(Context context) {
        if (context != null) {
            try {
                String agent = WebSettings.getDefaultUserAgent(context);
                if (!StringUtils.isEmpty(agent)) {
                    return agent;
                }
            } catch (Throwable t) {
                Logger.w("UserAgentUtils", "no default user agent: " + t);
            }
        }
        String agent = System.getProperty("http.agent");
        return StringUtils.isEmpty(agent) ? null : agent;
    }
}
