/*
 * Appends a tt_daymode flag, 0 for night and 1 for day, to a URL's fragment. appendDayMode first
 * runs the text through BaseNetworkUtils.buildUrl and appends unconditionally, while
 * addDayModeIfAbsent returns a URL that already holds the flag unchanged.
 */
package com.ss.android.sdk.minusscreen.common.data;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;

public class DayModeUrlHelper {
    // Appends "tt_daymode=0" to the fragment when nightMode is true, "tt_daymode=1" otherwise.
    public static String appendDayMode(String url, boolean nightMode) {
        // Empty input comes back as is, with no flag added.
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        BaseNetworkUtils.buildUrl(sb);
        // Runs after buildUrl, so a '#' added by that call is seen here; a '#' at index 0 does not
        // count, since the test is greater than 0.
        char separator = sb.indexOf("#") > 0 ? '&' : '#';
        sb.append(separator);
        sb.append("tt_daymode=");
        sb.append(nightMode ? '0' : '1');
        return sb.toString();
    }

    public static String addDayModeIfAbsent(String url, boolean nightMode) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        if (url.indexOf("tt_daymode=") > 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // For example, "a.html" with nightMode false gives "a.html#tt_daymode=1", and "a.html#top" gives
        // "a.html#top&tt_daymode=1".
        char separator = sb.indexOf("#") > 0 ? '&' : '#';
        sb.append(separator);
        sb.append("tt_daymode=");
        sb.append(nightMode ? '0' : '1');
        return sb.toString();
    }
}
