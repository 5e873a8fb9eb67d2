package com.ss.android.common.util;

public class StringUtils {
    /** Placeholder in ad click-tracking URLs for the click time. */
    private static final String CLICK_TIME_MACRO = "__TS__";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Fills in an ad click-tracking URL before it is sent: the __TS__ placeholder becomes the
     * current time in milliseconds. Other URLs come back unchanged.
     */
    public static String handleAdClickTrackUrl(String url) {
        if (isEmpty(url) || !url.contains(CLICK_TIME_MACRO)) {
            return url;
        }
        return url.replace(CLICK_TIME_MACRO, String.valueOf(System.currentTimeMillis()));
    }
}
