package com.ss.android.sdk.article.base.ui.webview;

import android.webkit.WebViewClient;

/**
 * The base of the SDK's WebView clients. It keeps WebViewClient's own handling; subclasses add the
 * page events they need and call through to it.
 */
public class BaseWebViewClient extends WebViewClient {
}
