/*
 * Base activity that hosts the news feed fragment in a container supplied by a subclass. onCreate
 * sets the subclass layout and finishes if the container is missing. Otherwise it waits for the
 * first pre-draw pass, then for the main message queue to go idle. Only then does it add or
 * reattach the category fragment, so building the feed does not delay the first frame. The feed
 * callbacks it implements switch off search, pull-to-refresh and brand display.
 */
package com.ss.android.sdk.minusscreen.feed;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ss.android.common.util.Logger;
import com.ss.android.sdk.article.base.activity.SSActivity;
import com.ss.android.sdk.minusscreen.MultiCategoryFragment;
import com.ss.android.sdk.minusscreen.SsNewsApi;

public abstract class FeedActivity extends SSActivity implements ISsFeedCallback {
    private MultiCategoryFragment categoryFragment;
    private ViewGroup streamLayout;
    private boolean firstFrameDrawn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        streamLayout = getStreamLayoutFrameLayoutView();
        if (streamLayout == null) {
            finish();
            return;
        }
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on its first call so the first-frame work runs once; returning true lets
                // that frame draw.
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                onFirstFrameDraw();
                return true;
            }
        });

    }

    protected void onFirstFrameDraw() {
        if (firstFrameDrawn) {
            return;
        }
        firstFrameDrawn = true;
        MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (firstFrameDrawn) {
                    attachCategoryFragment();
                }
                // Returning false drops the idle handler after one run.
                return false;
            }
        };
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    private void attachCategoryFragment() {
        if (streamLayout == null) {
            return;
        }
        // The tag follows the pager pattern, e.g. container id 42 gives "android:switcher:42:0". A
        // fragment restored by the fragment manager is then found and reattached instead of being
        // added twice.
        String tag = makeFragmentName(streamLayout.getId(), 0);
        categoryFragment = (MultiCategoryFragment) getSupportFragmentManager()
                .findFragmentByTag(tag);
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        if (categoryFragment != null) {
            trx.attach(categoryFragment);
        } else {
            categoryFragment = SsNewsApi.getNewsFragment(this);
            trx.add(streamLayout.getId(), categoryFragment, tag);
        }
        // Allows state loss because the idle callback can run after the activity has saved its
        // state.
        trx.commitAllowingStateLoss();
    }

    protected String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + makeFragmentTag(index);
    }

    protected String makeFragmentTag(int index) {
        return String.valueOf(index);
    }

    @Override
    public boolean isSearchEnable() {
        return false;
    }

    @Override
    public boolean permitsPullToRefresh() {
        return false;
    }

    @Override
    public void onRefreshComplete() {
        Logger.d("MinusScreenSdk", "onRefreshComplete");
    }

    @Override
    public void onViewScroll(View view, int scrollState) {

    }

    @Override
    public boolean permitShowBrand() {
        return false;
    }

    protected abstract int getLayout();

    protected abstract FrameLayout getStreamLayoutFrameLayoutView();
}
