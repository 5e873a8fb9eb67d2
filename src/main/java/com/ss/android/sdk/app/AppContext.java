package com.ss.android.sdk.app;

import com.ss.android.common.ContextProvider;
import com.ss.android.common.util.AppConfig;

/**
 * The running SDK as the rest of the code sees it: the app's context, name and version (from
 * AppConfig). It is also the network layer's context provider.
 */
public interface AppContext extends AppConfig, ContextProvider {
}
