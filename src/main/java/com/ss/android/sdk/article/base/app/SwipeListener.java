package com.ss.android.sdk.article.base.app;

/**
 * An activity closed by a swipe gesture; a web page can turn the gesture off through the JS
 * bridge's disable_swipe call, when it needs horizontal swipes itself.
 */
public interface SwipeListener {
    void disableSwipe();
}
