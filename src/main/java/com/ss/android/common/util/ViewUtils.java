package com.ss.android.common.util;

import android.content.Context;
import android.util.TypedValue;

public class ViewUtils {
    public static float dipToPx(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
