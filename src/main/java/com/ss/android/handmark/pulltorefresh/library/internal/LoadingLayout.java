package com.ss.android.handmark.pulltorefresh.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.handmark.pulltorefresh.library.ILoadingLayout;
import com.ss.android.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The header (or footer) a pull-to-refresh view reveals while the user pulls. It inflates the
 * layout that getLayoutId names and looks its parts up by id: "jrtt_pull_to_refresh_image" (the
 * image that turns while pulling), "jrtt_pull_to_refresh_progress", "jrtt_pull_to_refresh_text" and
 * "jrtt_pull_to_refresh_sub_text"; a part the layout lacks is skipped. Below the inflated content
 * sits an extra row, hidden until setExtraEnabled(true), that the list owner fills (sub-channels);
 * it lives in a vertical LinearLayout together with a divider ImageView.
 * <p>
 * The content sticks to the edge that faces the list, so a header shows its bottom first.
 * Subclasses animate the image in the *Impl hooks.
 */
@SuppressLint("ViewConstructor")
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

    protected final PullToRefreshBase.Mode mode;
    protected final PullToRefreshBase.Orientation scrollDirection;

    /** The content wrapper: the inflated layout and then the extra row. */
    private final LinearLayout innerLayout;
    private final LinearLayout extraContainer;
    private final LinearLayout extraLayout;

    /** The image that turns while pulling; null when the layout has none. */
    protected View headerImage;
    protected final ProgressBar headerProgress;
    private final TextView headerText;
    private final TextView subHeaderText;

    private boolean useIntrinsicAnimation;

    private CharSequence pullLabel;
    private CharSequence refreshingLabel;
    private CharSequence releaseLabel;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        this.mode = mode;
        this.scrollDirection = scrollDirection;

        innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        boolean horizontal = scrollDirection == PullToRefreshBase.Orientation.HORIZONTAL;
        FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(
                horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        if (horizontal) {
            innerParams.gravity = mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.LEFT : Gravity.RIGHT;
        } else {
            innerParams.gravity = mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM;
        }
        addView(innerLayout, innerParams);

        int layoutId = getLayoutId(scrollDirection);
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, innerLayout, true);
        }

        extraContainer = new LinearLayout(context);
        extraContainer.setOrientation(LinearLayout.VERTICAL);
        extraLayout = new LinearLayout(context);
        extraLayout.setOrientation(LinearLayout.HORIZONTAL);
        extraLayout.setGravity(Gravity.CENTER_VERTICAL);
        extraContainer.addView(extraLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView divider = new ImageView(context);
        divider.setBackgroundColor(Color.LTGRAY);
        extraContainer.addView(divider, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        extraContainer.setVisibility(View.GONE);
        innerLayout.addView(extraContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        headerImage = findPart("jrtt_pull_to_refresh_image");
        View progress = findPart("jrtt_pull_to_refresh_progress");
        headerProgress = progress instanceof ProgressBar ? (ProgressBar) progress : null;
        View text = findPart("jrtt_pull_to_refresh_text");
        headerText = text instanceof TextView ? (TextView) text : null;
        View subText = findPart("jrtt_pull_to_refresh_sub_text");
        subHeaderText = subText instanceof TextView ? (TextView) subText : null;

        pullLabel = getStringOrEmpty(context, "jrtt_label_pull_to_refresh_pull");
        releaseLabel = getStringOrEmpty(context, "jrtt_label_pull_to_refresh_release");
        refreshingLabel = getStringOrEmpty(context, "jrtt_loading_article_label");

        int drawableId = getDefaultDrawableResId();
        if (drawableId != 0 && headerImage instanceof ImageView) {
            setLoadingDrawable(context.getResources().getDrawable(drawableId));
        }
        reset();
    }

    private View findPart(String idName) {
        int id = ResourcesId.inst().getId("id", idName);
        return id != 0 ? innerLayout.findViewById(id) : null;
    }

    private static CharSequence getStringOrEmpty(Context context, String name) {
        int id = ResourcesId.inst().getId("string", name);
        return id != 0 ? context.getString(id) : "";
    }

    /**
     * The layout to inflate as content, or 0 for none. The default is
     * "jrtt_pull_to_refresh_header_vertical" (or "_horizontal" for a sideways view).
     */
    protected int getLayoutId(PullToRefreshBase.Orientation scrollDirection) {
        String name = scrollDirection == PullToRefreshBase.Orientation.HORIZONTAL
                ? "jrtt_pull_to_refresh_header_horizontal" : "jrtt_pull_to_refresh_header_vertical";
        return ResourcesId.inst().getId("layout", name);
    }

    /** The height of the content, extra row included: how far a pull must go to refresh. */
    public final int getContentSize() {
        return scrollDirection == PullToRefreshBase.Orientation.HORIZONTAL
                ? innerLayout.getWidth() : innerLayout.getHeight();
    }

    /** The row for the list owner's own views; shown only while the extra row is enabled. */
    public LinearLayout getExtraLayout() {
        return extraLayout;
    }

    public void setExtraEnabled(boolean enabled) {
        extraContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Sets the height (or width) of the whole layout, leaving room above the content. */
    public final void setSize(int size) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        if (scrollDirection == PullToRefreshBase.Orientation.HORIZONTAL) {
            lp.width = size;
        } else {
            lp.height = size;
        }
        requestLayout();
    }

    /** Called with how far the user pulled, as a share of the content size. */
    public final void onPull(float scaleOfLayout) {
        if (!useIntrinsicAnimation) {
            onPullImpl(scaleOfLayout);
        }
    }

    public final void pullToRefresh() {
        if (headerText != null) {
            headerText.setText(pullLabel);
        }
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        if (headerText != null) {
            headerText.setText(releaseLabel);
        }
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        if (headerText != null) {
            headerText.setText(refreshingLabel);
        }
        if (useIntrinsicAnimation) {
            Drawable d = headerImage instanceof ImageView ? ((ImageView) headerImage).getDrawable() : null;
            if (d instanceof AnimationDrawable) {
                ((AnimationDrawable) d).start();
            }
        } else {
            refreshingImpl();
        }
        if (subHeaderText != null) {
            subHeaderText.setVisibility(View.GONE);
        }
    }

    public final void reset() {
        if (headerText != null) {
            headerText.setText(pullLabel);
        }
        if (headerImage != null) {
            headerImage.setVisibility(View.VISIBLE);
        }
        if (useIntrinsicAnimation) {
            Drawable d = headerImage instanceof ImageView ? ((ImageView) headerImage).getDrawable() : null;
            if (d instanceof AnimationDrawable) {
                ((AnimationDrawable) d).stop();
            }
        } else {
            resetImpl();
        }
        if (subHeaderText != null) {
            subHeaderText.setVisibility(TextUtils.isEmpty(subHeaderText.getText())
                    ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setTextColor(int color) {
        if (headerText != null) {
            headerText.setTextColor(color);
        }
        if (subHeaderText != null) {
            subHeaderText.setTextColor(color);
        }
    }

    /**
     * An AnimationDrawable plays by itself while refreshing; any other drawable is handed to
     * onLoadingDrawableSet so the subclass can turn it.
     */
    @Override
    public void setLoadingDrawable(Drawable drawable) {
        if (headerImage instanceof ImageView) {
            ((ImageView) headerImage).setImageDrawable(drawable);
        }
        useIntrinsicAnimation = drawable instanceof AnimationDrawable;
        onLoadingDrawableSet(drawable);
    }

    @Override
    public void setProgressDrawable(Drawable drawable) {
        if (headerProgress != null && drawable != null) {
            headerProgress.setIndeterminateDrawable(drawable);
        }
    }

    /**
     * The default layouts take their night colours through setTextColor and the drawable setters;
     * subclasses with their own parts restyle them here.
     */
    @Override
    public void setTheme(boolean isNightTheme) {
    }

    /** The drawable shown in the image part when the layout is built, or 0 for none. */
    protected abstract int getDefaultDrawableResId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();
}
