/*
 * A pull-to-refresh header whose progress view follows the drag distance instead of rotating a
 * drawable. The parent LoadingLayout calls onPullImpl while the user drags, refreshingImpl when
 * refresh starts and resetImpl when it ends, and each forwards to the PullLoadingView found in the
 * inflated layout. The background color is set from a color resource at construction and resolved
 * again for day or night in setTheme. The rotate and drawable hooks are empty, so a drawable set
 * from outside has no effect.
 */
package com.ss.android.sdk.minusscreen.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.ss.android.sdk.article.base.app.NightModeManager;

public class SsPullHeaderLayout extends LoadingLayout {
    
    /** the loading view to show progress, loading progress */
    private PullLoadingView loadingView;
    
    /**
     * the pull distance over which the pull progress goes from 0 to 1
     */
    private float pullRange = -1;
    
    public SsPullHeaderLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        // loadingView stays null when headerImage is not a PullLoadingView. Every override below
        // that uses it then does nothing.
        if (headerImage instanceof PullLoadingView) {
            loadingView = (PullLoadingView) headerImage;
        }
        
        ViewUtils.setBackgroundColorRes(this, 
                getResources(), 
                ResourcesId.inst().getId("color", "jrtt_ssxinmian3"));
    }

    @Override
    protected int getLayoutId(PullToRefreshBase.Orientation scrollDirection) {
        return ResourcesId.inst().getId("layout", "jrtt_pull_to_refresh_header_ss");
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        if (loadingView != null) {
            // Example: contentSize 100 and a 50px top margin give pullRange 60; a scale of 0.5
            // gives motionRange 50, and 50 - (100 - 60) = 10, so the ratio is 10/60, about 0.17.
            // At scale 1 the ratio reaches exactly 1.
            int contentSize = getContentSize();
            float motionRange = contentSize * scaleOfLayout;
            if (pullRange == -1) {
                pullRange = getResources()
                        .getDimensionPixelOffset(
                                ResourcesId.inst().getId("dimen", "jrtt_pull_to_refresh_top_margin")) * 1.2f;
                // A zero or negative dimension would make the division below divide by zero or
                // flip the sign, so the range is clamped to 1.
                if (pullRange <= 0) {
                    pullRange = 1;
                }
            }
            // The ratio stays 0 until the drag passes contentSize - pullRange. It has no upper
            // clamp, so a scale above 1 gives a ratio above 1.
            float pullRatio = Math.max(motionRange - (contentSize - pullRange), 0) / pullRange;
            loadingView.setPullProgress(pullRatio);
        }
    }

    @Override
    protected void refreshingImpl() {
        if (loadingView != null) {
            loadingView.startAnimation(null);
        }
    }
    
    @Override
    protected void resetImpl() {
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
    }
    
    @Override
    public void setTheme(boolean isNightTheme) {
        // The parent theme is applied first; the loading view and background are then updated for
        // the same mode.
        super.setTheme(isNightTheme);
        
        if (loadingView != null) {
            loadingView.setTheme(isNightTheme);
        }
        
        // The same color resource as in the constructor, mapped to its night variant when
        // isNightTheme is true.
        ViewUtils.setBackgroundColorRes(this, 
                getResources(), 
                NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_ssxinmian3"), isNightTheme));
    }

    /**
     * not use refresh drawable define in header layout
     */
    @Override
    public void setLoadingDrawable(Drawable mLoadingDrawable) {
        // not use outside header layout, 
    }

    @Override
    protected void pullToRefreshImpl() {
        // no rotate
    }

    @Override
    protected void releaseToRefreshImpl() {
        // no rotate
    }

    /**
     * Still returns an id because the parent asks for one, but setLoadingDrawable and
     * onLoadingDrawableSet ignore any drawable.
     */
    @Override
    protected int getDefaultDrawableResId() {
        // nouse
        return ResourcesId.inst().getId("drawable", "jrtt_default_ptr_rotate");
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {   
        // nouse
    }
}
