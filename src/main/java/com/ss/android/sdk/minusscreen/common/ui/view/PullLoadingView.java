/*
 * Draws a ring on top of the image, starting at the top and running clockwise. While not spinning,
 * the arc's sweep follows the pull progress. While spinning, a ring with a fixed gap is rotated
 * endlessly. startAnimation(null) sets the spinning flag and clearAnimation clears it; that flag
 * overrides the progress in onDraw, and each setter invalidates so the next frame shows the
 * change.
 */
package com.ss.android.sdk.minusscreen.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The pull-to-refresh header's indicator: a ring that closes as the list is pulled
 * (setPullProgress, 1 is a full ring) and spins while the list refreshes. startAnimation(null)
 * starts the spin; clearAnimation stops it.
 */
public class PullLoadingView extends ImageView {
    private static final int COLOR_DAY = 0xFFD43D3D;
    private static final int COLOR_NIGHT = 0xFF8C2B2B;
    /** The gap left in the ring while it spins, in degrees. */
    private static final float SPIN_GAP = 60f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private boolean spinning;

    public PullLoadingView(Context context) {
        super(context);
        init();
    }

    public PullLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(COLOR_DAY);
    }

    /** 0 draws nothing, 1 and above a full ring. */
    public void setPullProgress(float progress) {
        // Negative values become 0; values above 1 are kept here and capped only when drawing.
        this.progress = Math.max(0f, progress);
        invalidate();
    }

    public void setTheme(boolean nightMode) {
        paint.setColor(nightMode ? COLOR_NIGHT : COLOR_DAY);
        invalidate();
    }

    /** A null animation starts the endless spin of the refreshing state. */
    @Override
    public void startAnimation(Animation animation) {
        if (animation != null) {
            super.startAnimation(animation);
            return;
        }
        // Set before the rotation starts so every rotated frame draws the gapped ring rather than
        // the progress arc.
        spinning = true;
        RotateAnimation spin = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(800);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        super.startAnimation(spin);
    }

    @Override
    public void clearAnimation() {
        // Cleared before the invalidate below so the redraw falls back to the progress arc.
        spinning = false;
        super.clearAnimation();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Side of the largest square inside the padding; a 100x60 view with no padding gives 60.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // A 60px square gives a 5px stroke; below 24px the 2px floor applies.
        float stroke = Math.max(2f, size / 12f);
        paint.setStrokeWidth(stroke);
        // Centers the square horizontally; with width 100 and size 60, left is 20.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Inset by the full stroke so the stroke, centered on the oval's edge, stays inside the
        // square.
        oval.set(left + stroke, top + stroke, left + size - stroke, top + size - stroke);
        // Progress 0.5 sweeps 180 degrees; spinning always sweeps 300.
        float sweep = spinning ? 360f - SPIN_GAP : 360f * Math.min(1f, progress);
        // At zero progress nothing is drawn.
        if (sweep > 0f) {
            canvas.drawArc(oval, -90f, sweep, false, paint);
        }
    }
}
