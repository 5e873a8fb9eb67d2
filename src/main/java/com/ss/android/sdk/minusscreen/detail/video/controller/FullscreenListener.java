package com.ss.android.sdk.minusscreen.detail.video.controller;

/**
 * Told when the player enters or leaves full screen.
 */
public interface FullscreenListener {

    void onFullscreenChanged(boolean fullscreen);
}
