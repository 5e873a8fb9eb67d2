package com.ss.android.sdk.article.base.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ss.android.common.loader.AsyncImageLoader;
import com.ss.android.common.loader.BitmapLruCache;
import com.ss.android.common.util.BitmapDecoder;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.Supplier;
import com.ss.android.sdk.article.base.BaseImageManager;
import com.ss.android.sdk.article.base.model.ImageInfo;
import com.ss.android.sdk.article.base.utils.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Loads the pictures of list and detail items into image views: from the memory cache, else from
 * the disk cache of the image manager, else downloaded into it first. Pictures are decoded to fit
 * the given width and height (0 or less leaves a side free) and kept in a small memory cache.
 * GIFs are loaded as files and shown as GifDrawables; subclasses may show their download
 * progress and react when a picture or GIF is ready.
 * <p>
 * A view shows what it was last bound to: a result for anything it was bound to before is not
 * drawn into it. A view may wait for one picture and one GIF at the same time: binding a picture
 * drops the GIF the view waited for, so a GIF is bound after its still picture.
 */
public class CellStyle {
    private static final String TAG = "CellStyle";

    protected final Context context;
    protected final DownloadSettings downloadSettings;
    protected final BaseImageManager imageManager;
    /** The width pictures are decoded for; also the width subclasses lay GIFs out at. */
    protected final int imageWidth;
    protected final int imageHeight;
    protected final int placeholderRes;
    private final boolean reportProgress;

    private final BitmapLruCache<String, Bitmap> bitmapCache;
    private final AsyncImageLoader<String, ImageInfo, Void, ImageView, Bitmap> imageLoader;
    private final AsyncImageLoader<String, ImageInfo, Void, ImageView, String> gifLoader;
    /** The picture and the GIF key each view waits for. */
    private final Map<ImageView, String> pendingImages = new WeakHashMap<ImageView, String>();
    private final Map<ImageView, String> pendingGifs = new WeakHashMap<ImageView, String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile LoadImagePolicy loadPolicy = LoadImagePolicy.ALWAYS;
    private boolean stopped;

