/*
 * Supplies the context, app identity, version, uuid, channel and SDK values that CommonParams
 * reads.
 */
package com.ss.android.common;

import android.content.Context;

public interface AppInfoProvider {
    
    Context getContext();

    String getAppName();

    String getVersionName();

    int getVersionCode();

    String getUuid();

    String getChannel();

    int getSdkVersion();
}
