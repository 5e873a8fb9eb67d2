package com.ss.android.sdk.minusscreen.detail.video.controller;

import android.view.View;
import android.view.ViewGroup;

/**
 * The player's view side as the controller drives it: surface, controls, progress, loading and
 * retry states, full screen and the end-of-video recommendations.
 */
public interface VideoPlayerView {

    void applyTheme(boolean isNightMode);

    void setCallback(MediaViewCallback callback);

    /** Size of the video itself, in pixels; used to fit the surface. */
    void setVideoDimensions(int width, int height);

    /** Puts the player into layout and shows it. */
    void attachTo(ViewGroup layout);

    void setTitle(String title);

    void setTitleVisible(boolean show);

    void enterFullScreen(ViewGroup rootLayout);

    void exitFullScreen(ViewGroup rootLayout);

    void showControls(boolean isStop);

    void scheduleAutoHide();

    void cancelAutoHide();

    void setPlayIcon(int resId);

    void showLoading();

    void hideLoading();

    void showRetry();

    /** Whether the seek bar position pos lies beyond what is buffered. */
    boolean isBufferedTo(int pos);

    /** Clears progress and hides the player. */
    void reset();

    /** Size of the player container; -1 as width means the screen width. */
    void setContainerSize(int width, int height);

    int getContainerHeight();

    /** Fits the surface to the container and the video size. */
    void updateLayoutSize();

    void setVideoSurfaceVisibility(int visibility);

    /** Shows the played and total time, in milliseconds. */
    void updateProgress(long pos, long duration);

    void setProgress(int progress);

    void setSecondaryProgress(int progress);

    /** Shows related videos or the cover once playback ended. */
    void showRecommendation(VideoController.RelatedVideoResponse relatedVideoResponse, Object data,
                            View coverContainer);
}
