package com.ss.android.sdk.minusscreen.common.ui.view;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * use resource icon as image span
 *
 */
public class ResourceImageSpan extends ImageSpan {

    /**
     * constructor
     * 
     * @param context context to get resource
     * @param iconResId icon resource id
     * @param verticalAlignment type to align with text
     */
    public ResourceImageSpan(Context context, int iconResId, int verticalAlignment) {
        // Passes the application context so the span does not keep the caller's context, such as
        // an Activity, alive.
        super(context.getApplicationContext(), iconResId, verticalAlignment);
    }
}
