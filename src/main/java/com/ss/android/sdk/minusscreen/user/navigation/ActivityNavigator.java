package com.ss.android.sdk.minusscreen.user.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Starts activities from an activity or a fragment, and leads back to the host app's home.
 */
public class ActivityNavigator {

    /**
     * Leaves the activity for the host app's launch activity, brought back to the front with the
     * activities above it closed when clearTop is set. Without a launch activity only finishing
     * remains.
     *
     * @param finish finish the given activity too
     * @param clearTop close the activities above the home activity and reuse its instance
     */
    public static void navigateToHome(Activity activity, boolean finish, boolean clearTop) {
        if (activity == null) {
            return;
        }
        Intent intent = activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            activity.startActivity(intent);
        }
        if (finish || intent == null) {
            activity.finish();
        }
    }

    /**
     * {@code Builder.from(fragment).to(Target.class).param(key, value).requestCode(code).start()}:
     * a request code of 0 or more starts the activity for a result, delivered to the fragment or
     * activity it was started from.
     */
    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private Class<? extends Activity> target;
        private final Intent intent = new Intent();
        private int requestCode = -1;

        private Builder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public static Builder from(Activity activity) {
            return new Builder(activity, null);
        }

        public static Builder from(Fragment fragment) {
            return new Builder(null, fragment);
        }

        public Builder to(Class<? extends Activity> target) {
            this.target = target;
            return this;
        }

        public Builder param(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** Does nothing when there is no target or the fragment is not attached. */
        public void start() {
            Context context = fragment != null ? fragment.getActivity() : activity;
            if (context == null || target == null) {
                return;
            }
            intent.setClass(context, target);
            if (fragment != null) {
                if (requestCode >= 0) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    fragment.startActivity(intent);
                }
            } else if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        }
    }
}
