/*
 * Keeps static night-mode state. A CallbackList of listeners receives each value passed to
 * dispatchNightChange, skipping null entries. resolveColor translates a day resource id into a
 * night one through a replaceable map and returns the input id when no mapping applies.
 * setNightMode only stores the flag.
 */
package com.ss.android.sdk.article.base.app;

import android.content.Context;

import com.ss.android.common.util.CallbackList;

import java.util.concurrent.ConcurrentHashMap;

public class NightModeManager {
    private static CallbackList<INightChange> allListeners = new CallbackList<>();
    public static void addListener(INightChange listener) {
        allListeners.add(listener);
    }
    public static void removeListener(INightChange listener) {
        allListeners.remove(listener);
    }
    public static void dispatchNightChange(boolean isNightMode) {
        if (allListeners == null || allListeners.size() <= 0) return;
        for (INightChange listener : allListeners) {
            if (listener != null) {
                listener.notifyNightChange(isNightMode);
            }
        }
    }

    private static boolean nightMode = false;

    public static void setNightMode(boolean isNightMode) {
        nightMode = isNightMode;
    }

    /**
     * Maps a day resource id to its night resource id.
     */
    private static ConcurrentHashMap<Integer, Integer> colorMapping = null;

    public static void setColorMapping(ConcurrentHashMap<Integer, Integer> map) {
        colorMapping = map;
    }

    /**
     * Returns resId unchanged in day mode, when no map is set or it is empty, and when the id has
     * no entry. For example, with the map {A→B}: (A, true) gives B, (A, false) gives A, and (C,
     * true) gives C.
     */
    public static int resolveColor(int resId, boolean isNightMode) {
        if (!isNightMode) {
            return resId;
        }
        if (colorMapping == null || colorMapping.isEmpty()) {
            return resId;
        }
        Integer nightId = colorMapping.get(resId);
        if (nightId != null) {
            return nightId;
        }
        return resId;
    }

    public static int getNightColor(Context context, int dayResId, boolean isNightMode) {
        // The resolved id, not the day id, is passed to getColor, so a missing mapping falls back
        // to the day color.
        return context.getResources().getColor(resolveColor(dayResId, isNightMode));
    }

}