    private final Supplier<String> progressSupplier = new Supplier<String>() {
        @Override
        public void postProgress(final int progress, final String key) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchProgress(key, progress);
                }
            });
        }
    };

    public CellStyle(Context context, DownloadSettings downloadSettings, int cacheSize, int queueSize,
            int threadCount, BaseImageManager imageManager, int imageWidth, int imageHeight) {
        this(context, downloadSettings, cacheSize, queueSize, threadCount, imageManager, imageWidth,
                imageHeight, 0);
    }

    public CellStyle(Context context, DownloadSettings downloadSettings, int cacheSize, int queueSize,
            int threadCount, BaseImageManager imageManager, int imageWidth, int imageHeight,
            int placeholderRes) {
        this(context, downloadSettings, cacheSize, queueSize, threadCount, imageManager, imageWidth,
                imageHeight, placeholderRes, false);
    }

    /**
     * @param cacheSize      how many decoded pictures stay in memory
     * @param queueSize      how many loads may wait; the oldest waiting ones are dropped beyond
     * @param threadCount    how many loads run at once
     * @param placeholderRes drawable shown while a picture loads, 0 for none
     * @param reportProgress whether GIF downloads report their progress (supportsProgress)
     */
    public CellStyle(Context context, DownloadSettings downloadSettings, int cacheSize, int queueSize,
            int threadCount, BaseImageManager imageManager, int imageWidth, int imageHeight,
            int placeholderRes, boolean reportProgress) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        this.downloadSettings = downloadSettings;
        this.imageManager = imageManager;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.placeholderRes = placeholderRes;
        this.reportProgress = reportProgress;
        this.bitmapCache = new BitmapLruCache<String, Bitmap>(Math.max(1, cacheSize));
        this.imageLoader = new AsyncImageLoader<String, ImageInfo, Void, ImageView, Bitmap>(queueSize,
                threadCount,
                new AsyncImageLoader.AsyncImageLoaderCallback<String, ImageInfo, Void, ImageView, Bitmap>() {
                    @Override
                    public Bitmap doInBackground(String key, ImageInfo info, Void extra) {
                        return decodeImage(key, info);
                    }

                    @Override
                    public void onLoaded(String key, ImageInfo info, Void extra,
                            Collection<ImageView> targets, Bitmap result) {
                        onImageLoaded(key, targets, result);
                    }
                });
        this.gifLoader = new AsyncImageLoader<String, ImageInfo, Void, ImageView, String>(queueSize,
                threadCount,
                new AsyncImageLoader.AsyncImageLoaderCallback<String, ImageInfo, Void, ImageView, String>() {
                    @Override
                    public String doInBackground(String key, ImageInfo info, Void extra) {
                        return fetchFile(key, info, supportsProgress());
                    }

                    @Override
                    public void onLoaded(String key, ImageInfo info, Void extra,
                            Collection<ImageView> targets, String path) {
                        onGifFileLoaded(key, targets, path);
                    }
                });
    }

    /** With NEVER, only pictures and GIFs already on disk are shown; nothing is downloaded. */
    public void setLoadImagePolicy(LoadImagePolicy policy) {
        loadPolicy = policy != null ? policy : LoadImagePolicy.ALWAYS;
    }

    /**
     * Shows the picture in the view: at once from memory, else after it is loaded. ignoreCache
     * loads it again even when it is in memory.
     */
    public void bindImage(ImageView view, ImageInfo info, boolean ignoreCache) {
        if (view == null) {
            return;
        }
        cancelLoad(view);
        String key = info != null ? info.mKey : null;
        if (key == null) {
            applyPlaceholder(view);
            return;
        }
        Bitmap bitmap = ignoreCache ? null : bitmapCache.get(key);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            onImageReady(key, view, true);
            return;
        }
        applyPlaceholder(view);
        pendingImages.put(view, key);
        imageLoader.load(key, info, null, view);
    }

    /**
     * Loads the GIF file and shows it in the view as an animation (onGifLoaded). The view's tag is
     * set to the GIF's key until it is unbound. ignoreCache has no effect: GIFs are read from disk
     * every time, so each bind plays from the start.
     */
    public void bindGif(ImageView view, ImageInfo info, boolean ignoreCache) {
        if (view == null) {
            return;
        }
        cancelGif(view);
        String key = info != null ? info.mKey : null;
        if (key == null) {
            return;
        }
        view.setTag(key);
        pendingGifs.put(view, key);
        gifLoader.load(key, info, null, view);
    }

    /** Stops the view waiting for its picture and GIF; what it shows stays. */
    public void cancelLoad(ImageView view) {
        if (view == null) {
            return;
        }
        cancelImage(view);
        cancelGif(view);
    }

    /** Stops the view waiting and clears what it shows. */
    public void unbindImage(ImageView view) {
        if (view == null) {
            return;
        }
        cancelLoad(view);
        view.setImageDrawable(null);
    }

    /** Waiting loads stay queued and start again on resume; running ones still finish. */
    public void pause() {
        imageLoader.pause();
        gifLoader.pause();
    }

    public void resume() {
        stopped = false;
        imageLoader.resume();
        gifLoader.resume();
    }

    /**
     * Drops every waiting load and the results of running ones, and cancels running downloads.
     * resume() starts loading again.
     */
    public void stop() {
        stopped = true;
        imageLoader.stop();
        gifLoader.stop();
        pendingImages.clear();
        pendingGifs.clear();
        if (downloadSettings != null) {
            downloadSettings.cancel();
        }
    }

    /**
     * Called when a picture has been shown in the view; shown is false when it failed to load.
     */
    protected void onImageReady(String key, ImageView imageView, boolean shown) {
    }

    /** Called with the download progress (0 to 100) of a GIF the view waits for. */
    protected void onImageProgress(ImageView imageView, String key, int progress) {
    }

    /** Whether GIF downloads report their progress through onImageProgress. */
    protected boolean supportsProgress() {
        return reportProgress;
    }

    /**
     * Called when the GIF file is on disk (path is null when it failed). The default shows it in
     * the view if the view still waits for it.
     */
    protected void onGifLoaded(String key, ImageView imageView, String path) {
        if (path == null || key == null || !key.equals(imageView.getTag())) {
            return;
        }
        try {
            imageView.setImageDrawable(new GifDrawable(path));
        } catch (Throwable t) {
            Logger.d(TAG, "gif decode failed: " + t);
        }
    }

    public void applyPlaceholder(ImageView view) {
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
    }

    private void cancelImage(ImageView view) {
        String key = pendingImages.remove(view);
        if (key != null) {
            imageLoader.cancel(key, view);
        }
    }

    private void cancelGif(ImageView view) {
        String key = pendingGifs.remove(view);
        if (key != null) {
            gifLoader.cancel(key, view);
            if (key.equals(view.getTag())) {
                view.setTag(null);
            }
        }
    }

    private void onImageLoaded(String key, Collection<ImageView> targets, Bitmap bitmap) {
        if (stopped) {
            return;
        }
        if (bitmap != null) {
            bitmapCache.put(key, bitmap);
        }
        for (ImageView view : targets) {
            if (!key.equals(pendingImages.get(view))) {
                continue;
            }
            pendingImages.remove(view);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
            onImageReady(key, view, bitmap != null);
        }
    }

    private void onGifFileLoaded(String key, Collection<ImageView> targets, String path) {
        if (stopped) {
            return;
        }
        for (ImageView view : targets) {
            if (!key.equals(pendingGifs.get(view))) {
                continue;
            }
            pendingGifs.remove(view);
            onGifLoaded(key, view, path);
        }
    }

    private void dispatchProgress(String key, int progress) {
        for (ImageView view : new ArrayList<ImageView>(pendingGifs.keySet())) {
            if (view != null && key.equals(pendingGifs.get(view))) {
                onImageProgress(view, key, progress);
            }
        }
    }

    /** Runs on a loader thread. */
    private Bitmap decodeImage(String key, ImageInfo info) {
        String path = fetchFile(key, info, false);
        if (path == null) {
            return null;
        }
        try {
            return BitmapDecoder.decode(path, imageWidth, imageHeight);
        } catch (Throwable t) {
            Logger.d(TAG, "decode failed: " + key + " " + t);
            return null;
        }
    }

    /**
     * The cached file of the key, downloaded first when it is on neither the external nor the
     * internal cache; null when it cannot be had. Runs on a loader thread.
     */
    private String fetchFile(String key, ImageInfo info, boolean withProgress) {
        try {
            String path = imageManager.getCacheFilePath(key);
            String internalPath = imageManager.getInternalFilePath(key);
            boolean onDisk = new File(path).isFile() || new File(internalPath).isFile();
            if (!onDisk && info != null && loadPolicy != LoadImagePolicy.NEVER) {
                onDisk = AppUtil.downloadImages(context, -1, info.mUri, info.mUrlList,
                        imageManager.getCacheDirFor(key), imageManager.getInternalDirFor(key),
                        imageManager.getDatFileName(key), withProgress ? progressSupplier : null, key,
                        downloadSettings);
            }
            if (!onDisk) {
                return null;
            }
            return new File(path).isFile() ? path : internalPath;
        } catch (Throwable t) {
            Logger.d(TAG, "load failed: " + key + " " + t);
            return null;
        }
    }
}
