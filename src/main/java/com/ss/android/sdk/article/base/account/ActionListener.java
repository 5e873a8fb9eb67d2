package com.ss.android.sdk.article.base.account;

/**
 * Told by SpipeData when an account action (such as a name change) finishes.
 */
public interface ActionListener {
    /**
     * errorCode is 0 on success; message is the server's text, or null.
     */
    void onActionResult(boolean success, int errorCode, String message);
}
