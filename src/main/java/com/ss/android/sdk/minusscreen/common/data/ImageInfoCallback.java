/*
 * Receives the ImageInfo once it is ready.
 */
package com.ss.android.sdk.minusscreen.common.data;

import com.ss.android.sdk.article.base.model.ImageInfo;

public interface ImageInfoCallback {
    void onImageInfoReady(ImageInfo imageInfo);
}
