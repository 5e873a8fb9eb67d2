package com.ss.android.sdk.minusscreen.detail.video.controller;

import android.util.Base64;

import com.ss.android.common.util.StringUtils;

import java.nio.charset.StandardCharsets;

/**
 * Small helpers of the inline player.
 */
public class VideoUtils {

    /**
     * Makes a play URL from one as the video API sends it: plain http(s) URLs are kept (trimmed),
     * Base64-encoded ones are decoded. Returns null for empty input or text that decodes to no
     * http(s) URL.
     */
    public static String prepareUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        if (isHttpUrl(url)) {
            return url;
        }
        try {
            String decoded = new String(Base64.decode(url, Base64.DEFAULT), StandardCharsets.UTF_8).trim();
            return isHttpUrl(decoded) ? decoded : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Whole percent of progress within duration, capped at 100; 0 when duration is not positive.
     * For example 30000 of 120000 gives 25.
     */
    public static int calcPercent(int progress, int duration) {
        if (duration <= 0 || progress <= 0) {
            return 0;
        }
        long percent = progress * 100L / duration;
        return (int) Math.min(percent, 100L);
    }

    private static boolean isHttpUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }
}
