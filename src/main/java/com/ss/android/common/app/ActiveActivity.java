package com.ss.android.common.app;

/**
 * A screen (activity or fragment) that can say whether it is in the foreground and still has its
 * views, so late results are shown only while someone can see them.
 */
public interface ActiveActivity {
    /** True between resume and pause. */
    boolean isActive();

    /** False once the screen's views are gone. */
    boolean isViewValid();
}
