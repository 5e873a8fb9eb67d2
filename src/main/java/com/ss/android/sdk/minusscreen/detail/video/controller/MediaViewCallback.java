package com.ss.android.sdk.minusscreen.detail.video.controller;

import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

/**
 * What the player view reports to its controller: taps on its buttons, seek bar moves and surface
 * changes. source is the view that reports.
 */
public interface MediaViewCallback {

    void onPlayToggle(VideoPlayerView source, View v);

    void onSeekStart(VideoPlayerView source, SeekBar seekBar);

    void onSeekStop(VideoPlayerView source, SeekBar seekBar);

    void onSeekProgressChanged(VideoPlayerView source, SeekBar seekBar, int progress, boolean fromUser);

    void onFullscreenToggle(VideoPlayerView source, View v);

    void onCloseClick(VideoPlayerView source, View v);

    /** A tap on the video area, which shows or hides the controls. */
    void onPausePlayClick(VideoPlayerView source, View v);

    void onExitFullscreenClick(VideoPlayerView source, View v);

    void onFullscreenBackClick(VideoPlayerView source, View v);

    void onRetryClick(VideoPlayerView source, View v);

    void onSurfaceCreated(VideoPlayerView source, SurfaceHolder holder);

    void onSurfaceChanged(VideoPlayerView source, SurfaceHolder holder, int format, int width, int height);

    void onDetailClick(VideoPlayerView source, View view);

    void onReplayClick(VideoPlayerView source, View view);

    /** A tap on a related video; the view's tag is its VideoController.RelatedVideo. */
    void onRelatedVideoClick(VideoPlayerView source, View view);
}
