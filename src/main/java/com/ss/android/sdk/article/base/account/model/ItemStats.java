package com.ss.android.sdk.article.base.account.model;

/**
 * Fresh counters of one item, applied by SpipeItem.applyStatsRefresh. A negative comment count
 * means the count is unknown and is not applied.
 */
public class ItemStats {
    public int diggCount;
    public int buryCount;
    public int likeCount;
    public int commentCount;
}
