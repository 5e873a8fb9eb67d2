/*
 * Orders feed items by a selected long timestamp from largest to smallest. Sort key 1 uses
 * `secondarySortTime`; key 0 and every other value use `sortTime`. The raw `compare` casts both
 * arguments to `FeedItem`, so other types throw `ClassCastException`.
 */
package com.ss.android.sdk.minusscreen.common.sort;

import com.ss.android.sdk.minusscreen.common.model.FeedItem;

import java.util.Comparator;

public class SortComparator implements Comparator {
    // Sort key選擇器
    private int sortKey;

    public SortComparator(int sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * 根據給定的 Key 的值比較兩個項目，由大到小排列
     * 若是前值 > 後值，則返回 -1
     * 若是前值 = 後值，則返回 0
     * 若是前值 < 後值，則返回 1
     */

    public int compareItems(FeedItem item1, FeedItem item2) {
        int value = 0;
        long key1 = item1.sortTime;
        long key2 = item2.sortTime;

        // 定義不同的排序
        switch (sortKey) {
            case 0:
                key1 = item1.sortTime;
                key2 = item2.sortTime;
                break;
            case 1:
                key1 = item1.secondarySortTime;
                key2 = item2.secondarySortTime;
                break;
            default:
                break;
        }

        // Descending order: with keys 5 and 3 the result is -1, so the item with 5 sorts first.
        if (key1 > key2) {
            value = -1;
        } else if (key1 == key2) {
            value = 0;
        } else if (key1 < key2) {
            value = 1;
        }

        return value;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareItems((FeedItem) object1, (FeedItem) object2);
    }

}
