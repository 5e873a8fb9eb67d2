/*
 * Fills the "last read" divider row of the feed from a feed item. bind must be called first,
 * because it looks up the row's views and loads every string that update uses. update sets the
 * description and refresh texts, then recolors the views only when the night-mode setting differs
 * from the one last applied.
 */
package com.ss.android.sdk.minusscreen.feed.ui.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;

/**
 * 上次看到的位置
 */
public class LastReadView {

    private AppData settings;
    public FeedItem feedItem;

    private ViewGroup rootView;
    private View topDivider;
    private View bottomDivider;
    private TextView descView;
    private TextView refreshView;

    /**
     * Suffixes, fixed texts and format strings are loaded once in bind so that update does no
     * resource lookups.
     */
    private String minuteSuffix;
    private String hourSuffix;
    private String recentText;
    private String timeSuffix;
    private String tooEarlyText;
    private String refreshText;
    private String refreshTooEarlyText;

    /**
     * Starts as false, so the first update in day mode applies no colors; colors change only when
     * the setting flips.
     */
    private boolean nightMode;
    private Context context;

    public void bind(Context context, View root) {
        // root must be a ViewGroup, otherwise this cast throws ClassCastException.
        rootView = (ViewGroup) root;

        topDivider = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_top_divider"));

        bottomDivider = rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_bottom_divider"));

        descView = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_desc"));

        refreshView = (TextView) rootView.findViewById(ResourcesId.inst().getId("id", "jrtt_refresh"));

        settings = AppData.getInstance();

        this.context = context;

        minuteSuffix = context.getString(ResourcesId.inst().getId("string", "jrtt_ss_time_minute"));

        hourSuffix = context.getString(ResourcesId.inst().getId("string", "jrtt_ss_time_hour"));

        recentText = context.getString(ResourcesId.inst().getId("string", "jrtt_feed_last_read_recent"));

        timeSuffix = this.context.getString(ResourcesId.inst().getId("string", "jrtt_feed_last_read_desc_time_suffix"));

        tooEarlyText =
                this.context.getString(ResourcesId.inst().getId("string", "jrtt_feed_last_read_desc_too_early"));

        refreshText = this.context.getString(ResourcesId.inst().getId("string", "jrtt_feed_last_read_refresh"));

        refreshTooEarlyText =
                this.context.getString(ResourcesId.inst().getId("string", "jrtt_feed_last_read_refresh_too_early"));
    }

    public void update(FeedItem item) {
        // only the last-read marker item (cell type -1) is shown here
        if (item == null || item.cellType != -1) {
            return;
        }

        if (item.lastReadTooEarly) {
            // tooEarlyText is used as a format string and is passed the number 24.
            descView.setText(String.format(tooEarlyText, 24));
            refreshView.setText(refreshTooEarlyText);
        } else {
            descView.setText(formatTimeAgo(item.lastReadTime));
            refreshView.setText(refreshText);
        }

        boolean isNightMode = settings.isNightMode();
        // Recoloring only on a change saves repeated color lookups for every bind in the same
        // mode.
        if (isNightMode != nightMode) {
            applyTheme(isNightMode);
            this.nightMode = isNightMode;
        }
    }

    private void applyTheme(boolean isNightMode) {
        rootView.setBackgroundColor(
                NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_feed_last_read_layout_bg"), isNightMode));

        topDivider.setBackgroundColor(
                NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_feed_last_read_divider"), isNightMode));

        bottomDivider.setBackgroundColor(
                NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_feed_last_read_divider"), isNightMode));

        descView.setTextColor(
                NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_feed_last_read_des"), isNightMode));

        refreshView.setTextColor(
                NightModeManager.getNightColor(context, ResourcesId.inst().getId("color", "jrtt_feed_last_read_refresh"), isNightMode));
    }

    private String formatTimeAgo(long time) {
        // The rules are: under 10 minutes gives recentText, under an hour gives whole minutes, and
        // anything longer gives whole hours capped at 23. For example, 25 minutes gives "25" plus
        // the minute suffix and time suffix, and 30 hours gives 23 hours. A future time gives a
        // negative dt, so it also returns recentText.
        long dt = System.currentTimeMillis() - time;

        if (dt < 10L * 60L * 1000L) {
            return recentText;
        } else if (dt < 60L * 60L * 1000L) {
            long minute = dt / 60L / 1000L;
            return String.valueOf(minute) + minuteSuffix + timeSuffix;
        } else {
            long hour = dt / 60L / 60L / 1000L;
            if (hour >= 24L) {
                hour = 23L;
            }
            return String.valueOf(hour) + hourSuffix + timeSuffix;
        }
    }

}
