package com.ss.android.sdk.article.base.account;

/**
 * Told by SpipeData when a sign-in, sign-out or account refresh finishes.
 */
public interface LoginListener {
    /**
     * success is false when the attempt failed; code is then the resource id of the message to
     * show, and on success the platform flag of the sign-in (0 for a plain refresh).
     */
    void onLoginStateChanged(boolean success, int code);
}
