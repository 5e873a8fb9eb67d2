package com.ss.android.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Fragment transactions the screens share.
 */
public class FragmentHelper {

    /** Adds the fragment to the container with the given id and commits at once. */
    public static void addFragment(FragmentActivity activity, Fragment fragment, int containerId) {
        if (activity == null || fragment == null) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment)
                .commit();
    }
}
