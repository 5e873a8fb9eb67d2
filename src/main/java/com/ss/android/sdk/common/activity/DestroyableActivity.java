package com.ss.android.sdk.common.activity;

import android.support.v4.app.FragmentActivity;

import com.ss.android.common.app.ActiveActivity;
import com.ss.android.common.app.LifecycleListener;
import com.ss.android.common.app.LifecycleMonitors;

/**
 * An activity that records its own lifecycle state, so callbacks arriving late (network results,
 * delayed messages) can check it before touching the activity.
 */
public class DestroyableActivity extends FragmentActivity implements ActiveActivity {
    private boolean mStatusActive;
    private boolean mStatusDestroyed;
    private final LifecycleMonitors mLifecycleMonitors = new LifecycleMonitors();

    /** The monitor follows this activity's resume, pause, stop and destroy. */
    public void registerLifeCycleMonitor(LifecycleListener monitor) {
        mLifecycleMonitors.register(monitor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusActive = true;
        mLifecycleMonitors.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mStatusActive = false;
        mLifecycleMonitors.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLifecycleMonitors.onStop();
    }

    @Override
    protected void onDestroy() {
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
     * Whether onDestroy has run. Works on every API level, unlike Activity.isDestroyed (17+).
     */
    public boolean isDestroyed2() {
        return mStatusDestroyed;
    }
}
