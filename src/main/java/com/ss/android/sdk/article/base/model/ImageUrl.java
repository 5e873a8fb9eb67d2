package com.ss.android.sdk.article.base.model;

import java.util.Map;

/**
 * One address an image can be fetched from, with the request headers it needs (none when null).
 */
public class ImageUrl {
    public final String url;
    public Map<String, String> extra;

    public ImageUrl(String url) {
        this.url = url;
    }
}
