/*
 * Formats counts for display, shortening ten thousand and above to a one-decimal figure with a
 * unit suffix, and tells whether a screen is wider than 1080 pixels.
 */
package com.ss.android.sdk.minusscreen.common.data;

import android.content.Context;

import com.ss.android.common.util.ViewUtils;

import java.util.Locale;

public final class CountFormatter {
    // Counts of ten thousand or more are shown in units of ten thousand with one decimal.
    public static final String formatCount(int count) {
        // A default locale whose language is English gets the suffix W; every other language gets
        // the Chinese unit character.
        boolean isEnglish = "en".equals(Locale.getDefault().getLanguage());
        if (count >= 10000) {
            String format = String.format("%.1f", count / 10000.0d);
            // A trailing 0 decimal is cut together with the separator before it. For example,
            // 20000 formats as 2.0 and returns 2 plus the unit, 19999 rounds to 2.0 and also gives
            // 2, and 25000 keeps 2.5.
            if ('0' == format.charAt(format.length() - 1)) {
                StringBuilder sb = new StringBuilder();
                sb.append(format.substring(0, format.length() - 2));
                sb.append(isEnglish ? "W" : "万");
                return sb.toString();
            }
            StringBuilder sb = new StringBuilder();
            sb.append(format);
            sb.append(isEnglish ? "W" : "万");
            return sb.toString();
        }
        return String.valueOf(count);
    }

    public static boolean isLargeScreen(Context context) {
        // A null context returns false without measuring anything.
        return context != null && ViewUtils.getScreenWidth(context) > 1080;
    }
}
