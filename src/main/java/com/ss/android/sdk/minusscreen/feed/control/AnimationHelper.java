/*
 * Collapses views by animating their layout height. A ValueAnimator drives HeightUpdateListener,
 * which writes each animated value into the view's height. AnimatorEndListener pins that height at
 * 0 when the run ends and reports the outcome to an AnimationEndCallback.
 */
package com.ss.android.sdk.minusscreen.feed.control;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class AnimationHelper {

    /**
     * On a normal end the height is forced to 0, whatever the last frame wrote, and the callback
     * gets cancel=false. On a cancel only the callback runs, with cancel=true, and the height
     * stays where it stopped.
     */
    public static class AnimatorEndListener implements Animator.AnimatorListener {

        /**
         * May be null; both handlers check it before calling.
         */
        private AnimationEndCallback callback;
        private final View view;

        public AnimatorEndListener(View v, AnimationEndCallback callback) {
            this.view = v;
            this.callback = callback;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = 0;
            view.setLayoutParams(lp);

            if (callback != null) {
                callback.onFinished(view, animator, false);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            if (callback != null) {
                callback.onFinished(view, animator, true);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

    }

    public interface AnimationEndCallback {
        /**
         * @param v         动画执行的 View　对象
         * @param animation 执行动画对象
         * @param cancel    动画是否被取消执行
         */
        void onFinished(View v, Animator animation, boolean cancel);
    }

    /**
     * The layout params object is read once here and changed on every frame, so the view must
     * already have layout params when this is built. The animator must yield Integer values, as
     * ValueAnimator.ofInt does.
     */
    public static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private final ViewGroup.LayoutParams layoutParams;
        private final View view;

        public HeightUpdateListener(View view) {
            this.view = view;
            layoutParams = view.getLayoutParams();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
            view.setLayoutParams(layoutParams);
        }
    }

}
