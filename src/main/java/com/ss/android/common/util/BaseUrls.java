package com.ss.android.common.util;

/**
 * Builds the SDK's endpoint URLs from a path. The hosts are the SDK's own; the HTTP layer rewrites
 * scheme and host when the ssnews.server system property is set.
 */
public class BaseUrls {
    /** The API host, which also serves the data (event) endpoints. */
    protected static final String API_HOST = "http://api.example";

    /** An API endpoint, e.g. apiUrl("/feedback/1/report_json/"). */
    protected static String apiUrl(String path) {
        return API_HOST + path;
    }

    /** A data endpoint, e.g. dataUrl("/2/data/ad_event/"). */
    protected static String dataUrl(String path) {
        return API_HOST + path;
    }
}
