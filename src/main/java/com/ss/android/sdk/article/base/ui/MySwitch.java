package com.ss.android.sdk.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch used in layouts by its class name (the night mode row of the detail settings
 * dialog). It is the platform Switch; the layout supplies its look.
 */
public class MySwitch extends Switch {

    public MySwitch(Context context) {
        super(context);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
