package com.ss.android.sdk.minusscreen.detail.video.controller;

/**
 * The inline player as the detail page sees it.
 */
public interface DetailPageController {

    boolean isPlayerVisible();

    /** Height of the player container in pixels, which the page reserves for it. */
    int getProgress();
}
