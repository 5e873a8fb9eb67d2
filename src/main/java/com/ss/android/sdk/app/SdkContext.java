package com.ss.android.sdk.app;

/**
 * The context the SDK singleton hands to the event log (AppLog.setSdkContext).
 */
public interface SdkContext extends AppContext {
}
