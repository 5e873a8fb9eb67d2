/*
 * Connects the GIF library's GifDepend hook to ResourcesId, so styleable attribute arrays and
 * indices are looked up by package and name; install registers a new adapter with
 * GifDependManager, and setAdapter does nothing here.
 */
package com.ss.android.sdk.article.base.app;

import com.ss.android.common.app.GifDepend;
import com.ss.android.common.util.ResourcesId;

import pl.droidsonroids.gif.GifDependManager;

public class GifDependAdapter implements GifDepend {
    public static void install() {
        GifDependManager.inst().setAdapter(new GifDependAdapter());
    }

    @Override
    public void setAdapter(GifDepend dep) {

    }

    @Override
    public int[] getStyleableInts(String packageName, String styleableName) {
        return ResourcesId.inst().getStyleableInts(packageName, styleableName);
    }

    @Override
    public int getStyleableInt(String packageName, String styleableName) {
        return ResourcesId.inst().getStyleableInt(packageName, styleableName);
    }
}
