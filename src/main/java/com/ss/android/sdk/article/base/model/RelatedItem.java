package com.ss.android.sdk.article.base.model;

/**
 * An item related to a post, listed in PostItem.relatedItems.
 */
public class RelatedItem {
}
