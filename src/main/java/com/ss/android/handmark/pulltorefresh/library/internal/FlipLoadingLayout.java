/*
 * Gives LoadingLayout a flipping arrow that ignores pull distance and moves only on state changes.
 * releaseToRefreshImpl turns it half a turn, pullToRefreshImpl turns it back, refreshingImpl swaps
 * it for the progress bar, and resetImpl restores both. The two half-turn animations are built on
 * first use and then reused, and a footer's arrow starts half a turn round.
 */
package com.ss.android.handmark.pulltorefresh.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Loading layout whose arrow flips over once the pull is far enough to refresh, and which shows
 * the spinner instead of the arrow while refreshing. A footer's arrow points the other way.
 */
@SuppressLint("ViewConstructor")
public class FlipLoadingLayout extends LoadingLayout {

    /**
     * Duration in milliseconds of each half-turn.
     */
    private static final int FLIP_DURATION = 150;

    private Animation rotate;
    private Animation resetRotate;

    public FlipLoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }

    /**
     * A footer's arrow starts turned 180 degrees; the flip animations then turn it from this base
     * angle.
     */
    private float baseRotation() {
        return mode == PullToRefreshBase.Mode.PULL_FROM_END ? 180f : 0f;
    }

    /**
     * Turns from 0 to -180 degrees about the centre, or back from -180 to 0; fillAfter keeps the
     * end angle after the animation, so the arrow stays turned over while the user holds.
     */
    private Animation flip(boolean forward) {
        float from = forward ? 0 : -180;
        float to = forward ? -180 : 0;
        Animation a = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        a.setInterpolator(new LinearInterpolator());
        a.setDuration(FLIP_DURATION);
        a.setFillAfter(true);
        return a;
    }

    @Override
    protected int getDefaultDrawableResId() {
        return ResourcesId.inst().getId("drawable", "jrtt_default_ptr_flip");
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
        if (headerImage != null) {
            // Reapplies the base angle whenever a drawable is set, including the first time,
            // during the superclass constructor.
            headerImage.setRotation(baseRotation());
        }
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // the arrow only flips on the state changes
    }

    @Override
    protected void pullToRefreshImpl() {
        // flips back only from the release state, which left the arrow turned over
        if (headerImage != null && rotate != null && headerImage.getAnimation() == rotate) {
            if (resetRotate == null) {
                resetRotate = flip(false);
            }
            headerImage.startAnimation(resetRotate);
        }
    }

    @Override
    protected void refreshingImpl() {
        if (headerImage != null) {
            // Clearing the animation drops the held flip angle before the arrow is hidden.
            headerImage.clearAnimation();
            headerImage.setVisibility(View.INVISIBLE);
        }
        if (headerProgress != null) {
            headerProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void releaseToRefreshImpl() {
        if (headerImage != null) {
            // Built once and reused; pullToRefreshImpl recognises the turned-over arrow by this
            // same instance.
            if (rotate == null) {
                rotate = flip(true);
            }
            headerImage.startAnimation(rotate);
        }
    }

    @Override
    protected void resetImpl() {
        if (headerImage != null) {
            // Clearing drops any held flip, and the base rotation is set again so a footer's arrow
            // points the right way.
            headerImage.clearAnimation();
            headerImage.setVisibility(View.VISIBLE);
            headerImage.setRotation(baseRotation());
        }
        if (headerProgress != null) {
            headerProgress.setVisibility(View.GONE);
        }
    }
}
