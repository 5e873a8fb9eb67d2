package com.ss.android.sdk.minusscreen.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The search input. Unlike a plain AutoCompleteTextView it filters an empty text too, so its
 * adapter can list the search history before anything is typed. The dropdown can be kept open
 * while a dialog takes the window's focus, and stays shut while search results load.
 */
public class HistoryAutoCompleteTextView extends AutoCompleteTextView {
    private boolean mLoading;
    private boolean mDropDownAlwaysVisible;
    private boolean mLosingWindowFocus;

    public HistoryAutoCompleteTextView(Context context) {
        super(context);
    }

    public HistoryAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistoryAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** While loading, editing the text does not filter, so no dropdown covers the results. */
    public void setIsLoading(boolean loading) {
        mLoading = loading;
    }

    /**
     * When true, the dropdown stays open as the window loses focus (e.g. to a confirm dialog);
     * explicit dismissDropDown calls still close it.
     */
    public void setDropDownAlwaysVisiable(boolean alwaysVisible) {
        mDropDownAlwaysVisible = alwaysVisible;
    }

    @Override
    public boolean enoughToFilter() {
        return !mLoading;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        mLosingWindowFocus = !hasWindowFocus;
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } finally {
            mLosingWindowFocus = false;
        }
    }

    @Override
    public void dismissDropDown() {
        if (mLosingWindowFocus && mDropDownAlwaysVisible) {
            return;
        }
        super.dismissDropDown();
    }
}
