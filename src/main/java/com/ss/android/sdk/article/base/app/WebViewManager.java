package com.ss.android.sdk.article.base.app;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.ss.android.common.util.Logger;

/**
 * Lifecycle of the WebViews the feed shows inside list rows. WebView timers are shared by every
 * WebView of the process, so a page that paused them (a browser screen going to the background)
 * would freeze the rows too; register therefore resumes them.
 */
public class WebViewManager {

    /** Called when a row's WebView shows again in context: lets the WebView timers run. */
    public static void register(Context context, WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            webView.resumeTimers();
        } catch (Throwable t) {
            Logger.w("WebViewManager", "resumeTimers failed: " + t);
        }
    }

    /**
     * Frees the WebView: loading stops, it leaves its parent and is destroyed.
     */
    public static void release(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            webView.stopLoading();
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.destroy();
        } catch (Throwable t) {
            Logger.w("WebViewManager", "release failed: " + t);
        }
    }
}
