/*
 * Loads avatar bitmaps into ImageViews and caches the decoded results by key. displayAvatar tags
 * the view with the key, then either shows a cached bitmap at once or shows a placeholder and
 * queues the key on the AsyncImageLoader. On a worker thread, decodeAvatar reads the local file,
 * downloading it first when allowLoad is set, then decodes it and applies the Transformer.
 * onAvatarLoaded caches the bitmap and applies it only to views whose tag still equals the key.
 * The view tag links each request to its result, and onResume, onPause and onStop drive the loader
 * and gate delivery of results.
 */
package com.ss.android.sdk.article.base.app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ss.android.common.loader.AsyncImageLoader;
import com.ss.android.common.loader.BitmapLruCache;
import com.ss.android.common.util.BitmapDecoder;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.BaseImageManager;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.article.base.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 头像加载器，按key缓存解码后的图片
 */
public class AvatarLoader {

    private final static String TAG = "AvatarLoader";
    private final int placeholderRes;
    /**
     * Fallback placeholder, used only when placeholderRes is not positive.
     */
    private Drawable placeholderDrawable;
    /**
     * Background captured at the last displayAvatar call and restored by applyPlaceholder when no
     * placeholder is configured; being one field, it holds the background of whichever view was
     * displayed most recently.
     */
    private Drawable viewBackground;
    private final int imageSize;
    private final boolean useBackground;
    private final DownloadSettings tracker;
    private final BaseImageManager pathProvider;
    private final Transformer transformer;
    /**
     * Read by decodeAvatar on loader threads, so volatile makes a change from setAllowLoad visible
     * there; when false, only files already on disk are decoded.
     */
    volatile boolean allowLoad; // whether missing images may be downloaded
    /**
     * Holds transformed bitmaps keyed by avatar key, at most 32 entries regardless of the loader
     * capacity, and is trimmed to 8 on pause.
     */
    protected BitmapLruCache<String, Bitmap> bitmapCache;
    protected AsyncImageLoader.AsyncImageLoaderCallback<String, ImageInfo, Void, ImageView, Bitmap> loaderCallback;
    protected AsyncImageLoader<String, ImageInfo, Void, ImageView, Bitmap> loader;
    AvatarListener listener;
    /**
     * Cleared by onStop; while false, onAvatarLoaded drops results without notifying, caching or
     * displaying them.
     */
    boolean active;
    boolean visible;

    /**
     * 创建一个头像加载器，使用默认圆边变压器
     *
     * @param useBackground 是否使用背景来包裹图片，而不使用src
     * @param roundRadius 圆角半径，不大于0时不做变换
     * @param circle 为true时裁成圆形
     */
    public AvatarLoader(int avatarPlaceHolder, DownloadSettings tracker, BaseImageManager pathProvider, int avatarSize,
            boolean useBackground, int roundRadius, boolean circle) {
        // A RoundTransformer with a radius of 0 or less returns bitmaps unchanged, so roundRadius
        // 0 disables shaping even when circle is true.
        this(avatarPlaceHolder, tracker, pathProvider, avatarSize, useBackground, new RoundTransformer(roundRadius, circle));
    }

    /**
     * 创建一个头像加载器，变压器可设置，以适应更多图片变化
     */
    public AvatarLoader(int avatarPlaceHolder, DownloadSettings tracker, BaseImageManager pathProvider, int avatarSize,
            boolean useBackground, Transformer transformer) {
        this(avatarPlaceHolder, tracker, pathProvider, avatarSize, useBackground, transformer, 16, 2);
    }

    /**
     * 创建一个头像加载器，变压器可设置，以适应更多图片变化
     */
    public AvatarLoader(int avatarPlaceHolder, DownloadSettings tracker, BaseImageManager pathProvider, int avatarSize,
            boolean useBackground, Transformer transformer, int capacity, int threadCount) {
        this.placeholderRes = avatarPlaceHolder;
        this.imageSize = avatarSize;
        this.tracker = tracker;
        this.pathProvider = pathProvider;
        this.useBackground = useBackground;
        this.transformer = transformer;
        bitmapCache = new BitmapLruCache<String, Bitmap>(32);
        loaderCallback = new AsyncImageLoader.AsyncImageLoaderCallback<String, ImageInfo, Void, ImageView, Bitmap>() {

            @Override
            public Bitmap doInBackground(String key, ImageInfo info, Void data) {
                // Runs on a loader worker thread; a null return means no file, a download failure
                // or a decode failure.
                return decodeAvatar(key, info);
            }

            @Override
            public void onLoaded(String key, ImageInfo info, Void data, Collection<ImageView> targets, Bitmap result) {
                // The loader passes every view that is waiting on this key, so one decode can
                // serve several views.
                onAvatarLoaded(key, info, targets, result);
            }

        };
        // capacity and threadCount go straight to the loader; the shorter constructors use 16
        // and 2.
        loader = new AsyncImageLoader<String, ImageInfo, Void, ImageView, Bitmap>(capacity, threadCount, loaderCallback);
        allowLoad = true;
        active = true;
        visible = true;
    }

