/*
 * Remembers, for each category, the key and time of the last cell read. The data lives in a map
 * that is mirrored to one SharedPreferences string holding a JSON array. The constructor loads the
 * map through parseAll. Each setLastRead or clearLastRead rewrites the whole array through
 * serializeAll and commits it. The instance is held only weakly, so once no caller keeps it, the
 * next getInstance builds a new one and reloads from the prefs passed in at that time.
 */
package com.ss.android.sdk.minusscreen.common.control;

import android.content.SharedPreferences;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.SharedPrefsUtils;
import com.ss.android.common.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastReadDataManager {
    private static WeakReference<LastReadDataManager> sInstanceRef;
    private HashMap<String, LastReadCell> mCellMap;
    private SharedPreferences mPrefs;
    private static Object sLock = new Object();
    private static String SP_KEY_LAST_READ = "sp_key_last_read";

    private LastReadDataManager(SharedPreferences sp) {
        this.mPrefs = sp;
        loadCells();
    }

    public static LastReadDataManager getInstance(SharedPreferences sp) {
        // Double-checked under sLock. The sp argument is used only when a new instance has to be
        // built.
        LastReadDataManager instance = sInstanceRef == null ? null : sInstanceRef.get();
        if (instance == null) {
            synchronized (sLock) {
                instance = sInstanceRef == null ? null : sInstanceRef.get();
                if (instance == null) {
                    instance = new LastReadDataManager(sp);
                    sInstanceRef = new WeakReference<>(instance);
                }
            }
        }
        return instance;
    }

    private void loadCells() {
        String str = this.mPrefs.getString(SP_KEY_LAST_READ, "");
        this.mCellMap = parseAll(str);
        // parseAll returns null for an empty, zero-length or malformed string, so the map is never
        // null after loading.
        if (this.mCellMap == null) {
            this.mCellMap = new HashMap<>();
        }
    }

    private static String serializeAll(HashMap<String, LastReadCell> map) {
        // An empty map is stored as "" rather than "[]"; parseAll treats both as no data.
        if (map == null || map.size() == 0) {
            return "";
        }
        JSONArray array = new JSONArray();
        Iterator<LastReadCell> it = map.values().iterator();
        while (it.hasNext()) {
            LastReadCell cell = it.next();
            JSONObject obj = LastReadCell.toJson(cell);
            // Cells that toJson rejects, including null entries left by clearLastRead, are left
            // out, so a cleared category disappears from the stored string.
            if (obj != null) {
                array.put(obj);
            }
        }
        String jsonString = array.toString();
        Logger.v("LastReadDataManager", "serilizeAll:" + jsonString);
        return jsonString;
    }

    private static HashMap<String, LastReadCell> parseAll(String jsonStr) {
        Logger.v("LastReadDataManager", "parseAll:" + jsonStr);
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(jsonStr);
            int arrayLen = array.length();
            if (arrayLen == 0) {
                return null;
            }
            HashMap<String, LastReadCell> cellMap = new HashMap<>();
            for (int i = 0; i < arrayLen; i++) {
                JSONObject obj = array.getJSONObject(i);
                LastReadCell cell = LastReadCell.fromJson(obj);
                if (cell != null) {
                    // If two elements share a categoryId, the later one replaces the earlier.
                    cellMap.put(cell.categoryId, cell);
                }
            }
            Logger.v("LastReadDataManager", "解析成功,有 " + cellMap.size() + " 个元素");
            return cellMap;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public LastReadCell getLastRead(String category) {
        if (StringUtils.isEmpty(category)) {
            return null;
        }
        // Returns null for an unknown category and for one cleared by clearLastRead.
        return this.mCellMap.get(category);
    }

    public void setLastRead(String category, long readTime, String cellKey) {
        // A readTime of 0 passes this check, but toJson drops cells with readTime <= 0, so such a
        // cell lives in memory and is never persisted.
        if (StringUtils.isEmpty(category) || StringUtils.isEmpty(cellKey) || readTime < 0) {
            return;
        }
        Logger.v("LastReadDataManager", "setLastestReadCell;category:" + category + ";readTime:" + readTime + ";cellKey:" + cellKey);
        LastReadCell cell = new LastReadCell();
        cell.readTime = readTime;
        cell.cellKey = cellKey;
        cell.categoryId = category;
        // Replaces any earlier cell for the category, and then the whole map is rewritten.
        this.mCellMap.put(category, cell);
        SharedPreferences.Editor edit = this.mPrefs.edit();
        String str = serializeAll(this.mCellMap);
        edit.putString(SP_KEY_LAST_READ, str);
        SharedPrefsUtils.commit(edit);
    }

    public void clearLastRead(String category) {
        if (StringUtils.isEmpty(category)) {
            return;
        }
        Logger.v("LastReadDataManager", "clearLastReadCell:" + category);
        if (this.mCellMap.containsKey(category)) {
            // Stores null instead of removing the key. getLastRead then returns null, and
            // serializeAll skips the entry.
            this.mCellMap.put(category, null);
        }
        // The map is rewritten even when the category was not present.
        SharedPreferences.Editor edit = this.mPrefs.edit();
        String str = serializeAll(this.mCellMap);
        edit.putString(SP_KEY_LAST_READ, str);
        SharedPrefsUtils.commit(edit);
    }

    public static class LastReadCell {
        private String categoryId;
        public String cellKey;
        public long readTime;

        private static LastReadCell fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            // optLong gives 0 and optString gives "" for a missing key, so an incomplete object
            // fails the check below and is skipped.
            long time = json.optLong("time");
            String cellKey = json.optString("cellKey");
            String id = json.optString("categoryId");
            if (time <= 0 || StringUtils.isEmpty(cellKey) || StringUtils.isEmpty(id)) {
                return null;
            }
            LastReadCell cell = new LastReadCell();
            cell.readTime = time;
            cell.cellKey = cellKey;
            cell.categoryId = id;
            return cell;
        }

        private static JSONObject toJson(LastReadCell cell) {
            if (cell == null || cell.readTime <= 0 || StringUtils.isEmpty(cell.cellKey) || StringUtils.isEmpty(cell.categoryId)) {
                return null;
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("time", cell.readTime);
                obj.put("cellKey", cell.cellKey);
                obj.put("categoryId", cell.categoryId);
                return obj;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
