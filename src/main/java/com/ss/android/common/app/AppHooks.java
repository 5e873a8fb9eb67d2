package com.ss.android.common.app;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.ss.android.sdk.article.base.ArticleSettings;

/**
 * Process-wide hooks the SDK singleton installs at start: the callback that starts sign-in from a
 * screen, and the settings that follow the app's activities.
 */
public class AppHooks {

    /**
     * Starts sign-in from the screen that asks for it (the SDK singleton implements it).
     */
    public interface Callback {
        void onFragmentAttached(Fragment fragment);

        void onActivityAttached(Activity activity);
    }

    private static volatile Callback sCallback;
    private static volatile ArticleSettings sSettings;

    public static void setCallback(Callback callback) {
        sCallback = callback;
    }

    /** Null until the SDK has been created. */
    public static Callback getCallback() {
        return sCallback;
    }

    public static void setSettings(ArticleSettings settings) {
        sSettings = settings;
    }

    /** Null until the SDK has been created. */
    public static ArticleSettings getSettings() {
        return sSettings;
    }
}
