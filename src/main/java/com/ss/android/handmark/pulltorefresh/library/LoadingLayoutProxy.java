package com.ss.android.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.ss.android.handmark.pulltorefresh.library.internal.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each restyling call on to all loading layouts of one pull-to-refresh view. A theme change
 * also reaches the view's search header, through the listener given with it.
 */
public class LoadingLayoutProxy implements ILoadingLayout {

    private final List<LoadingLayout> layouts = new ArrayList<>();

    private View themedHeader;
    private PullToRefreshBase.OnDayNightThemeChangeListener themeListener;
    /** The theme last set; null until setTheme is first called. */
    private Boolean nightTheme;

    void addLayout(LoadingLayout layout) {
        if (layout != null && !layouts.contains(layout)) {
            layouts.add(layout);
        }
    }

    /** The header styled on each theme change; it is styled at once when a theme is known. */
    void setThemedHeader(View header, PullToRefreshBase.OnDayNightThemeChangeListener listener) {
        themedHeader = header;
        themeListener = listener;
        if (header != null && listener != null && nightTheme != null) {
            listener.onDayNightThemeChange(header, nightTheme);
        }
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        for (LoadingLayout layout : layouts) {
            layout.setPullLabel(pullLabel);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        for (LoadingLayout layout : layouts) {
            layout.setReleaseLabel(releaseLabel);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        for (LoadingLayout layout : layouts) {
            layout.setRefreshingLabel(refreshingLabel);
        }
    }

    @Override
    public void setTextColor(int color) {
        for (LoadingLayout layout : layouts) {
            layout.setTextColor(color);
        }
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        for (LoadingLayout layout : layouts) {
            layout.setLoadingDrawable(drawable);
        }
    }

    @Override
    public void setProgressDrawable(Drawable drawable) {
        for (LoadingLayout layout : layouts) {
            layout.setProgressDrawable(drawable);
        }
    }

    @Override
    public void setTheme(boolean isNightTheme) {
        nightTheme = isNightTheme;
        for (LoadingLayout layout : layouts) {
            layout.setTheme(isNightTheme);
        }
        if (themedHeader != null && themeListener != null) {
            themeListener.onDayNightThemeChange(themedHeader, isNightTheme);
        }
    }
}
