/*
 * Detects repeated attempts to scroll back past the first page. When page 0 reports no positive
 * pixel offset on callbacks less than 800 ms apart, onSwipeTriggered runs, at most once every 2000
 * ms. Subclasses override that hook.
 */
package com.ss.android.sdk.minusscreen.feed.tabs;

import android.support.v4.view.ViewPager;

public class PageScrollWatcher extends ViewPager.SimpleOnPageChangeListener {

    protected long lastTriggerTime = 0;
    protected long lastScrollTime = 0;
    protected boolean pending = false;


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if (position == 0 && positionOffsetPixels <= 0) {
            long now = System.currentTimeMillis();
            if (now - lastScrollTime > 800) {
                pending = false;
            }
            lastScrollTime = now;

            if (pending) {
                if (now - lastTriggerTime > 2000) {
                    lastTriggerTime = now;

                    onSwipeTriggered();

                }
            } else {
                // The first qualifying callback only arms the watcher, and a later one within 800
                // ms fires the hook.
                pending = true;
            }
        } else {
            pending = false;
        }


    }


    protected void onSwipeTriggered() {
    }

}
