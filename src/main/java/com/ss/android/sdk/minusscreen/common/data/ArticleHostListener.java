/*
 * Declares the host side for PageStateCallback pages: registering one, checking whether it is
 * primary, hearing its loading changes, supplying a preload helper and showing a dislike tip at x,
 * y.
 */
package com.ss.android.sdk.minusscreen.common.data;

import com.ss.android.sdk.minusscreen.common.control.WebArticlePreloadHelper;

public interface ArticleHostListener {
    void addIRecentFragment(PageStateCallback pageStateCallback);

    WebArticlePreloadHelper getPreloadHelper();

    boolean isPrimaryPage(PageStateCallback pageStateCallback);

    void onLoadingStatusChanged(PageStateCallback pageStateCallback);

    void tryShowItemDislikeTip(int x, int y);
}
