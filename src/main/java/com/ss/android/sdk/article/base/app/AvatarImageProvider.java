package com.ss.android.sdk.article.base.app;

import android.content.Context;

import com.ss.android.sdk.article.base.BaseImageManager;

/**
 * The image cache of feed, avatar and detail images, with the path names the image content
 * provider asks for. A key's file is getTempPath(key) + "/" + getCropPath(key) on external
 * storage, getInternalTempPath(key) + "/" + getCropPath(key) in the app's own cache.
 */
public class AvatarImageProvider extends BaseImageManager {

    public AvatarImageProvider(Context context) {
        super(context);
    }

    /** The cached file of key on external storage. */
    public String getCachePath(String key) {
        return getCacheFilePath(key);
    }

    /** The cached file of key in the app's internal cache. */
    public String getInternalCachePath(String key) {
        return getInternalFilePath(key);
    }

    /** The external directory a download of key is saved into. */
    public String getTempPath(String key) {
        return getCacheDirFor(key);
    }

    /** The internal directory a download of key is saved into when external storage fails. */
    public String getInternalTempPath(String key) {
        return getInternalDirFor(key);
    }

    /** The file name of key inside either directory. */
    public String getCropPath(String key) {
        return getDatFileName(key);
    }
}
