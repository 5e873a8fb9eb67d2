package com.ss.android.sdk.minusscreen.common.data;

import com.ss.android.common.util.CacheMap;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.FeedArticle;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provide static methods related with FeedList Merging.
 */
public class FeedMerger {

    /**
     * Merge the lists, dropping items whose key is already known. The list
     * that has priority is indexed first; items of the other list whose key
     * is not yet known are collected into a new list.
     *
     * @param list1         first list
     * @param list2         second list
     * @param firstPriority if true, list1 has priority and the new items of list2
     *                      are returned; otherwise list2 has priority, list1 is
     *                      replaced by its new items and list2 is returned
     * @return an empty list if list2 is empty, list2 if list1 is empty,
     * otherwise as described for firstPriority
     */
    public static List<FeedItem> mergeLists(List<FeedItem> list1, List<FeedItem> list2, boolean firstPriority) {
        List<FeedItem> newList = new ArrayList<>();

        // A null or empty list2 yields a fresh empty list even when list1 has items.
        if (list2 == null || list2.isEmpty()) {
            return newList;
        }
        // Here list2 itself is returned, not a copy, whatever firstPriority says.
        if (list1 == null || list1.isEmpty()) {
            return list2;
        }

        Map<String, FeedItem> keys = new HashMap<String, FeedItem>();

        List<FeedItem> list_first;
        List<FeedItem> list_second;
        if (firstPriority) {
            list_first = list1;
            list_second = list2;
        } else {
            list_first = list2;
            list_second = list1;
        }

        // Items without a key are not indexed, so they can never cause a later item to be dropped.
        for (FeedItem item : list_first) {
            String id = item.key;
            if (StringUtils.isEmpty(id)) {
                continue;
            }

            keys.put(id, item);
        }

        int i = 0;
        for (FeedItem item : list_second) {
            if (item.cellType == 9 && i != 0) {
                continue;
            }

            // Keyless items of the second list are always kept.
            String id = item.key;
            if (StringUtils.isEmpty(id) || null == keys) {
                newList.add(item);
                continue;
            }

            // Recording the key here also drops later duplicates within the second list itself,
            // e.g. first [b] and second [a, b, a] gives [a].
            if (!keys.containsKey(id)) {
                keys.put(id, item);
                newList.add(item);
            }
        }

        if (firstPriority) {
            // do not modify list1, put the result into a new list
            return newList;
        } else {
            // put newlist into list1
            list1.clear();
            // In this branch list1 is changed in place, so callers holding list1 see only its new
            // items.
            list1.addAll(newList);
            return list2;
        }
    }

    /**
     * Returns feeds with mergeable items swapped for cached instances where one exists, so one
     * article object is shared across lists; the three caches are updated as a side effect.
     * Mergeable items whose cellType is neither 0 nor 3 are left out of the result.
     */
    public static List<FeedItem> mergeFeedItems(CacheMap<String, FeedItem> cachedFeedItems,
                                                CacheMap<String, Article> cachedArticles, CacheMap<String, FeedArticle> cachedFeedArticles,
                                                List<FeedItem> feeds) {
        List<FeedItem> newList = new ArrayList<FeedItem>();

        if (feeds == null || feeds.isEmpty()) {
            return newList;
        }

        for (FeedItem newItem : feeds) {
            if (!newItem.isMergeable()) {
                newList.add(newItem);
                continue;
            }

            FeedItem existingItem = cachedFeedItems.get(newItem.key);
            // A cached item of another cell type under the same key is ignored, not reused.
            if (existingItem != null && (existingItem.cellType != newItem.cellType)) {
                existingItem = null;
            }

            if (newItem.cellType == 0) {
                String key = newItem.article.getItemKey();
                if (existingItem == null) {
                    Article existingArticle = cachedArticles.get(key);
                    // Identity comparison: a different object for the same key is folded into the
                    // cached article, and a new FeedItem wraps the cached one.
                    if (existingArticle != null && existingArticle != newItem.article) {
                        existingArticle.updateItemFields(newItem.article);
                        FeedItem oldItem = newItem;
                        newItem = new FeedItem(oldItem.category, oldItem.behotTime, existingArticle);
                        mergeItem(newItem, oldItem);
                    } else {
                        // The cache entry is written only when none exists or it is this very
                        // object.
                        cachedArticles.put(key, newItem.article);
                    }
                    cachedFeedItems.put(newItem.key, newItem);
                    newList.add(newItem);
                } else {
                    // The cached item is returned, refreshed from newItem, rather than newItem
                    // itself.
                    mergeItem(existingItem, newItem);
                    existingItem.article.updateItemFields(newItem.article);
                    newList.add(existingItem);
                }
            } else if (newItem.cellType == 3) {
                String key = newItem.feedArticle.getItemKey();
                if (existingItem == null) {
                    FeedArticle existingArticle = cachedFeedArticles.get(key);
                    if (existingArticle != null && existingArticle != newItem.feedArticle) {
                        existingArticle.copyFrom(newItem.feedArticle);
                        FeedItem oldItem = newItem;
                        // Unlike the cellType 0 branch, behotTime comes from the cached article
                        // after copyFrom has updated it.
                        newItem = new FeedItem(oldItem.category, existingArticle.mBehotTime, existingArticle);
                        mergeItem(newItem, oldItem);
                    } else {
                        cachedFeedArticles.put(key, newItem.feedArticle);
                    }
                    cachedFeedItems.put(newItem.key, newItem);
                    newList.add(newItem);
                } else {
                    mergeItem(existingItem, newItem);
                    existingItem.feedArticle.copyFrom(newItem.feedArticle);
                    newList.add(existingItem);
                }
            }
        }

        return newList;
    }

    private static void mergeItem(FeedItem destItem, FeedItem sourceItem) {
        FeedItem.merge(destItem, sourceItem);
    }
}
