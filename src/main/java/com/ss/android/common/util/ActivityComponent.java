package com.ss.android.common.util;

/**
 * A screen part (activity or fragment) that can tell whether it is in the foreground and whether
 * its views may still be touched.
 */
public interface ActivityComponent {
    /** True between resume and pause. */
    boolean isActive();

    /** False once the component is destroyed. */
    boolean isViewValid();
}
