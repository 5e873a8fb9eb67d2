package com.ss.android.common.util;

import com.ss.android.sdk.applog.utils.BaseNetworkUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A URL and its query parameters, kept in the order they were added.
 */
public class UrlBuilder {
    private String url;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public UrlBuilder() {
    }

    public UrlBuilder(String url) {
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addParam(String name, int value) {
        params.put(name, String.valueOf(value));
    }

    public void addParam(String name, long value) {
        params.put(name, String.valueOf(value));
    }

    public void addParam(String name, double value) {
        params.put(name, String.valueOf(value));
    }

    /** The parameters form-encoded, for a query string or a POST body. */
    public String getParams() {
        return BaseNetworkUtils.buildQueryString(params, "UTF-8");
    }

    /** The URL with the parameters as its query ("?" or "&" as the URL needs). */
    public String build() {
        if (params.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + getParams();
    }
}
