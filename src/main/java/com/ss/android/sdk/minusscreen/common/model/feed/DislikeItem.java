package com.ss.android.sdk.minusscreen.common.model.feed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One reason the user may pick when disliking a feed item: an entry of the cell's "filter_words"
 * array ({"id", "name", "is_selected"}). The dislike dialog flips selected; the dislike report
 * sends the keys of the selected reasons.
 */
public class DislikeItem {
    /** "id", sent back to the server. */
    public String key;
    /** "name", shown in the dialog. */
    public String label;
    public boolean selected;

    /**
     * The reasons in array order, skipping entries without an id; an empty list for a null array.
     */
    public static List<DislikeItem> parseList(JSONArray array) {
        List<DislikeItem> items = new ArrayList<>();
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            String key = json.optString("id");
            if (key.isEmpty()) {
                continue;
            }
            DislikeItem item = new DislikeItem();
            item.key = key;
            item.label = json.optString("name");
            item.selected = json.optBoolean("is_selected");
            items.add(item);
        }
        return items;
    }
}
