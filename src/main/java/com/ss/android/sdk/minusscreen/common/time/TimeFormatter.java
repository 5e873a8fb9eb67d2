/*
 * Formats a second count as zero-padded minutes and seconds.
 */
package com.ss.android.sdk.minusscreen.common.time;

public class TimeFormatter {

    // 將秒數格式化為 mm:ss
    public static String formatDuration(int duration) {
        StringBuilder sb;

        // Minutes are not capped at 60, so 3700 seconds gives "61:40", and 125 gives m=2 and s=5,
        // formatted as "02:05".
        int m = duration / 60;   // 分
        int s = duration % 3600 % 60;   // 秒

        sb = new StringBuilder();

        // 分
        if (m >= 10) {
            sb.append(m);
        } else if (m > 0) {
            sb.append("0").append(m);
        } else {
            // Zero or negative minutes both print as "00"; negative seconds likewise fall to "00".
            sb.append("00");
        }

        sb.append(":");

        // 秒
        if (s >= 10) {
            sb.append(s);
        } else if (s > 0) {
            sb.append("0").append(s);
        } else {
            sb.append("00");
        }

        return sb.toString();
    }
}
