package com.ss.android.sdk.minusscreen.common.model.feed;

/**
 * The image list of an essay category, as AppData keeps it per category until its caches are
 * cleared.
 */
public class EssayImageListData {
}
