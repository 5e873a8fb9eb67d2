package com.ss.android.sdk.app.ui;

import android.support.v4.app.Fragment;

import com.ss.android.common.app.ActiveActivity;
import com.ss.android.common.app.LifecycleListener;
import com.ss.android.common.app.LifecycleMonitors;

/**
 * A fragment that records its own lifecycle state, so callbacks arriving late (network results,
 * dialogs, delayed messages) can check it before touching the fragment's views.
 */
public class BaseFragment extends Fragment implements ActiveActivity {
    /** True between onResume and onPause. */
    protected boolean mStatusActive;
    /** True once onDestroy has run. */
    protected boolean mStatusDestroyed;
    private final LifecycleMonitors mLifecycleMonitors = new LifecycleMonitors();

    /** The monitor follows this fragment's resume, pause, stop and destroy. */
    public void registerLifeCycleMonitor(LifecycleListener monitor) {
        mLifecycleMonitors.register(monitor);
    }

    @Override
    public void onResume() {
        super.onResume();
        mStatusActive = true;
        mLifecycleMonitors.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mStatusActive = false;
        mLifecycleMonitors.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLifecycleMonitors.onStop();
    }

    @Override
    public void onDestroy() {
        mStatusDestroyed = true;
        mStatusActive = false;
        mLifecycleMonitors.onDestroy();
        super.onDestroy();
    }

    /** True between onResume and onPause. */
    public boolean isActive() {
        return mStatusActive;
    }

    /** False once onDestroy has run. */
    public boolean isViewValid() {
        return !mStatusDestroyed;
    }

    /**
     * True once onDestroy has run, and also while the fragment is not attached to an activity, so
     * no work needing the activity starts then.
     */
    public boolean isDestroyed() {
        return mStatusDestroyed || getActivity() == null;
    }
}
