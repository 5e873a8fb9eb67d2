package com.ss.android.sdk.minusscreen.feed;

import com.ss.android.common.util.IResourceCallBack;
import com.ss.android.sdk.article.base.app.INightChange;
import com.ss.android.sdk.minusscreen.common.ISsNewsSdkInitCallback;

/**
 * FeedSdk对外暴露的接口
 */
public interface FeedSdkCallback extends INightChange, ISsNewsSdkInitCallback,
        DetailOpenCallback {
    /**
     * 返回资源回调实例.
     */

    public IResourceCallBack getResourceCallback();

}
