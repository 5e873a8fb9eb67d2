package com.ss.android.sdk.applog.base;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Keeps the header fields that outlive a process (device and install ids, udids) in one
 * preferences file, limited to the keys that getHeaderKeys names.
 */
public abstract class BaseDataProvider {
    private final SharedPreferences mPrefs;

    protected BaseDataProvider(Context context) {
        mPrefs = context.getSharedPreferences("applog_header", Context.MODE_PRIVATE);
    }

    protected abstract String[] getHeaderKeys();

    /** Copies the stored fields that the header lacks into it. */
    public synchronized void loadHeader(JSONObject header) {
        for (String key : getHeaderKeys()) {
            String value = mPrefs.getString(key, null);
            if (value != null && !header.has(key)) {
                try {
                    header.put(key, value);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public synchronized String get(String key) {
        return mPrefs.getString(key, null);
    }

    /** Stores the given fields that are header keys; other keys are ignored. */
    public synchronized void save(JSONObject fields) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : getHeaderKeys()) {
            String value = fields.optString(key, null);
            if (value != null && value.length() > 0) {
                editor.putString(key, value);
            }
        }
        editor.commit();
    }
}
