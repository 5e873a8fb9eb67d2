package com.ss.android.common.http;

import android.webkit.CookieManager;

import com.ss.android.common.util.StringUtils;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A java.net cookie handler backed by the WebView cookie store, so HttpURLConnection requests and
 * web pages share one set of cookies.
 */
public class WebkitCookieHandler extends CookieHandler {
    private final CookieManager cookieManager;

    public WebkitCookieHandler(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    /** Returns a "Cookie" header with the store's cookies for the URI, or no header when none. */
    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
            throws IOException {
        if (uri == null) {
            throw new IllegalArgumentException("uri is null");
        }
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        String cookies = cookieManager.getCookie(uri.toString());
        if (!StringUtils.isEmpty(cookies)) {
            result.put("Cookie", Collections.singletonList(cookies));
        }
        return result;
    }

    /** Stores every Set-Cookie and Set-Cookie2 value of the response for the URI. */
    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        if (uri == null || responseHeaders == null) {
            return;
        }
        String url = uri.toString();
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            String key = entry.getKey();
            if (key == null || entry.getValue() == null) {
                continue;
            }
            if (!key.equalsIgnoreCase("Set-Cookie") && !key.equalsIgnoreCase("Set-Cookie2")) {
                continue;
            }
            for (String value : entry.getValue()) {
                if (!StringUtils.isEmpty(value)) {
                    cookieManager.setCookie(url, value);
                }
            }
        }
    }
}
