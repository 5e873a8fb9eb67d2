package com.ss.android.common.app;

/**
 * Follows the lifecycle of the screen it is registered with. onStop and onDestroy do nothing
 * unless an implementer needs them.
 */
public interface LifecycleListener {
    void onResume();

    void onPause();

    default void onStop() {
    }

    default void onDestroy() {
    }
}
