package com.ss.android.sdk.minusscreen.detail;

import android.app.Application;

import com.ss.android.common.util.IResourceCallBack;
import com.ss.android.sdk.minusscreen.common.ISsNewsSdkInitCallback;
import com.ss.android.sdk.minusscreen.common.model.CategoryItem;

import java.util.Map;

/**
 * this interface gives callback when sdk is initialized.
 */
public interface ISsNewsSdkCallback extends ISsNewsSdkInitCallback {

    /**
     * need multi category
     */
    public boolean needMultiCategory();
    
    public Application getApplication();
    public Map<String,CategoryItem> getCategoryMap();
    
    /**
     * DetailSdk's constructor calls this and getApplication; DetailSdk.reinit builds the instance
     * with no callback.
     */
    public IResourceCallBack getResourceCallBack();
}
