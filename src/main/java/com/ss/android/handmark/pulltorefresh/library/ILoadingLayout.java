package com.ss.android.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * What a list owner may restyle on the loading layouts of a pull-to-refresh view. The proxy from
 * PullToRefreshBase.getLoadingLayoutProxy passes each call on to every layout of the view.
 */
public interface ILoadingLayout {

    /** The text shown while the user pulls but has not pulled far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** The text shown once letting go would start a refresh. */
    void setReleaseLabel(CharSequence releaseLabel);

    /** The text shown while refreshing. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    void setTextColor(int color);

    /** The image that turns or flips while the user pulls. */
    void setLoadingDrawable(Drawable drawable);

    /** The indeterminate drawable of the spinner shown while refreshing. */
    void setProgressDrawable(Drawable drawable);

    void setTheme(boolean isNightTheme);
}
