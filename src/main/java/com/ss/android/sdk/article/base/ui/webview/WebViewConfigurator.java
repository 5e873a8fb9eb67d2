package com.ss.android.sdk.article.base.ui.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The in-app browser's WebView settings: JavaScript and DOM storage on, pages fitted to the screen
 * with zoom available, geolocation asked for through the chrome client, http content allowed
 * where the page mixes it in, and software rendering when hardware acceleration is turned off.
 * Use: WebViewConfigurator.from(context).enableHardwareAcceleration(on).apply(webView).
 */
public class WebViewConfigurator {
    private boolean mHardwareAcceleration = true;

    private WebViewConfigurator() {
    }

    /** A configurator for a WebView shown in the given context's screen. */
    public static WebViewConfigurator from(Context context) {
        return new WebViewConfigurator();
    }

    /** On by default. Off draws the WebView in software (some pages flicker or go blank on GPU). */
    public WebViewConfigurator enableHardwareAcceleration(boolean enable) {
        mHardwareAcceleration = enable;
        return this;
    }

    @TargetApi(11)
    public void apply(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (!mHardwareAcceleration) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
