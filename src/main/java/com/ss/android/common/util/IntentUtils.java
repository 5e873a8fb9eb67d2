package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;

/**
 * Intents for leaving the SDK's screens.
 */
public class IntentUtils {

    /**
     * The intent that starts the package's launcher activity, for a screen that finishes as the
     * root of its task; null when the package has none.
     */
    public static Intent getRootIntent(Context context, String packageName) {
        return PackageUtils.getLaunchIntent(context, packageName);
    }
}
