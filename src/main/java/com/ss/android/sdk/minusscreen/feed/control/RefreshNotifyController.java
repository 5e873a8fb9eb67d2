/*
 * Manages a placeholder list row that reserves space while a refresh notice is shown. showView or
 * showScaled pops the notice in with a bounce scale. In a runnable posted to the placeholder, it
 * then opens the placeholder to its fixed height. hideView slides the notice up and shrinks the
 * placeholder back to 0 through a shared ValueAnimator built with AnimationHelper. onPullScroll
 * collapses the placeholder at once when a pull starts, and cancelAnimation detaches and drops the
 * animator. getNotifyView must be called first, because every show and hide path skips a null
 * placeholder.
 */
package com.ss.android.sdk.minusscreen.feed.control;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.handmark.pulltorefresh.library.PullToRefreshBase;

public class RefreshNotifyController {

    private Context context;

    /**
     * Full height of the placeholder in pixels, read from a dimen resource that ResourcesId finds
     * by name.
     */
    private int notifyHeight;

    /**
     * Created on the first animated hide and reused afterwards. cancelAnimation clears it, so the
     * next animated hide builds a new one.
     */
    private ValueAnimator heightAnimator;

    private View notifyView;

    public RefreshNotifyController(Context context) {
        this.context = context;

        notifyHeight = this.context.getResources().getDimensionPixelOffset(
                ResourcesId.inst().getId("dimen", "jrtt_notify_view_height"));
    }

    /**
     * Lazily creates the placeholder as a hidden, full-width AbsListView row of height 0, so it
     * takes no space until it is shown.
     */
    public View getNotifyView() {
        if (notifyView == null) {
            notifyView = new View(context);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
            notifyView.setLayoutParams(lp);
            notifyView.setVisibility(View.GONE);
        }
        return notifyView;
    }

    public void hideView(final View view) {
        // The animated path needs both views visible and the placeholder attached to a parent;
        // otherwise the placeholder is collapsed and the notice hidden at once.
        final boolean animate = view != null && (view.getVisibility() == View.VISIBLE) && notifyView != null
                && (notifyView.getVisibility() == View.VISIBLE) && notifyView.getParent() != null;

        animateHeight(animate);
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (!animate) {
                ViewUtils.setViewVisibility(view, View.GONE);
            } else {
                // Moves the notice up by its own height, from 0 to -1 of self, over 200 ms. The
                // notice is set GONE only when this animation ends.
                TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
                translateAnim.setDuration(200);
                translateAnim.setInterpolator(new LinearInterpolator());
                translateAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ViewUtils.setViewVisibility(view, View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Clearing first stops a running scale or slide, so the new animation starts from
                // the view's resting state.
                view.clearAnimation();
                view.startAnimation(translateAnim);
            }
        }
    }

    private void animateHeight(boolean animateHeight) {
        if (notifyView != null && notifyView.getVisibility() == View.VISIBLE) {
            // Without animation, the height is set to 0 and the placeholder is hidden directly.
            if (!animateHeight) {
                ViewUtils.updateLayout(notifyView, ViewUtils.KEEP, 0);
                ViewUtils.setViewVisibility(notifyView, View.GONE);
            } else {
                // The animator runs from notifyHeight down to 0 over 200 ms. Its end listener pins
                // the height at 0 and hides the placeholder, but a cancelled run does not hide it.
                if (heightAnimator == null) {
                    heightAnimator = ValueAnimator.ofInt(notifyHeight, 0).setDuration(200);
                    heightAnimator.addListener(new AnimationHelper.AnimatorEndListener(notifyView,
                            new AnimationHelper.AnimationEndCallback() {
                                @Override
                                public void onFinished(View v, Animator animator, boolean cancelled) {
                                    if (!cancelled) {
                                        ViewUtils.setViewVisibility(notifyView, View.GONE);
                                    }
                                }
                            }));
                    heightAnimator.addUpdateListener(new AnimationHelper.HeightUpdateListener(notifyView));
                    heightAnimator.setInterpolator(new LinearInterpolator());
                } else {
                    // A reused animator is cancelled before it restarts, so each run begins again
                    // from notifyHeight.
                    heightAnimator.cancel();
                }
                heightAnimator.start();
            }
        }
    }

    private void showNotifyDelayed() {
        if (notifyView == null) {
            return;
        }
        // Posting defers the resize to the placeholder's message queue. Any height animation in
        // flight is cancelled first, so it cannot shrink the placeholder again after it has been
        // opened.
        notifyView.post(new Runnable() {
            @Override
            public void run() {
                if (heightAnimator != null) {
                    heightAnimator.cancel();
                }
                ViewUtils.updateLayout(notifyView, ViewUtils.KEEP, notifyHeight);
                ViewUtils.setViewVisibility(notifyView, View.VISIBLE);
            }
        });
    }

    public void showView(final View view) {
        showScaled(view, true);
    }

    public void showScaled(final View view, boolean showNotify) {
        if (view == null) {
            return;
        }
        ViewUtils.setViewVisibility(view, View.VISIBLE);
        // Scales from 80% to full size around the view's center over 300 ms, with a bounce.
        ScaleAnimation sa = new ScaleAnimation(0.8F, 1.0F, 0.8F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        sa.setDuration(300);
        sa.setInterpolator(new BounceInterpolator());
        view.clearAnimation();
        view.startAnimation(sa);

        if (showNotify) {
            showNotifyDelayed();
        }
    }

    /**
     * Zero when the placeholder is missing or not VISIBLE; otherwise its laid-out height, which
     * stays 0 until a layout pass has run.
     */
    private int getVisibleHeight() {
        return notifyView == null || (notifyView.getVisibility() != View.VISIBLE) ? 0 : notifyView.getHeight();
    }

    /**
     * Acts only on the first scroll step away from t = 0. Example: with a visible 48 px
     * placeholder, the pull view is offset by -48 unless a manual refresh is running. In both
     * cases the placeholder is then collapsed without animation.
     */
    public void onPullScroll(PullToRefreshBase<?> refresh, int l, int t, int oldL, int oldT) {
        if (refresh != null && oldT == 0 && t != 0) {
            final int height = getVisibleHeight();
            if (height > 0) {
                if (refresh.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                    refresh.pullOffset(-height);
                }
                animateHeight(false);
            }

        }
    }

    public void cancelAnimation() {
        if (heightAnimator == null) {
            return;
        }
        // Listeners are removed before the cancel, so cancelling triggers none of them and the
        // placeholder's visibility is left as it was.
        heightAnimator.removeAllUpdateListeners();
        heightAnimator.removeAllListeners();
        heightAnimator.cancel();
        heightAnimator = null;
    }
}
