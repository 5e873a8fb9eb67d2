package com.ss.android.common.util;

import android.util.Log;

import com.ss.android.sdk.applog.AppLog;

import org.json.JSONObject;

/**
 * Reports a caught, unexpected error: it is logged and saved to the event log under its type.
 */
public class ErrorReporter {

    /**
     * @param detail what was being handled, e.g. the bad input
     * @param type   log type of the report, e.g. "bad_image_uri"
     */
    public static void report(Throwable e, String detail, String type) {
        Logger.w("ErrorReporter", type + ": " + detail + " " + e);
        try {
            JSONObject log = new JSONObject();
            log.put("detail", detail);
            if (e != null) {
                log.put("exception", e.toString());
                log.put("stack", Log.getStackTraceString(e));
            }
            AppLog.saveMiscLog(type, log);
        } catch (Exception ignored) {
        }
    }
}
