package com.ss.android.common.util;

/**
 * Builds endpoint URLs from a path, one builder per host: the API host, the site host and the
 * account host. The HTTP layer rewrites scheme and host when the ssnews.server system property is
 * set.
 */
public class BaseUrlConstants {
    protected static final String API_HOST = "http://ib.snssdk.com";
    protected static final String SITE_HOST = "http://i.snssdk.com";
    protected static final String ACCOUNT_HOST = "http://isub.snssdk.com";

    /** An API endpoint, e.g. buildApiUrl("/2/article/v27/stream/"). */
    protected static String buildApiUrl(String path) {
        return API_HOST + path;
    }

    /** A site (web and data) endpoint, e.g. buildSiteUrl("/2/data/v27/favorites/"). */
    protected static String buildSiteUrl(String path) {
        return SITE_HOST + path;
    }

    /** An account endpoint, e.g. buildAccountUrl("/user/mobile/login/v2/"). */
    protected static String buildAccountUrl(String path) {
        return ACCOUNT_HOST + path;
    }
}
