package com.ss.android.common;

import org.json.JSONObject;

/**
 * Base of the SDK's API request jobs: a named ApiThread whose start() hands it to the shared
 * priority queue. Also reads the API's common answer fields.
 */
public abstract class ApiResponseUtils extends ApiThread {

    protected ApiResponseUtils() {
        this(null, Priority.NORMAL);
    }

    protected ApiResponseUtils(String name) {
        this(name, Priority.NORMAL);
    }

    protected ApiResponseUtils(Priority priority) {
        this(null, priority);
    }

    protected ApiResponseUtils(String name, Priority priority) {
        super(name, priority);
    }

    /** Queues the job; it runs once, on a worker of the shared queue. */
    public void start() {
        enqueue();
    }

    /** Whether a query can be answered from local data (executeAndNotify) first. */
    public boolean isLocalQuery() {
        return false;
    }

    /** Answers the query from local data; false when it could not, so the network is asked. */
    public boolean executeAndNotify() {
        return false;
    }

    /** Queues the query: answered locally when it can be, else by run(). */
    public void startQuery() {
        final ApiResponseUtils job = this;
        new ApiThread(getName(), getPriority()) {
            @Override
            public void run() {
                if (!job.isCancelled() && !(job.isLocalQuery() && job.executeAndNotify())) {
                    job.run();
                }
            }
        }.enqueue();
    }

    /** The API marks a good answer with "message": "success". */
    public static boolean isApiSuccess(JSONObject json) {
        return json != null && "success".equals(json.optString("message"));
    }

    public static boolean isSuccess(JSONObject json) {
        return isApiSuccess(json);
    }

    /** A flag sent as a boolean, a number (non-zero is true) or such text. */
    public static boolean optBoolean(JSONObject json, String key, boolean fallback) {
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if ("true".equals(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equals(value) || "0".equals(value)) {
            return false;
        }
        return fallback;
    }
}
