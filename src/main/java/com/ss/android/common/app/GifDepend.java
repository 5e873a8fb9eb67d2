package com.ss.android.common.app;

/**
 * What the gif library asks of its host: the ids of its styleable attributes, which it cannot
 * take from an R class of its own. The host registers one with GifDependManager.setAdapter.
 */
public interface GifDepend {
    void setAdapter(GifDepend dep);

    int[] getStyleableInts(String packageName, String styleableName);

    int getStyleableInt(String packageName, String styleableName);
}
