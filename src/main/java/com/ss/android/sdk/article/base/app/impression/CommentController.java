package com.ss.android.sdk.article.base.app.impression;

import android.os.SystemClock;

import com.ss.android.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Times the impressions of one list (a list type and name): how long each row stays on screen.
 * Finished impressions wait here until CommentManager logs them, which it does when the list is
 * paused or released.
 */
public class CommentController {
    public final int listType;
    public final String listName;
    private final List<JSONObject> records = new ArrayList<JSONObject>();

    CommentController(int listType, String listName) {
        this.listType = listType;
        this.listName = listName;
    }

    /**
     * Starts timing the row; a row without a key, or already on screen, is left alone.
     */
    public void startImpression(BaseCommentHolder holder) {
        if (holder == null || holder.isVisible() || StringUtils.isEmpty(holder.impressionKey)) {
            return;
        }
        holder.startTime = SystemClock.elapsedRealtime();
        JSONObject record = holder.buildRecord();
        try {
            record.put("time", System.currentTimeMillis() / 1000);
        } catch (JSONException ignored) {
        }
        holder.activeRecord = record;
    }

    /**
     * Stops timing the row and keeps its impression with the time it was on screen.
     */
    public void endImpression(BaseCommentHolder holder) {
        if (holder == null || !holder.isVisible()) {
            return;
        }
        JSONObject record = holder.activeRecord;
        holder.activeRecord = null;
        try {
            record.put("duration", Math.max(0L, SystemClock.elapsedRealtime() - holder.startTime));
        } catch (JSONException ignored) {
        }
        synchronized (records) {
            records.add(record);
        }
    }

    /**
     * Ends the impressions of every row of the list that is on screen and logs what was kept.
     */
    public void pauseImpressions(ImpressionListener listener) {
        if (listener != null) {
            List<BaseCommentHolder> items = listener.getItems();
            if (items != null) {
                for (BaseCommentHolder holder : new ArrayList<BaseCommentHolder>(items)) {
                    endImpression(holder);
                }
            }
        }
        CommentManager.getInstance().flush(this);
    }

    /**
     * Starts the impressions again of the rows the list reports visible, if the list is active.
     */
    public void resumeImpressions(ImpressionListener listener) {
        if (listener == null || !listener.isActive()) {
            return;
        }
        List<BaseCommentHolder> items = listener.getItems();
        if (items == null) {
            return;
        }
        List<BaseCommentHolder> copy = new ArrayList<BaseCommentHolder>(items);
        for (int i = 0; i < copy.size(); i++) {
            BaseCommentHolder holder = copy.get(i);
            if (holder != null && listener.isPositionVisible(i, holder)) {
                startImpression(holder);
            }
        }
    }

    /**
     * Logs a one-off impression of an item at once, e.g. an article shown inside a subject.
     * extras are key/value pairs as in BaseCommentHolder.initImpression.
     */
    public void onItemEvent(int type, String key, String value, Object... extras) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        JSONObject record = BaseCommentHolder.buildRecord(type, key, value, null,
                BaseCommentHolder.toJson(extras));
        try {
            record.put("time", System.currentTimeMillis() / 1000);
            record.put("duration", 0);
        } catch (JSONException ignored) {
        }
        synchronized (records) {
            records.add(record);
        }
        CommentManager.getInstance().flush(this);
    }

    /** Hands over the finished impressions kept so far. */
    List<JSONObject> takeRecords() {
        synchronized (records) {
            List<JSONObject> taken = new ArrayList<JSONObject>(records);
            records.clear();
            return taken;
        }
    }
}
