package com.ss.android.sdk.minusscreen.user.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Builds a fragment of a given class with its arguments, e.g.
 * {@code Route.to(LoginMobileFragment.class).put("mobile", number).build()}.
 */
public class Route {
    private final Class<? extends Fragment> target;
    private final Bundle args = new Bundle();

    private Route(Class<? extends Fragment> target) {
        this.target = target;
    }

    public static Route to(Class<? extends Fragment> target) {
        return new Route(target);
    }

    public Route put(String key, String value) {
        args.putString(key, value);
        return this;
    }

    /**
     * A new instance of the target class (which needs a public no-argument constructor) holding
     * the arguments put so far.
     */
    public Fragment build() {
        Fragment fragment;
        try {
            fragment = target.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + target.getName(), e);
        }
        fragment.setArguments(new Bundle(args));
        return fragment;
    }
}
