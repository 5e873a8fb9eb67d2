/*
 * Runs a daemon thread that sends queued JSON packets to a server one at a time, always taking the
 * head of a shared queue. The thread waits on the queue's monitor while the queue is empty or the
 * network flag is false, so code that adds packets must notify on that same queue to wake it.
 * Before each post, a fresh header is built from the shared header object and the data provider,
 * and the body is sent gzipped. A post succeeds only when the server answers JSON whose message is
 * "success"; success removes the entry, while failure raises its retryCount and pauses for
 * RETRY_MS. sendCrash posts one crash packet straight away on the caller's thread, without using
 * the queue.
 */
package com.ss.android.sdk.applog.base;

import android.content.Context;

import com.ss.android.common.util.Logger;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;
import com.ss.android.sdk.applog.utils.CompressType;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Posts the queued log packets, oldest first, each with the header fields, to the send URL. A
 * packet that fails stays at the head of the queue and is tried again later; nothing is sent while
 * the network is marked invalid.
 */
public abstract class BaseLogSender extends Thread {
    private static final long RETRY_MS = 15000L;

    protected final Context mContext;
    protected final JSONObject mHeader;
    private final LinkedList<LogQueue.Entry> mQueue;
    private final AtomicBoolean mNetworkValid;
    private final BaseAppLog.ExceptionCallback mExceptionHandler;
    private final LogQueue.EventHandler mEventHandler;

    protected BaseLogSender(Context context, JSONObject header, LinkedList<LogQueue.Entry> packetQueue,
            AtomicBoolean isNetworkValid, BaseAppLog.ExceptionCallback exceptionHandler,
            LogQueue.EventHandler eventHandler) {
        super("LogSender");
        setDaemon(true);
        mContext = context;
        mHeader = header;
        mQueue = packetQueue;
        mNetworkValid = isNetworkValid;
        mExceptionHandler = exceptionHandler;
        mEventHandler = eventHandler;
    }

    protected abstract String[] getHeaderKeys();

    protected abstract BaseDataProvider getDataProvider(Context context);

    protected abstract String getSendUrl();

    protected abstract String getExceptionUrl();

    protected abstract String getPathSuffix();

    @Override
    public void run() {
        while (true) {
            LogQueue.Entry entry;
            synchronized (mQueue) {
                // The conditions are checked again after every wake. An empty queue waits until
                // notified (timeout 0), while a non-empty queue with the network marked invalid
                // checks again every RETRY_MS.
                while (mQueue.isEmpty() || !mNetworkValid.get()) {
                    try {
                        mQueue.wait(mQueue.isEmpty() ? 0 : RETRY_MS);
                    } catch (InterruptedException e) {
                        // An interrupt is the only way the loop ends.
                        return;
                    }
                }
                // The entry stays queued while it is sent outside the lock, so other threads can
                // keep adding packets; it is removed only after success.
                entry = mQueue.getFirst();
            }
            boolean success = send(entry);
            synchronized (mQueue) {
                if (success) {
                    mQueue.remove(entry);
                } else {
                    entry.retryCount++;
                }
            }
            if (mEventHandler != null) {
                mEventHandler.onSendResult(entry, success);
            }
            // Pausing after a failure keeps a failing head packet from being retried in a tight
            // loop; a notify on the queue cuts the pause short.
            if (!success) {
                synchronized (mQueue) {
                    try {
                        mQueue.wait(RETRY_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    /** Posts a crash report at once, on the calling thread. */
    public boolean sendCrash(JSONObject crash) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("data", new org.json.JSONArray().put(crash));
            return send(new LogQueue.Entry(payload.toString(), true));
        } catch (Exception e) {
            return false;
        }
    }

    private boolean send(LogQueue.Entry entry) {
        try {
            JSONObject packet = new JSONObject(entry.body);
            packet.put("header", buildHeader());
            // Crash entries go to getExceptionUrl() and all others to getSendUrl(), each followed
            // by the same path suffix.
            String url = (entry.crash ? getExceptionUrl() : getSendUrl()) + getPathSuffix();
            String response = BaseNetworkUtils.postBytes(0, url, packet.toString().getBytes("UTF-8"),
                    CompressType.GZIP, "application/json; charset=utf-8");
            // A null response, any other message, or a response that is not JSON (caught below)
            // counts as failure.
            return response != null && "success".equals(new JSONObject(response).optString("message"));
        } catch (Throwable t) {
            Logger.w("LogSender", "send log failed: " + t);
            if (mExceptionHandler != null) {
                mExceptionHandler.onException(t);
            }
            return false;
        }
    }

    private JSONObject buildHeader() throws Exception {
        JSONObject header = new JSONObject();
        // Only keys from getHeaderKeys that have a non-null value are copied, while holding
        // mHeader's lock; the data provider then adds its own fields.
        synchronized (mHeader) {
            for (String key : getHeaderKeys()) {
                Object value = mHeader.opt(key);
                if (value != null) {
                    header.put(key, value);
                }
            }
        }
        getDataProvider(mContext).loadHeader(header);
        return header;
    }
}
