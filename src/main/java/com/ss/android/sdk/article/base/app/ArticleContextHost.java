package com.ss.android.sdk.article.base.app;

/**
 * An activity that shows the article screens' short notices (digg, comment posted, link copied)
 * as its own icon toast. Controllers and dialogs fall back to a plain toast when their activity
 * is not one.
 */
public interface ArticleContextHost {
    /**
     * Shows the string textId with the drawable iconId; an iconId of 0 shows the text alone.
     */
    void showToast(int iconId, int textId);
}
