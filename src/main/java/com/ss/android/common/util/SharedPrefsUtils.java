package com.ss.android.common.util;

import android.content.SharedPreferences;

/**
 * SharedPreferences helpers.
 */
public class SharedPrefsUtils {

    /**
     * Writes the edit: in memory at once and to disk in the background (apply), so callers on the
     * main thread do not wait for the file.
     */
    public static void commit(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }
}
