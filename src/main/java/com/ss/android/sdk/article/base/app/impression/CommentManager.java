package com.ss.android.sdk.article.base.app.impression;

import com.ss.android.sdk.applog.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one CommentController per list (list type and name) and writes their finished impressions
 * to the event log as "item_impression" records.
 */
public class CommentManager {
    private static CommentManager sInstance;

    private final Map<String, CommentController> controllers = new HashMap<String, CommentController>();

    public static synchronized CommentManager getInstance() {
        if (sInstance == null) {
            sInstance = new CommentManager();
        }
        return sInstance;
    }

    /**
     * The controller of the list, created on first use; a null name is the empty name.
     */
    public synchronized CommentController getController(int listType, String listName) {
        String name = listName != null ? listName : "";
        String key = listType + "#" + name;
        CommentController controller = controllers.get(key);
        if (controller == null) {
            controller = new CommentController(listType, name);
            controllers.put(key, controller);
        }
        return controller;
    }

    /**
     * Logs what the controller still holds and forgets it; a later getController for the list
     * starts a new one.
     */
    public void releaseController(CommentController controller, String listName) {
        if (controller == null) {
            return;
        }
        flush(controller);
        synchronized (this) {
            String key = controller.listType + "#" + (listName != null ? listName : controller.listName);
            if (controllers.get(key) == controller) {
                controllers.remove(key);
            }
        }
    }

    /** Writes the controller's finished impressions to the event log in one record. */
    void flush(CommentController controller) {
        List<JSONObject> records = controller.takeRecords();
        if (records.isEmpty()) {
            return;
        }
        JSONArray impressions = new JSONArray();
        for (JSONObject record : records) {
            impressions.put(record);
        }
        JSONObject log = new JSONObject();
        try {
            log.put("list_type", controller.listType);
            log.put("key_name", controller.listName);
            log.put("impression", impressions);
        } catch (JSONException ignored) {
        }
        AppLog.saveMiscLog("item_impression", log);
    }
}
