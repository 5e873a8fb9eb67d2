package com.ss.android.sdk.article.base.account;

import android.text.TextUtils;

/**
 * Remembers which SDK surface the user's account flows come from, as an app id: each SDK records
 * its own id when it starts (track), and a host that embeds several of them fixes one (setSource),
 * which then wins. The id also names the app's own URL scheme, "snssdk" + id.
 */
public class AccountTracker {
    private static volatile String sSource;
    private static volatile String sTracked;

    /** Fixes the id for the whole process; later track calls no longer change what is reported. */
    public static void setSource(String appId) {
        sSource = appId;
    }

    /** Records the id of an SDK that has just started. */
    public static void track(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            sTracked = appId;
        }
    }

    /** The fixed id, else the last tracked one, else "". */
    public static String getAppId() {
        String source = sSource;
        if (!TextUtils.isEmpty(source)) {
            return source;
        }
        String tracked = sTracked;
        return tracked != null ? tracked : "";
    }
}
