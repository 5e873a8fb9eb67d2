package com.ss.android.common.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * An image view for full-screen pictures that the user can zoom (pinch or double tap) and pan
 * wherever the picture is larger than the view. At zoom 1 the picture fits the view, or fills its
 * width when setFitToWidth(true); zoom goes up to MAX_ZOOM times that. A single tap goes to the
 * listener set with setMyOnClickListener.
 */
public class ImageViewTouch extends ImageView {

    /** Told when the user double-taps the picture (which toggles the zoom). */
    public interface DoubleTapListener {
        void onDoubleTap();
    }

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;
    private static final int DOUBLE_TAP_DURATION = 300;

    /** Fits the picture into the view at zoom 1. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of baseMatrix. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final RectF bitmapRect = new RectF();
    private final Interpolator interpolator = new DecelerateInterpolator();

    private boolean fitToWidth;
    private View.OnClickListener clickListener;
    private DoubleTapListener doubleTapListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Runnable zoomAnimation;

    public ImageViewTouch(Context context) {
        super(context);
        init(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(ImageViewTouch.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = getScale() > 1.01f ? 1f : Math.min(DOUBLE_TAP_ZOOM, MAX_ZOOM);
                zoomTo(target, e.getX(), e.getY(), DOUBLE_TAP_DURATION);
                if (doubleTapListener != null) {
                    doubleTapListener.onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress() || !isLargerThanView()) {
                    return false;
                }
                suppMatrix.postTranslate(-distanceX, -distanceY);
                center();
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float target = Math.max(0.75f, Math.min(MAX_ZOOM, scale * detector.getScaleFactor()));
                float factor = target / scale;
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                center();
                applyMatrix();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (getScale() < 1f) {
                    zoomTo(1f, DOUBLE_TAP_DURATION);
                }
            }
        });
    }

    /** When true, zoom 1 fills the view's width (tall pictures scroll) instead of fitting it. */
    public void setFitToWidth(boolean fitToWidth) {
        this.fitToWidth = fitToWidth;
        resetMatrix();
    }

    /** The listener of a single tap on the picture. */
    public void setMyOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setDoubleTapListener(DoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    /** Removes the picture and resets the zoom. */
    public void clear() {
        setImageDrawable(null);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets a layout's src before this class's fields exist.
        if (baseMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            resetMatrix();
        }
    }

    /** The zoom relative to the fitted picture; 1 when not zoomed. */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Zooms to scale around the center of the view over durationMs (0 at once). */
    public void zoomTo(float scale, int durationMs) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    /**
     * Whether the zoomed picture can still move by dx (positive to show more of its left side);
     * a pager uses this to leave a horizontal drag to the picture.
     */
    public boolean canScroll(int dx) {
        if (getDrawable() == null) {
            return false;
        }
        RectF rect = getBitmapRect();
        if (dx > 0) {
            return rect.left < -0.5f;
        }
        return rect.right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void zoomTo(final float scale, final float focusX, final float focusY, final int durationMs) {
        if (zoomAnimation != null) {
            removeCallbacks(zoomAnimation);
            zoomAnimation = null;
        }
        final float target = Math.max(1f, Math.min(MAX_ZOOM, scale));
        if (durationMs <= 0 || getDrawable() == null) {
            postScale(target / getScale(), focusX, focusY);
            return;
        }
        final float startScale = getScale();
        final long startTime = SystemClock.uptimeMillis();
        zoomAnimation = new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) durationMs);
                float current = startScale + (target - startScale) * interpolator.getInterpolation(t);
                postScale(current / getScale(), focusX, focusY);
                if (t < 1f) {
                    postOnAnimation(this);
                } else {
                    zoomAnimation = null;
                }
            }
        };
        postOnAnimation(zoomAnimation);
    }

    private void postScale(float factor, float focusX, float focusY) {
        suppMatrix.postScale(factor, factor, focusX, focusY);
        center();
        applyMatrix();
    }

    /** Recomputes the fit for the current picture and view size and drops the user's zoom. */
    private void resetMatrix() {
        if (zoomAnimation != null) {
            removeCallbacks(zoomAnimation);
            zoomAnimation = null;
        }
        suppMatrix.reset();
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (width > 0 && height > 0) {
                float scale = fitToWidth ? viewWidth / (float) width
                        : Math.min(viewWidth / (float) width, viewHeight / (float) height);
                baseMatrix.postScale(scale, scale);
                float dx = (viewWidth - width * scale) / 2f;
                float dy = Math.max(0f, (viewHeight - height * scale) / 2f);
                baseMatrix.postTranslate(dx, dy);
            }
        }
        applyMatrix();
    }

    /** Keeps the picture centered when smaller than the view and the view covered otherwise. */
    private void center() {
        if (getDrawable() == null) {
            return;
        }
        RectF rect = getBitmapRect();
        float dx = 0;
        float dy = 0;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    private boolean isLargerThanView() {
        if (getDrawable() == null) {
            return false;
        }
        RectF rect = getBitmapRect();
        return rect.width() > getWidth() + 0.5f || rect.height() > getHeight() + 0.5f;
    }

    private RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        bitmapRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDisplayMatrix().mapRect(bitmapRect);
        return bitmapRect;
    }

    private Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    private void applyMatrix() {
        setImageMatrix(getDisplayMatrix());
    }
}
