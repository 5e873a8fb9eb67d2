/*
 * Turns the header image in step with the pull and, while refreshing, spins it at a steady rate
 * until reset. The pull turn is kept in the view's rotation property, while the refresh spin is a
 * separate view animation built once and reused. That is why resetImpl clears both.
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
 * Loading layout whose image turns with the pull (a full turn per content size pulled) and spins
 * while refreshing.
 */
@SuppressLint("ViewConstructor")
public class RotateLoadingLayout extends LoadingLayout {

    /**
     * Milliseconds per full turn of the refresh spin.
     */
    private static final int ROTATION_DURATION = 1200;

    /**
     * Built on first use by getSpin and reused for every later refresh.
     */
    private Animation spin;

    public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }

    private Animation getSpin() {
        if (spin == null) {
            // Pivots at the image's centre (half its own width and height) through one full turn.
            spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // Linear timing keeps the speed constant, so there is no slowdown at each restart of
            // the turn.
            spin.setInterpolator(new LinearInterpolator());
            spin.setDuration(ROTATION_DURATION);
            // Repeats without end; only the clearAnimation in resetImpl stops it.
            spin.setRepeatCount(Animation.INFINITE);
            spin.setRepeatMode(Animation.RESTART);
        }
        return spin;
    }

    @Override
    protected int getDefaultDrawableResId() {
        return ResourcesId.inst().getId("drawable", "jrtt_default_ptr_rotate");
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
        if (headerImage != null) {
            // A newly set drawable starts upright, whatever turn the previous pull left.
            headerImage.setRotation(0);
        }
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        if (headerImage != null) {
            // For example, a scale of 0.25 gives 90 degrees and 1.0 gives a full 360, so the image
            // keeps turning as the pull grows.
            headerImage.setRotation(scaleOfLayout * 360f);
        }
    }

    @Override
    protected void pullToRefreshImpl() {
    }

    @Override
    protected void refreshingImpl() {
        if (headerImage != null) {
            // The spin is a view animation drawn on top of whatever rotation the last pull left.
            headerImage.startAnimation(getSpin());
        }
    }

    @Override
    protected void releaseToRefreshImpl() {
    }

    @Override
    protected void resetImpl() {
        if (headerImage != null) {
            // Stopping the animation alone would leave the pull's rotation in place, so both steps
            // are needed to return the image upright.
            headerImage.clearAnimation();
            headerImage.setRotation(0);
        }
        if (headerProgress != null) {
            // Hides the progress view, so after a reset only the image can show.
            headerProgress.setVisibility(View.GONE);
        }
    }
}
