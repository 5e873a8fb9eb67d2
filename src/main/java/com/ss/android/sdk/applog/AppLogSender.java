/*
 * Sender that points the base sender at the regular and exception log endpoints, with an empty
 * path suffix, the AppLog header keys and the shared data provider. AppLog.createSender builds it
 * with the logger's header, packet queue, network flag and handlers, so the logger and the sender
 * work on the same objects.
 */
package com.ss.android.sdk.applog;

import android.content.Context;

import com.ss.android.sdk.applog.base.BaseAppLog;
import com.ss.android.sdk.applog.base.BaseDataProvider;
import com.ss.android.sdk.applog.base.BaseLogSender;
import com.ss.android.sdk.applog.base.LogQueue;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AppLogSender extends BaseLogSender {
    /**
     * All arguments go straight to the base class; the queue and flag stay shared with the AppLog
     * that built this sender.
     */
    public AppLogSender(Context context, JSONObject header, LinkedList<LogQueue.Entry> packetQueue, AtomicBoolean isNetworkValid,
            BaseAppLog.ExceptionCallback exceptionHandler, LogQueue.EventHandler eventHandler) {
        super(context, header, packetQueue, isNetworkValid, exceptionHandler, eventHandler);
    }

    @Override
    protected String[] getHeaderKeys() {
        return AppLog.HEADER_KEYS;
    }

    @Override
    protected BaseDataProvider getDataProvider(Context context) {
        return AppLogDataProvider.getInstance(context);
    }

    @Override
    protected String getSendUrl() {
        return "https://open.logserver.example/log/app_log/v1/";
    }

    @Override
    protected String getExceptionUrl() {
        return "https://open.logserver.example/log/app_log_exception/v1/";
    }

    @Override
    protected String getPathSuffix() {
        return "";
    }
}
