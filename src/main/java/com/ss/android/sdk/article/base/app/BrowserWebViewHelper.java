package com.ss.android.sdk.article.base.app;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

/**
 * Steps of the in-app browser's WebView lifecycle that go beyond pausing and resuming it.
 */
public class BrowserWebViewHelper {

    /**
     * When the activity is finishing, stops the page and replaces it with a blank one, so audio
     * or video it plays does not go on while the screen closes.
     */
    public static void onPause(Activity activity, WebView webView) {
        if (activity == null || webView == null || !activity.isFinishing()) {
            return;
        }
        try {
            webView.stopLoading();
            webView.loadUrl("about:blank");
        } catch (Exception e) {
            // a WebView already destroyed may throw; there is nothing left to stop
        }
    }

    /**
     * Detaches the WebView from its parent and destroys it; it must not be used afterwards.
     */
    public static void release(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            // a WebView already destroyed may throw; it is released either way
        }
    }
}
