/*
 * A URLSpan whose click opens http URLs in the in-app BrowserActivity; because the base onClick is
 * not called, empty or non-http URLs make the click do nothing.
 */
package com.ss.android.sdk.article.base.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.style.URLSpan;
import android.view.View;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.activity.BrowserActivity;
import com.ss.android.sdk.article.base.utils.AppUtil;

public class HttpURLSpan extends URLSpan {
    public HttpURLSpan(String url) {
        super(url);
    }

    /**
     * Rebuilds the span from a Parcel.
     */
    public HttpURLSpan(Parcel src) {
        super(src);
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        if (StringUtils.isEmpty(url)) {
            return;
        }
        if (AppUtil.isHttpUrl(url)) {
            Context ctx = widget.getContext();
            Intent intent = new Intent(ctx, BrowserActivity.class);
            intent.setData(Uri.parse(url));
            // The intent targets BrowserActivity explicitly, with the URL as its data.
            ActivityHelper.startIntentSafely(ctx, intent);
        }
    }
}
