/*
 * Holds one feed cell's data: final fields fixed at construction and public mutable fields filled
 * in later by callers. Both public constructors delegate to the private one with cellType 1,
 * displayMode 0, startTime -1 and endTime 0. category is always "news", and links starts as an
 * empty list.
 */
package com.ss.android.sdk.minusscreen.common.control.article;

import com.ss.android.sdk.minusscreen.common.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class ControlCell {
    public final int cellType;
    public final int cellId;
    public final String decorationTitle;
    public final boolean isSticky;
    public final String category;
    public final long publishTime;
    public final long updateTime;
    public final int displayMode;
    public final int mPosition;
    public final String cellKey;
    public final boolean isRead;
    public final boolean isHidden;
    public final String decorationType;
    public final long startTime;
    public final long endTime;
    public boolean isSelected;
    public int count;
    public List<FeedItem> items;
    public boolean mIsFavorite;
    public long lastReadTime;
    public boolean mIsNew;
    public long refreshTime;
    public long displayTime;
    public int clickCount;
    public int viewCount;
    public boolean isLoadingCell;
    public String logExtra;
    public int adType;
    public com.ss.android.sdk.article.base.model.FeedTips article;
    public List<OpenLink> links;

    /**
     * No constructor takes a category, so every cell gets "news" below whatever feed it came from.
     */
    private ControlCell(int cellType, int cellId, String decorationTitle, boolean isSticky, long publishTime, long updateTime, int displayMode, int position, boolean isRead, boolean isHidden, String cellKey, String decorationType, long startTime, long endTime) {
        this.cellType = cellType;
        this.cellId = cellId;
        this.decorationTitle = decorationTitle;
        this.isSticky = isSticky;
        this.publishTime = publishTime;
        this.updateTime = updateTime;
        this.displayMode = displayMode;
        this.mPosition = position;
        this.cellKey = cellKey;
        this.isRead = isRead;
        this.isHidden = isHidden;
        this.category = "news";
        this.decorationType = decorationType;
        this.startTime = startTime;
        this.endTime = endTime;
        // links is never null after construction, so callers can add to it without a check.
        this.links = new ArrayList<>();
    }

    /**
     * Same as the next constructor but also stores logExtra; in the other one logExtra stays null.
     */
    public ControlCell(int cellId, String decorationTitle, boolean isSticky, long publishTime, long updateTime, int position, boolean isRead, boolean isHidden, String cellKey, String decorationType, String logExtra) {
        this(1, cellId, decorationTitle, isSticky, publishTime, updateTime, 0, position, isRead, isHidden, cellKey, decorationType, -1L, 0L);
        this.logExtra = logExtra;
    }

    public ControlCell(int cellId, String decorationTitle, boolean isSticky, long publishTime, long updateTime, int position, boolean isRead, boolean isHidden, String cellKey, String decorationType) {
        this(1, cellId, decorationTitle, isSticky, publishTime, updateTime, 0, position, isRead, isHidden, cellKey, decorationType, -1L, 0L);
    }
}
