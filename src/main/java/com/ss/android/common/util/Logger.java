/*
 * Routes every logging call through print, which drops messages below sLevel, adds a throwable's
 * stack trace to the text and hands it to Log.println under the given tag. sLevel is one static
 * value shared by all callers and starts at WARN, so verbose, debug and info output stays silent
 * until setLogLevel lowers it.
 */
package com.ss.android.common.util;

import android.util.Log;

/**
 * Log front: messages at or above the set level go to android.util.Log. Level 3 (Log.DEBUG) and
 * lower mean debug output is on.
 */
public class Logger {
    private static int sLevel = Log.WARN;

    public static void setLogLevel(int level) {
        sLevel = level;
    }

    public static boolean debug() {
        return sLevel <= Log.DEBUG;
    }

    public static boolean isDebug() {
        return debug();
    }

    public static boolean isDebugEnabled() {
        return debug();
    }

    private static void print(int level, String tag, String msg, Throwable tr) {
        // Android levels rise from VERBOSE (2) to ERROR (6); with the default WARN (5), a d call
        // (3) returns here.
        if (level < sLevel) {
            return;
        }
        if (tr != null) {
            // A null msg with a throwable becomes "null" followed by the trace, through string
            // concatenation.
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        // A null msg without a throwable is printed as the text "null".
        Log.println(level, tag, msg == null ? "null" : msg);
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        print(Log.VERBOSE, tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    /**
     * Only logs at ERROR under the tag "Logger"; nothing is sent elsewhere.
     */
    public static void reportError(String msg) {
        e("Logger", msg);
    }

    public static void reportException(Throwable tr) {
        e("Logger", "exception", tr);
    }
}
