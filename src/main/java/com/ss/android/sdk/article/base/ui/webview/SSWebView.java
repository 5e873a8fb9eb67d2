package com.ss.android.sdk.article.base.ui.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView the feed builds in code for web panels. destroy may be called more than once (the
 * row and the list both free it); only the first call reaches the WebView.
 */
public class SSWebView extends WebView {

    private boolean destroyed;

    public SSWebView(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        super.destroy();
    }
}
