package com.ss.android.common.app;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter that keeps each page's fragment in the fragment manager, detaching pages that
 * leave the pager and attaching them again when they come back. Subclasses may rename the fragment
 * tags through {@link #makeFragmentName(int)}, so a fragment can follow its page when pages are
 * reordered.
 */
public abstract class BaseFragmentPagerAdapter extends PagerAdapter {

    protected final FragmentManager fragmentManager;

    /**
     * The transaction of the running update, opened by the first add or detach and committed in
     * finishUpdate. Subclasses may add their own operations to it while it is open.
     */
    protected FragmentTransaction b = null;

    private Fragment currentPrimaryItem = null;

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Returns the fragment for the page at position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (b == null) {
            b = fragmentManager.beginTransaction();
        }

        String name = makeFragmentName(container.getId(), position);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            b.attach(fragment);
        } else {
            fragment = getItem(position);
            if (fragment == null) {
                return null;
            }
            b.add(container.getId(), fragment, name);
        }
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (b == null) {
            b = fragmentManager.beginTransaction();
        }
        if (object instanceof Fragment) {
            b.detach((Fragment) object);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = object instanceof Fragment ? (Fragment) object : null;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (b != null) {
            b.commitNowAllowingStateLoss();
            b = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof Fragment && ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * A stable id for the page at position; the position itself by default.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * The page's part of its fragment tag; the item id by default.
     */
    protected String makeFragmentName(int position) {
        return String.valueOf(getItemId(position));
    }

    /**
     * The tag of the fragment shown at position in the pager with the given view id, for example
     * "android:switcher:42:3".
     */
    protected String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + makeFragmentName(position);
    }
}
