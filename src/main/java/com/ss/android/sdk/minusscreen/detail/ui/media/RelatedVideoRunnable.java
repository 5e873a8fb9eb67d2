/*
 * Fills a container with an end-of-play grid of four equal tiles: up to three related videos in
 * the top-left, top-right and bottom-left corners, and a replay entry in the bottom-right. Each
 * tile is half the container's inner width and height after removing padding and the
 * jrtt_related_video_center_margin dimension, so run must execute after the container is laid out.
 * Clicks go through the owning MediaViewLayout's callback: a video tile passes itself, tagged with
 * its RelatedVideo, and the replay tile tears the grid down, shows the player again and requests
 * playback.
 */
package com.ss.android.sdk.minusscreen.detail.ui.media;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.minusscreen.detail.video.controller.VideoController.RelatedVideo;
import com.ss.android.sdk.minusscreen.detail.video.controller.VideoController.RelatedVideoResponse;

class RelatedVideoRunnable implements Runnable {
    final MediaViewLayout mediaViewLayout;
    final RelativeLayout layout;
    final RelatedVideoResponse response;

    RelatedVideoRunnable(MediaViewLayout mediaViewLayout, RelativeLayout layout, RelatedVideoResponse response) {
        this.mediaViewLayout = mediaViewLayout;
        this.layout = layout;
        this.response = response;

    }

    public void run() {
        // Example: width 720, padding 16 on each side, margin 8 gives 680, so tiles are 340 wide.
        int layoutWidth =
                layout.getWidth()
                        - layout.getPaddingLeft()
                        - layout.getPaddingRight()
                        - mediaViewLayout.context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen",
                        "jrtt_related_video_center_margin"));
        int decoratorWidth = layoutWidth / 2;
        int layoutHeight =
                layout.getHeight()
                        - layout.getPaddingTop()
                        - layout.getPaddingBottom()
                        - mediaViewLayout.context.getResources().getDimensionPixelSize(ResourcesId.inst().getId("dimen",
                        "jrtt_related_video_center_margin"));
        int decoratorHeight = layoutHeight / 2;
        // At most three videos are placed; the fourth quadrant is reserved for replay.
        for (int i = 0, count = Math.min(3, response.relatedVideos.size()); i <
                count; i++) {
            RelatedVideo relatedVideo = response.relatedVideos.get(i);
            // A null entry is skipped but still uses its index, so its corner stays empty.
            if (relatedVideo == null) {
                continue;
            }
            // Inflating with the container as parent but not attaching gives
            // RelativeLayout.LayoutParams, which the cast below relies on.
            View decoratorChild =
                    LayoutInflater.from(mediaViewLayout.context).inflate(ResourcesId.inst().getId("layout",
                            "jrtt_related_video_layout"), layout, false);
            TextView textView =
                    decoratorChild.findViewById(ResourcesId.inst().getId("id", "jrtt_rv_text"));
            textView.setText(relatedVideo.title);
            ImageView imageView = decoratorChild.findViewById(ResourcesId.inst().getId("id", "jrtt_rv_image"));
            RelativeLayout.LayoutParams decoratorLayoutParams =
                    (RelativeLayout.LayoutParams) decoratorChild.getLayoutParams();
            decoratorLayoutParams.width = decoratorWidth;
            decoratorLayoutParams.height = decoratorHeight;
            if (i == 0) {
                decoratorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                decoratorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (i == 1) {
                decoratorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                decoratorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (i == 2) {
                decoratorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                decoratorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            // The tag lets the callback identify which RelatedVideo the clicked view represents.
            decoratorChild.setTag(relatedVideo);
            decoratorChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mediaViewLayout.hasCallback()) {
                        mediaViewLayout.callback.onRelatedVideoClick(mediaViewLayout, view);
                    }
                }
            });
            layout.addView(decoratorChild, decoratorLayoutParams);
            // The image is bound after the tile is added to the container.
            mediaViewLayout.cellStyle.bindImage(imageView, relatedVideo.image, false);
        }

        // Replay entry in the bottom-right corner.
        View replayChild =
                LayoutInflater.from(mediaViewLayout.context).inflate(ResourcesId.inst().getId("layout",
                        "jrtt_related_video_replay_layout"), layout, false);
        RelativeLayout.LayoutParams replayLayoutParams =
                (RelativeLayout.LayoutParams) replayChild.getLayoutParams();
        replayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        replayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        replayLayoutParams.width = decoratorWidth;
        replayLayoutParams.height = decoratorHeight;
        replayChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replay clears and hides the grid and brings the player back before asking the
                // callback to start playback; the event is logged only when a callback exists.
                layout.removeAllViews();
                layout.setVisibility(View.GONE);
                mediaViewLayout.rootView.setVisibility(View.VISIBLE);
                if (mediaViewLayout.hasCallback()) {
                    EventLogger.onEvent(view.getContext(), "video", "feed_replay", 0, 0);
                    mediaViewLayout.callback.onPlayToggle(mediaViewLayout, view);
                }
            }
        });
        layout.addView(replayChild, replayLayoutParams);
    }
}
