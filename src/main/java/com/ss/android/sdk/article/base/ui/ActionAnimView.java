package com.ss.android.sdk.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * The "+1" that floats up and fades out over a digg or bury button when the user taps it. It stays
 * invisible between plays; its text and color come from the layout and the caller.
 */
public class ActionAnimView extends TextView {
    private static final long DURATION = 600;

    public ActionAnimView(Context context) {
        super(context);
    }

    public ActionAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Plays the float-up where the view is laid out; a play still running starts over. */
    public void play() {
        clearAnimation();
        setVisibility(View.VISIBLE);
        float rise = getHeight() > 0 ? getHeight() : getTextSize() * 2;
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(0, 0, 0, -rise));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(set);
    }

    /**
     * Plays the float-up centered on x and rising from y, both in the parent's coordinates, e.g.
     * the center of the button that was tapped.
     */
    public void playAt(int x, int y) {
        setTranslationX(x - getLeft() - getWidth() / 2f);
        setTranslationY(y - getTop() - getHeight());
        play();
    }
}
