package com.ss.android.common.util;

import android.os.Build;
import android.webkit.WebView;

/**
 * WebView helpers.
 */
public class WebViewHelper {
    private static final String JS_SCHEME = "javascript:";

    /**
     * Loads the URL. A "javascript:" URL is evaluated in the current page where the platform can
     * (API 19+), so it does not count as a navigation.
     */
    public static void loadUrl(WebView webView, String url) {
        if (webView == null || StringUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith(JS_SCHEME) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(url.substring(JS_SCHEME.length()), null);
            return;
        }
        webView.loadUrl(url);
    }

    public static void pause(WebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }

    public static void resume(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }
}