    public void setAllowLoad(boolean allow) {
        allowLoad = allow;
    }

    /**
     * 设置默认占位图
     */
    void applyPlaceholder(ImageView view) {
        // Priority: resource id first, then placeholderDrawable, then restoring the saved
        // background; useBackground decides whether the placeholder goes to the background or to
        // the image source.
        if (placeholderRes > 0) {
            if (useBackground) {
                view.setBackgroundResource(placeholderRes);
            } else {
                view.setImageResource(placeholderRes);
            }
        } else if (placeholderDrawable != null) {
            if (useBackground) {
                ViewUtils.setBackgroundDrawable(view, placeholderDrawable);
            } else {
                view.setImageDrawable(placeholderDrawable);
            }
        } else {
            if (viewBackground != null) {
                view.setBackgroundDrawable(viewBackground);
            }
        }
    }

    /**
     * 清除目标view所带tag的头像加载
     */
    public void clearAvatar(ImageView view) {
        if (view == null) {
            return;
        }
        // A non-empty String tag means a request may still be pending for this view; the tag is
        // cleared once an image is shown, so such views have nothing to cancel.
        if (hasValidTag(view)) {
            String key = (String) view.getTag();
            loader.cancel(key, view);
        }
        // Clearing the tag makes any late result for the old key fail the tag match in
        // onAvatarLoaded.
        view.setTag(null);
        if (useBackground) {
            ViewUtils.setBackgroundDrawable(view, null);
        } else {
            view.setImageDrawable(null);
        }
    }

    /**
     * 请求加载一个头像到目标view里
     */
    public void loadAvatar(ImageView view, String avatarKey) {
        loadAvatar(view, avatarKey, false);
    }

    /**
     * 请求加载一个头像到目标view里
     */
    public void loadAvatar(ImageView view, String avatarKey, boolean ignoreCache) {
        ImageInfo imageInfo = new ImageInfo(avatarKey, null);
        displayAvatar(view, imageInfo, ignoreCache);
    }

    /**
     * 请求加载一个头像到目标view里
     */
    public void loadAvatar(ImageView view, ImageInfo imageInfo) {
        displayAvatar(view, imageInfo, false);
    }

    /**
     * 显示一个头像到目标view里：缓存命中时直接显示，否则先显示占位图再异步加载
     */
    private void displayAvatar(ImageView view, ImageInfo imageInfo, boolean ignoreCache) {
        if (view == null) {
            return;
        }
        // A null ImageInfo or a null key leaves only the placeholder and starts no load.
        String key = (imageInfo != null) ? imageInfo.mKey : null;
        viewBackground = view.getBackground();
        // The tag is set before the cache lookup so that an asynchronous result can later be
        // matched to this view.
        view.setTag(key);
        if (key == null) {
            applyPlaceholder(view);
            return;
        }
        Bitmap bitmap = bitmapCache.get(key);
        // With ignoreCache true, a cached bitmap is bypassed and the key is reloaded; the new
        // result replaces the cache entry when it arrives.
        if (bitmap != null && !ignoreCache) {
            if (useBackground) {
                ViewUtils.setBackgroundDrawable(view, new BitmapDrawable(view.getResources(), bitmap));
            } else {
                view.setImageBitmap(bitmap);
                // Removes any placeholder background left under the image.
                view.setBackgroundDrawable(null);
            }
            // The listener receives a one-element list so that a cache hit uses the same signature
            // as an asynchronous load.
            ArrayList<ImageView> target = new ArrayList<ImageView>();
            target.add(view);
            if (listener != null) {
                listener.onLoaded(key, imageInfo, target, bitmap);
            }
            // Nothing is pending for this view now, so a later result for the same key will not
            // repaint it.
            view.setTag(null);
        } else {
            applyPlaceholder(view);
            // The placeholder is applied first so the view does not keep showing a previous avatar
            // while the load runs.
            loader.load(key, imageInfo, null, view);
        }
    }

