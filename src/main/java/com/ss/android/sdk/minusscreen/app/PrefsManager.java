package com.ss.android.sdk.minusscreen.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.sdk.article.base.AbstractSdk;
import com.ss.android.sdk.article.base.ArticleSettings;

/**
 * PrefsManager splits the Shared Preferences into groups by name
 */
public class PrefsManager {

    private static PrefsManager sInstance;

    private PrefsManager() {

    }

    /**
     * Lazily created. The method is synchronized so concurrent first calls share one instance.
     */
    public static synchronized PrefsManager getInstance() {
        if (null == sInstance) {
            sInstance = new PrefsManager();
        }
        return sInstance;
    }


    /**
     * Returns the key used inside the given SP; keys are used unchanged
     */
    public static String resolveKey(String strSpName, String strKey) {
        return strKey;
    }

    /**
     * get SharedPreferences by SP name
     *
     * @return SharedPreferences instance
     */
    public SharedPreferences getPrefs(String strSpName) {
        // The SDK context is preferred, and ArticleSettings is used only when it is null. At least
        // one must be set before any prefs call.
        Context context = AbstractSdk.getInstance().getContext();
        if (null == context) {
            context = ArticleSettings.getInstance().getContext();
        }
        // Each name maps to its own private preferences file.
        return context.getSharedPreferences(strSpName, Context.MODE_PRIVATE);
    }

    /**
     * get SharedPreferences Editor by SP name
     *
     * @return SharedPreferences.Editor instance
     */
    public SharedPreferences.Editor getEditor(String strSpName) {
        // Every call returns a new editor, so changes need commit or apply on that same editor.
        return getPrefs(strSpName).edit();
    }


    /**
     * get a String from the given SP
     *
     * @return String
     */
    public String getString(String strSpName, String strKey, String strDef) {
        // The key goes through resolveKey, which returns it unchanged.
        String strKeyUid = resolveKey(strSpName, strKey);
        SharedPreferences sp = getPrefs(strSpName);

        return sp.getString(strKeyUid, strDef);
    }
}
