package com.ss.android.sdk.minusscreen.common.data;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;

public class DayModeUrlHelper {
    // Appends "tt_daymode=0" to the fragment when z is true, "tt_daymode=1" otherwise.
    public static String appendDayMode(String str, boolean z) {
        if (StringUtils.isEmpty(str)) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str);
        BaseNetworkUtils.buildUrl(sb);
        // A '#' at index 0 does not count, so such a string gets a second '#' appended.
        char c = sb.indexOf("#") > 0 ? '&' : '#';
        sb.append(c);
        sb.append("tt_daymode=");
        sb.append(z ? '0' : '1');
        return sb.toString();
    }

    /**
     * Returns the string unchanged when "tt_daymode=" already appears past index 0. Unlike
     * appendDayMode, it never passes the string through BaseNetworkUtils.buildUrl.
     */
    public static String addDayModeIfAbsent(String str, boolean z) {
        if (StringUtils.isEmpty(str)) {
            return str;
        }
        if (str.indexOf("tt_daymode=") > 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str);
        // For example, "a.html" with z false gives "a.html#tt_daymode=1", and "a.html#top" gives
        // "a.html#top&tt_daymode=1".
        char c = sb.indexOf("#") > 0 ? '&' : '#';
        sb.append(c);
        sb.append("tt_daymode=");
        sb.append(z ? '0' : '1');
        return sb.toString();
    }
}