    /**
     * 读取本地头像文件，不存在时按需下载，再解码并变换
     */
    Bitmap decodeAvatar(String key, ImageInfo info) {
        try {
            Bitmap bitmap = null;
            boolean downloaded = false;
            String path = pathProvider.getCacheFilePath(key);
            String internalPath = pathProvider.getInternalFilePath(key);
            File file = new File(path);
            File internalFile = new File(internalPath);
            // Either the cache file or the internal file counts as already present.
            downloaded = file.isFile() || internalFile.isFile();
            // When allowLoad is false, a missing file simply yields null.
            if (!downloaded && allowLoad) {
                String tempPath = pathProvider.getCacheDirFor(key);
                String finalPath = pathProvider.getDatFileName(key);
                String internalDir = pathProvider.getInternalDirFor(key);
                downloaded = AppUtil.downloadImages(null, 512 * 1000, info.mUri, info.mUrlList, tempPath, internalDir, finalPath, null, tracker);
            }
            if (!downloaded) {
                return null;
            }
            // After a download the cache path is checked again; if no file is there, the internal
            // path is decoded instead.
            file = new File(path);
            if (!file.isFile()) {
                path = internalPath;
            }
            // Decoded against imageSize for both width and height.
            bitmap = BitmapDecoder.decode(path, imageSize, imageSize);
            if (bitmap == null) {
                return null;
            }
            if (transformer == null) {
                return bitmap;
            } else {
                bitmap = transformer.transform(bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            // Any failure, including Throwables that are not Exceptions, ends in a null bitmap;
            // only Exceptions are logged.
            Logger.debug(TAG, "loadAvatar exception " + e);
        } catch (Throwable e) {
        }
        return null;
    }

    void onAvatarLoaded(String key, ImageInfo info, Collection<ImageView> targets, Bitmap bitmap) {
        if (!active) {
            return;
        }
        // The listener is called before the null checks, so it also hears about failed loads with
        // a null bitmap.
        if (listener != null) {
            listener.onLoaded(key, info, targets, bitmap);
        }
        if (key == null || targets == null || bitmap == null) {
            return;
        }
        if (bitmap != null) {
            // Cached before display, so the next displayAvatar for this key hits the cache.
            bitmapCache.put(key, bitmap);
        }
        for (ImageView view : targets) {
            // Views that were rebound to another key or cleared in the meantime are skipped.
            if (key.equals(view.getTag())) {
                if (useBackground) {
                    view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
                } else {
                    view.setImageBitmap(bitmap);
                    if (bitmap != null) {
                        view.setBackgroundDrawable(null);
                    }
                }
                view.setTag(null);
            }
        }

    }

    /**
     * Returns true only for a non-empty String tag; null views and tags of any other type give
     * false.
     */
    public static boolean hasValidTag(ImageView view) {
        if (view == null) {
            return false;
        }
        Object obj = view.getTag();
        if (!(obj instanceof String)) {
            return false;
        }
        if (StringUtils.isEmpty((String) obj)) {
            return false;
        }
        return true;
    }

    public void onResume() {
        active = true;
        visible = true;
        loader.resume();
    }

    /**
     * Pauses the loader and shrinks the bitmap cache to 8 entries; active stays true, so results
     * that are still running are delivered.
     */
    public void onPause() {
        visible = false;
        loader.pause();
        bitmapCache.trimToSize(8);
    }

    /**
     * Also cancels the download tracker when one was given; results arriving after this are
     * dropped until onResume sets active again.
     */
    public void onStop() {
        active = false;
        loader.stop();
        if (tracker != null) {
            tracker.cancel();
        }
    }

    /**
     * 头像加载完成的监听器
     */
    public interface AvatarListener {

        void onLoaded(String key, ImageInfo info, Collection<ImageView> targets, Bitmap bitmap);
    }

    /**
     * 头像样式变压器
     */
    public static interface Transformer {

        /**
         * May return the source bitmap itself, as RoundTransformer does when its radius is 0 or
         * less.
         */
        public Bitmap transform(Bitmap src);
    }

    /**
     * 默认圆边变压器
     *
     */
    public static class RoundTransformer implements Transformer {

        private final int radius;
        private final boolean circle;

        public RoundTransformer(int radius, boolean circle) {
            this.radius = radius;
            this.circle = circle;
        }

        @Override
        public Bitmap transform(Bitmap src) {
            if (radius <= 0) {
                return src;
            }
            if (circle) {
                // The circle path also receives the radius.
                return BaseImageManager.toCircleBitmap(src, radius);
            } else {
                return BaseImageManager.toRoundedCorners(src, radius);
            }
        }
    }
}
