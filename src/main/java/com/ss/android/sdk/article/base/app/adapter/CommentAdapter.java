package com.ss.android.sdk.article.base.app.adapter;

/**
 * The local store that keeps the items of one item type and the user's state on them (counts,
 * digg, bury, repin, like), so an action on an item is written there as well. AppData hands out
 * the article store for articles.
 */
public interface CommentAdapter {
}
