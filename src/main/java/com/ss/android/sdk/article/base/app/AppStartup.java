package com.ss.android.sdk.article.base.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ss.android.common.app.AppHooks;
import com.ss.android.sdk.applog.AppLog;
import com.ss.android.sdk.applog.AppLogCrashHandler;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.context.ArticleContext;

/**
 * Starts what runs for the whole process once the SDK is set up: the event log with its crash
 * handler, and activity callbacks that tell the event log and the settings when the app's screens
 * resume and pause.
 */
public class AppStartup {
    private static boolean sInstalled;

    /**
     * Needs ArticleContext's context (set before this in AbstractSdk.init2); runs once per process.
     */
    public static synchronized void install() {
        if (sInstalled) {
            return;
        }
        Context context = ArticleContext.getAppContext();
        if (context == null) {
            return;
        }
        sInstalled = true;
        AppLogCrashHandler.init(context);
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new LifecycleHooks());
        }
    }

    private static class LifecycleHooks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            AppLog.onActivityResumed(activity);
            ArticleSettings settings = AppHooks.getSettings();
            if (settings != null) {
                settings.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AppLog.onActivityPaused(activity);
            ArticleSettings settings = AppHooks.getSettings();
            if (settings != null) {
                settings.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
