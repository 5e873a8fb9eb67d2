/*
 * Stand-in for the gif library's GifDependManager, written from its callers: the served package
 * needs a native library that does not load under Robolectric and lacks this class.
 */
package pl.droidsonroids.gif;

import com.ss.android.common.app.GifDepend;

/**
 * Holds the host's GifDepend, through which the gif views resolve their styleable ids.
 */
public class GifDependManager {
    private static final GifDependManager INSTANCE = new GifDependManager();

    private volatile GifDepend adapter;

    public static GifDependManager inst() {
        return INSTANCE;
    }

    /** Replaces the adapter set before. */
    public void setAdapter(GifDepend adapter) {
        this.adapter = adapter;
    }
}
