package com.ss.android.sdk.minusscreen.common.control;

/**
 * Pluggable share target; `getShareType` selects which `doShare` overload the share helpers call.
 */
public interface ShareCallBack {
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_SPECIAL = 1;

    int getShareType();
    void doShare(String subject, String content);
    void doShare(String title, String content, String photoUrl, String jumpUrl);
}
