/*
 * Takes an ImageInfo to request and the callback that is handed the ready ImageInfo.
 */
package com.ss.android.sdk.minusscreen.common.data;

import com.ss.android.sdk.article.base.model.ImageInfo;

public interface ImageInfoRequester {
    void requestImageInfo(ImageInfo imageInfo, ImageInfoCallback imageInfoCallback);
}
