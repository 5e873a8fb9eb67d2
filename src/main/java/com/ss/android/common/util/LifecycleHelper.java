package com.ss.android.common.util;

import android.content.Context;
import android.content.res.Configuration;

import com.ss.android.sdk.article.base.ArticleSettings;

/**
 * Follows the system's dark theme for a screen: when the system switched between light and dark
 * while the screen was away, the screen is asked to toggle its night mode on resume, unless the
 * SDK's night mode already matches. A switch the user makes inside the SDK is left alone until the
 * system theme changes again.
 */
public class LifecycleHelper {

    public interface NightModeListener {
        void toggleNightMode();
    }

    private final Context context;
    private final NightModeListener listener;
    /** The system theme when the screen was last seen. */
    private boolean systemNight;

    public LifecycleHelper(Context context, NightModeListener listener) {
        this.context = context;
        this.listener = listener;
        this.systemNight = isSystemNight();
    }

    public void onResume() {
        boolean night = isSystemNight();
        if (night == systemNight) {
            return;
        }
        systemNight = night;
        if (listener != null && night != ArticleSettings.getInstance().isNightMode()) {
            listener.toggleNightMode();
        }
    }

    public void onPause() {
        systemNight = isSystemNight();
    }

    private boolean isSystemNight() {
        Configuration config = context.getResources().getConfiguration();
        return (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
