/*
 * Declares a single no-argument callback, sdkInitComplete, that implementers supply.
 */
package com.ss.android.sdk.minusscreen.common;

public interface ISsNewsSdkInitCallback {
    void sdkInitComplete();
}
