package com.ss.android.sdk.article.base.model;

/**
 * What a plain GET of a URL gave: the HTTP status or an error code, the final URL when it was
 * redirected, and the body with its content type when the status was 200.
 */
public class UrlResponse {
    public final String url;
    public int statusCode;
    public String redirectUrl;
    public byte[] body;
    public String contentType;

    public UrlResponse(String url) {
        this.url = url;
    }
}
