/*
 * Static helpers that check their arguments and forward events to AppLog; the helpers that take no
 * category use "umeng". The argument order differs from AppLog.onEvent: this class's label becomes
 * AppLog's tag, its tag becomes AppLog's label, and duration and value become value and extValue.
 */
package com.ss.android.sdk.applog.event;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.sdk.applog.AppLog;

import org.json.JSONObject;

public class EventLogger {
    public static void onEvent(Context context, String label, String tag, long duration, long value) {
        onEventFull(context, "umeng", label, tag, duration, value, null);
    }

    public static void onEventWithLabel(Context context, String category, String label, String tag, long duration,
            long value) {
        onEventFull(context, category, label, tag, duration, value, null);
    }

    public static void onEventWithExtras(Context context, String label, String tag, long duration, long value,
            JSONObject extra) {
        onEventFull(context, "umeng", label, tag, duration, value, extra);
    }

    /**
     * The event is dropped if the label is empty or the context is null; an empty category becomes
     * "umeng". For example, ("", "click", "btn", 5, 1) is logged as category "umeng", tag "click",
     * label "btn", value 5.
     */
    public static void onEventFull(Context context, String category, String label, String tag, long duration, long value,
            JSONObject extra) {
        if (TextUtils.isEmpty(label)) {
            return;
        }
        if (TextUtils.isEmpty(category)) {
            category = "umeng";
        }
        if (context != null) {
            AppLog.onEvent(context, category, label, tag, duration, value, extra);
            if (!"umeng".equals(category))
                return;
        }
    }

    /**
     * Goes through onUmengEvent, so value and extValue are both 0 and no extra JSON is sent.
     */
    public static void onEventSimple(Context context, String label, String tag) {
        if (TextUtils.isEmpty(label)) {
            return;
        }
        if (context != null)
            AppLog.onUmengEvent(context, label, tag);
    }
}
