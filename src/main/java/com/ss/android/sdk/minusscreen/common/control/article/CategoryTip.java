package com.ss.android.sdk.minusscreen.common.control.article;

/**
 * A request for the refresh tip of one category and its answer: the tip text and the count text
 * (a dot, a number, or an ellipsis above 99) shown on the category tab. version ties the answer to
 * the cache entry that asked for it.
 */
public class CategoryTip {
    public final String category;
    public final long version;
    public final String userCity;
    /** Only newer items than this time (seconds) are counted; 0 counts from the server's choice. */
    public long minBehotTime;
    public boolean success;
    public String tip;
    public String countText;

    public CategoryTip(String category, long version, String userCity) {
        this.category = category;
        this.version = version;
        this.userCity = userCity;
    }
}
