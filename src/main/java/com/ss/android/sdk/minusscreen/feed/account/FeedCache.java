package com.ss.android.sdk.minusscreen.feed.account;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.minusscreen.common.control.article.ControlCell;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.sort.SortComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches announcement feed items (type 17) per category and keeps at most 15 of them.
 */
public class FeedCache {

    /**
     * Maps category title to announcement items keyed by FeedItem id.
     */
    private final HashMap<String, HashMap<String, FeedItem>> cache
            = new HashMap<String, HashMap<String, FeedItem>>();

    private static FeedCache instance;

    private Comparator<FeedItem> comparator;

    public static synchronized FeedCache getInstance() {
        if (null == instance) {
            instance = new FeedCache();
        }
        return instance;
    }

    private FeedCache() {
    }

    /**
     * Remove an item from cache.
     *
     * @param cacheCatagoryName You can understand you cache dir: /{catagoryName}/{feedItemId}
     * @param feedItemId        Id of the FeedItem, not ControlCell.
     */
    public void removeItem(String cacheCatagoryName, String feedItemId) {
        Map<String, FeedItem> cachedItems = cache.get(cacheCatagoryName);
        if (null != cachedItems) {
            cachedItems.remove(feedItemId);
        }
    }


    /**
     * Trim announcement feed items (type 17) from feedList, add them to cache.
     * Sort the cached items and insert them into the right position.
     */
    public void trimFeedList(ControlCell refreshList) {
        // Empty input or an empty title leaves refreshList untouched.
        if (null == refreshList || null == refreshList.items || refreshList.items.isEmpty()) {
            return;
        }

        if (StringUtils.isEmpty(refreshList.decorationTitle)) {
            return;
        }

        HashMap<String, FeedItem> cachedItems = this.cache.get(refreshList.decorationTitle);
        if (null == cachedItems) {
            cachedItems = new HashMap<String, FeedItem>();
            cache.put(refreshList.decorationTitle, cachedItems);
        }

        List<FeedItem> trimmed = new ArrayList<FeedItem>();
        // trim data from feeditems by order.
        for (FeedItem fi : refreshList.items) {
            if (fi.type == 17) {
                // A repeated id replaces the earlier cached item.
                cachedItems.put(fi.key, fi);
            } else {
                trimmed.add(fi);
            }
        }


        List<FeedItem> sorted = new ArrayList<FeedItem>();

        sorted.addAll(cachedItems.values());
        // The map is emptied and refilled below with only the top items in comparator order.
        cachedItems.clear();

        if (null == comparator) {
            comparator = new SortComparator(0);
        }

        Collections.sort(sorted, this.comparator);


        // hard code 15
        int maxCacheItemCount = 15;
        // For example, 20 cached announcements keep the first 15 after sorting; 3 keep all 3.
        int count = Math.min(sorted.size(), maxCacheItemCount);

        int i = 0;
        for (FeedItem fi : sorted) {
            cachedItems.put(fi.key, fi);
            if (++i >= count) {
                break;
            }
        }


        // add cached announcement items and insert into right position.
        for (FeedItem fi : refreshList.items) {
            // Only announcements in this refresh that survived the limit are put back. Cached ones
            // from earlier refreshes are not inserted.
            if(fi.type == 17 && cachedItems.containsKey(fi.key)){
                trimmed.add(fi);
            }
        }
        // The final list is in comparator order rather than the server order.
        Collections.sort(trimmed, this.comparator);

        refreshList.items = trimmed;

    }


}
