/*
 * Tracks which rows of a list are visible and reports the start and end of each row's impression
 * to a CommentController, which CommentManager looks up by listType and listName. ensureItems
 * creates one holder per position. onScrolled treats the rows at first and first+1 as the only
 * visible rows, compares that pair with the previous one to find rows coming in and going out,
 * then calls notifyVisible before notifyScrapped. onPause and onResume pause and resume the
 * tracker and switch active, and both notify methods do nothing while the adapter is inactive.
 */
package com.ss.android.sdk.minusscreen.detail.helper;

import com.ss.android.common.app.LifecycleListener;
import com.ss.android.common.util.Logger;
import com.ss.android.sdk.article.base.app.impression.BaseCommentHolder;
import com.ss.android.sdk.article.base.app.impression.CommentController;
import com.ss.android.sdk.article.base.app.impression.CommentManager;
import com.ss.android.sdk.article.base.app.impression.ImpressionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录列表各项的显示与隐藏，通知impression追踪器
 */
public class ImpressionListAdapter implements LifecycleListener, ImpressionListener {

    public final List<BaseCommentHolder> items;
    public final CommentController tracker;
    public String listName;
    public int listType;
    boolean active;
    // 正在显示的下标
    final List<Integer> visibleIndexes;
    // 及将不显示的下标
    final List<Integer> movedIndexes;
    public boolean registered;
    /**
     * The last visible pair; after any scroll, lastLast equals lastFirst + 1, and both start at 0.
     */
    public int lastFirst, lastLast;

    /**
     * 绑定
     *
     * @param listName
     * @param listType
     */
    public ImpressionListAdapter(String listName, int listType) {
        if (Logger.isDebug()) {
            Logger.debug("ImpressionListAdapter", "ImpressionListAdapter :" + listName);
        }
        this.listName = listName;
        this.listType = listType;
        // 评价item holder
        items = new ArrayList<BaseCommentHolder>();
        // 评价item holder追踪器
        tracker = CommentManager.getInstance().getController(listType, listName);
        registered = false;
        lastFirst = 0;
        lastLast = 0;
        visibleIndexes = new ArrayList<Integer>();
        movedIndexes = new ArrayList<Integer>();
        active = true;
    }

    @Override
    public boolean isPositionVisible(int position, BaseCommentHolder impression) {
        return visibleIndexes.contains(position);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public List<BaseCommentHolder> getItems() {
        return items;
    }

    /**
     * items初始化，为评论item holder list初始化holder
     *
     * @param itemCount
     * @param listType
     */
    public void ensureItems(int itemCount, int listType) {
        // Only grows the list; each new holder is named by its index as a string. On the first
        // fill, position 0 is marked visible and its impression starts right away.
        if (itemCount <= 0) {
            return;
        }
        int len = items.size();
        if (len >= itemCount) {
            return;
        }
        for (int i = len; i < itemCount; i++) {
            BaseCommentHolder item = new BaseCommentHolder();
            item.initImpression(listType, String.valueOf(i));
            items.add(item);
        }
        if (len == 0) {
            // 默认第一条是显示的
            visibleIndexes.add(0);
            notifyVisible();
        }
    }

    /**
     * 列表滑动监听，onscroll时，获取scrollview的第一个可见item的下标，
     * 通过记录上个可见item的下标，获取被移出的item的下标，
     * 通知impressiontracker每个item的显隐，
     */
    public void onScrolled(int firstVisiblePosition) {
        if (firstVisiblePosition < 0) {
            return;
        }
        // Repeats of the same first position are skipped, except in the starting state where
        // lastFirst equals lastLast (both 0), so the first call with 0 still reports rows 0 and 1.
        if (firstVisiblePosition == lastFirst && lastLast != lastFirst) {
            return;
        }

        visibleIndexes.clear();
        movedIndexes.clear();
        // 当前列表所显示的最后一个下标
        int lastVisiblePosition = firstVisiblePosition + 1;

        // Scrolling up from last pair (5,6): first 4 gives visible 4 and moved 6, since 5 is not
        // below 5. A jump to 2 gives visible 2 and 3 and moved 6 and 5.
        if (firstVisiblePosition < lastFirst) {
            visibleIndexes.add(firstVisiblePosition);
            movedIndexes.add(lastLast);
            if (lastVisiblePosition < lastFirst) {
                visibleIndexes.add(lastVisiblePosition);
                movedIndexes.add(lastFirst);
            }
        } else if (firstVisiblePosition > lastFirst) {
            visibleIndexes.add(lastVisiblePosition);
            movedIndexes.add(lastFirst);
            if (firstVisiblePosition > lastLast) {
                visibleIndexes.add(firstVisiblePosition);
                movedIndexes.add(lastLast);
            }
        } else {
            visibleIndexes.add(firstVisiblePosition);
            visibleIndexes.add(firstVisiblePosition + 1);
        }

        // New rows start before old rows end, and the pair is saved only after both notifications.
        notifyVisible();
        notifyScrapped();

        lastFirst = firstVisiblePosition;
        lastLast = firstVisiblePosition + 1;
    }

    /**
     * 当前显示的index item的显示；
     */
    private void notifyVisible() {
        if (!active)
            return;

        if (Logger.isDebug()) {
            Logger.debug("ImpressionListAdapter", "getView : " + visibleIndexes.toString());
        }

        if (visibleIndexes.isEmpty())
            return;

        for (int i = 0; i < visibleIndexes.size(); i++) {
            int position = visibleIndexes.get(i);
            // Positions without a holder, such as rows beyond what ensureItems created, are
            // skipped.
            if (position < 0 || position >= items.size()) {
                continue;
            }
            BaseCommentHolder impression = items.get(position);

            // A holder already marked visible is not started twice.
            if (impression != null && !impression.isVisible()) {
                tracker.startImpression(impression);
            }
        }
    }

    /**
     * 被移除的item，通知impressiontracker
     */
    private void notifyScrapped() {
        if (!active) {
            return;
        }

        if (Logger.isDebug()) {
            Logger.debug("ImpressionListAdapter", "onMovedToScrapHeap : " + movedIndexes.toString());
        }

        if (movedIndexes.isEmpty()) {
            return;
        }

        for (int i = 0; i < movedIndexes.size(); i++) {
            int position = movedIndexes.get(i);
            if (position < 0 || position >= items.size()) {
                continue;
            }
            BaseCommentHolder impression = items.get(position);

            if (impression != null && impression.isVisible()) {
                tracker.endImpression(impression);
            }
        }
        // Moved positions are cleared after notifying, while visibleIndexes stays so
        // isPositionVisible can answer until the next scroll.
        movedIndexes.clear();
    }

    @Override
    public void onResume() {
        if (Logger.isDebug()) {
            Logger.debug("ImpressionListAdapter", "onResume :" + listName);
        }

        active = true;

        // Resetting registered lets the next onPause pause the tracker again.
        if (tracker != null) {
            tracker.resumeImpressions(this);
            registered = false;
        }
    }

    @Override
    public void onPause() {
        if (Logger.isDebug()) {
            Logger.debug("ImpressionListAdapter", "onPause :" + listName);
        }

        active = false;

        // The tracker is paused only once until the next onResume.
        if (registered) {
            return;
        }

        if (tracker != null) {
            tracker.pauseImpressions(this);
            registered = true;
        }
    }

    /**
     * Deactivates the adapter and drops all holders and indexes; lastFirst and lastLast keep their
     * values, and the tracker is not notified.
     */
    public void clear() {
        active = false;
        visibleIndexes.clear();
        movedIndexes.clear();
        items.clear();
    }

    public void deactivate() {
        active = false;
    }
}
