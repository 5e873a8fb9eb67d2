/*
 * AppLog variant that installs itself as the JVM's default uncaught-exception handler. On a crash
 * it builds a crash report, sends it through the log sender, then passes the exception to the
 * handler it replaced. getCrashInstance fills the same sInstance under the same LOCK as
 * AppLog.getInstance, so whichever factory runs first decides whether crashes are handled. The
 * NetworkUtils enabled flag follows the logger's enabled state.
 */
package com.ss.android.sdk.applog;

import android.content.Context;

import com.ss.android.common.crash.CrashInfoCollector;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.TaskUtils;
import com.ss.android.sdk.applog.base.BaseLogSender;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AppLogCrashHandler extends AppLog implements Thread.UncaughtExceptionHandler {
    private AppLogCrashHandler(Context context) {
        super(context);
        if (mInitOk) {
            // Keep the previous default handler so crashes are passed on to it.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // If this object is already the default handler, the saved reference is cleared so
            // that uncaughtException cannot call itself.
            if (mDefaultHandler != this){
                Thread.setDefaultUncaughtExceptionHandler(this);
            }else{
                mDefaultHandler = null;
            }
        }
        // This runs even when initialization failed and no handler was installed.
        NetworkUtils.setEnabled(mEnabled);
    }

    @Override
    protected void onEnableChanged(boolean enable) {
        super.onEnableChanged(enable);
        NetworkUtils.setEnabled(enable);
    }

    public static void init(Context context) {
        getCrashInstance(context);
    }

    /**
     * Returns null after a stop; if AppLog.getInstance ran first, this returns that plain AppLog
     * and installs no handler.
     */
    public static AppLog getCrashInstance(Context context) {
        synchronized (LOCK) {
            if (sStopped) {
                return null;
            }

            if (sInstance == null) {
                sInstance = new AppLogCrashHandler(context.getApplicationContext());
            }
        }
        return sInstance;
    }

    /**
     * A report is built only when both an exception and a sender exist. Any failure while building
     * or sending is swallowed, so the previous handler still runs. The start time is sent both raw
     * and as underscore-separated year-to-second text in the default time zone.
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        BaseLogSender sender = mSender;
        if (ex != null && sender != null) {
            try {
                JSONObject log = CrashInfoCollector.buildCrashInfo(mContext, thread, ex);

                log.put("last_create_activity", mLastCreateActivity);
                log.put("last_resume_activity", mLastResumeActivity);
                log.put("app_start_time", mAppStartTime);
                log.put("app_start_time_readable", new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date(mAppStartTime)));
                if (mVersionInfo != null){
                    log.put("crash_version", mVersionInfo.getVersion());
                    log.put("crash_version_code", mVersionInfo.getVersionCode());
                }
                log.put("running_task_info", TaskUtils.getRunningTaskInfo(mContext));
                addCrashExtra(log, ex);
                sender.sendCrash(log);
            } catch (Exception ignored) {
            }
        }
        // Passes the crash on so the previous handler's behaviour, such as ending the process,
        // still happens after the report is sent.
        if (mDefaultHandler != null && mDefaultHandler != this) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
