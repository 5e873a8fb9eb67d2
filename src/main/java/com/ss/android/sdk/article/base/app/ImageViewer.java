package com.ss.android.sdk.article.base.app;

import com.ss.android.sdk.article.base.model.ImageInfo;

import java.util.List;

/**
 * Shows a list of images full screen, for the JS bridge's gallery and view_image_list calls.
 */
public interface ImageViewer {
    /** Shows the images, starting at index. */
    void showImages(List<ImageInfo> images, int index);
}
