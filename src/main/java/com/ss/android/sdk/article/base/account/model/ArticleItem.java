package com.ss.android.sdk.article.base.account.model;

/**
 * The ids that name one item on the server: group id, item id and aggregation type.
 */
public class ArticleItem {
    public long mGroupId;
    public long mItemId;
    public int mAggrType;

    public ArticleItem(long groupId) {
        mGroupId = groupId;
    }

    public ArticleItem(long groupId, long itemId, int aggrType) {
        mGroupId = groupId;
        mItemId = itemId;
        mAggrType = aggrType;
    }

    /**
     * Whether this item is kept out of duplicate removal. A plain item never is.
     */
    public boolean skipDedup() {
        return false;
    }

    /**
     * The item id when it is positive, otherwise the group id. Example: itemId 0, groupId 42 gives
     * "42".
     */
    public String getItemKey() {
        return String.valueOf((mItemId > 0) ? mItemId : mGroupId);
    }
}
