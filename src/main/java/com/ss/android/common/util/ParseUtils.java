package com.ss.android.common.util;

/**
 * Number parsing for values read from URIs and other loose text, with a fallback instead of an
 * exception.
 */
public class ParseUtils {

    /**
     * Returns defaultValue for null, empty or unparsable text; surrounding blanks are ignored.
     */
    public static long parseLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Returns defaultValue for null, empty or unparsable text; surrounding blanks are ignored.
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
