/*
 * Image view that resizes its own layout params to the scaled size of the bitmap set on it.
 * setImageBitmap stores the bitmap and reads its pixel size into the fields. It then scales that
 * size so the width fills the display width, capping the height at that same width.
 */
package com.ss.android.sdk.minusscreen.detail.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FitWidthImageView extends ImageView {
    private int imageHeight;
    private int imageWidth;
    private Bitmap bitmap;
    private boolean isAttach;
    private boolean pendingSetResource;


    public FitWidthImageView(Context context) {
        super(context);
        markAttached();
    }

    public FitWidthImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        markAttached();
    }

    /**
     * Both constructors call this, so after construction isAttach is true and any size read that
     * was deferred earlier runs now.
     */
    private void markAttached() {
        isAttach = true;
        if (pendingSetResource) {
            readBitmapSize();
            pendingSetResource = false;
        }
    }

    private void fitToWidth() {
        final int windowWidth = getResources().getDisplayMetrics().widthPixels;
        if (windowWidth <= 0) {
            return;
        }

        int imageHeight = this.imageHeight;
        int imageWidth = this.imageWidth;

        // Example with a 1080 px display: a 540x300 image gives ratio 2 and a size of 1080x600. A
        // 500x1000 image would reach height 2160, so the ratio becomes 1.08 and the size 540x1080.
        // A zero side keeps ratio 1.
        double ratio = 1.0;
        if (imageHeight != 0 && imageWidth != 0) {
            ratio = windowWidth * 1.0 / imageWidth;
            if (imageHeight * ratio > windowWidth) {
                ratio = windowWidth * 1.0 / imageHeight;
            }
        }
        imageHeight = (int) (imageHeight * ratio);
        imageWidth = (int) (imageWidth * ratio);
        // Layout params are created here when the view has no params or parent yet before
        // setImageBitmap.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(imageWidth, imageHeight);
        }
        lp.width = imageWidth;
        lp.height = imageHeight;
        setLayoutParams(lp);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
        readBitmapSize();
        fitToWidth();
    }

    private void readBitmapSize() {
        if (!isAttach) {
            pendingSetResource = true;
            return;
        }

        // With no bitmap the previous size stays, and fitToWidth reuses it.
        if (bitmap == null) {
            return;
        }
        imageHeight = bitmap.getHeight();
        imageWidth = bitmap.getWidth();
        invalidate();
    }
}
