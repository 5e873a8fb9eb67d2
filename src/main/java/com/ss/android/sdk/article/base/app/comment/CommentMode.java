package com.ss.android.sdk.article.base.app.comment;

/**
 * How a comment list is laid out: one plain list, hot plus recent sections, or friend, hot and
 * recent sections.
 */
public enum CommentMode {
    NORMAL,
    DUAL_SECTION,
    TRIPLE_SECTION
}
