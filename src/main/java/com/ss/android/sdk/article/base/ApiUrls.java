/*
 * Holds endpoint URLs built once at class load by the BaseUrls helpers: apiUrl for the auth config
 * and feedback paths, and dataUrl for ad events.
 */
package com.ss.android.sdk.article.base;

import com.ss.android.common.util.BaseUrls;

public class ApiUrls extends BaseUrls {

    public static final String AUTH_CONFIG_PATH = apiUrl("/client_auth/js_sdk/config/v1/");

    // feedback
    public static final String FEEDBACK_REPORT_JSON_PATH = apiUrl("/feedback/1/report_json/");
    public static final String FEEDBACK_REPORT_USER_PATH = apiUrl("/feedback/1/report_user/");

    public static final String AD_EVENT_PATH = dataUrl("/2/data/ad_event/");


}
