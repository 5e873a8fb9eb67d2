/*
 * Fades the expand dialog in on its first frame: the listener removes itself, hides the root view,
 * starts a 100 ms alpha fade on the root and collapse icon, and shows the root again 50 ms later.
 */
package com.ss.android.sdk.minusscreen.feed.category.expand;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

class ExpandPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final CategoryExpandDialog dialog;

    ExpandPreDrawListener(final CategoryExpandDialog fragment) {
        dialog = fragment;
    }

    public boolean onPreDraw() {
        dialog.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        final AnimatorSet animSet = new AnimatorSet();
        dialog.rootView.setVisibility(View.INVISIBLE);
        animSet.playTogether(new Animator[]{
                ObjectAnimator.ofFloat(dialog.rootView, "alpha", 0.f, 1.0f),
                ObjectAnimator.ofFloat(dialog.collapseIcon, "alpha", 0.f, 1.0f)});
        ViewCompat.postOnAnimationDelayed(dialog.rootView, new Runnable() {
            @Override
            public void run() {
                dialog.rootView.setVisibility(View.VISIBLE);
            }
        }, 50);
        animSet.setDuration(100);
        animSet.start();
        // Returning false cancels this frame's draw, so the unfaded layout is never shown.
        return false;
    }

}
