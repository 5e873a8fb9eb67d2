/*
 * Loads images in the background through an AsyncLoader built in the constructor. requestImage
 * hashes the URL into a key and queues key, URL and cookie. The loader's callback runs loadImage,
 * which reuses a file already stored under that key in the cache or internal location, or
 * downloads one. It then decodes the file into a GifDrawable or a re-encoded Bitmap, and the
 * result reaches the listener through notifyLoaded. The enabled flag is shared by requestImage,
 * notifyLoaded and the lifecycle methods: stop clears it, resume sets it again, and pause only
 * pauses the loader.
 */
package com.ss.android.sdk.article.base.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.util.BitmapDecoder;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.FileHashUtils;
import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.Supplier;
import com.ss.android.sdk.article.base.BaseImageManager;
import com.ss.android.sdk.article.base.utils.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

public class LargeImageLoader {

    /**
     * Application context taken from the caller's context; it is what AppUtil.downloadImages
     * receives.
     */
    final Context appContext;
    /**
     * Handed to every download and released once in stop; it may be null.
     */
    final DownloadSettings recycler;
    final Supplier<String> keyGenerator;
    final ImageLoadListener listener;
    final BaseImageManager pathResolver;

    /**
     * Bridges the AsyncLoader to this class: doInBackground runs loadImage with key, URL and
     * cookie, and onLoaded forwards only the URL and the result.
     */
    AsyncLoader.LoaderCallback<String, String, String, Void, Object> callback;
    AsyncLoader<String, String, String, Void, Object> loader;
    boolean enabled;

    public interface ImageLoadListener {
        void onLoaded(String imageUrl, Object obj);
    }

    public LargeImageLoader(final Context context, final DownloadSettings imageRecycler,
            final BaseImageManager pathResolver, final Supplier<String> keyGenerator,
            final ImageLoadListener listener) {
        // Uses a capacity of 16 and 2 threads for the AsyncLoader.
        this(context, imageRecycler, pathResolver, keyGenerator, listener, 16, 2);
    }

    public LargeImageLoader(
            final Context context,
            final DownloadSettings imageRecycler,
            final BaseImageManager pathResolver,
            final Supplier<String> keyGenerator,
            final ImageLoadListener listener,
            int capacity,
            int threadCount) {
        // context must be non-null here, because getApplicationContext is called on it directly.
        appContext = context.getApplicationContext();
        recycler = imageRecycler;
        this.pathResolver = pathResolver;
        this.listener = listener;
        this.keyGenerator = keyGenerator;
        callback = new AsyncLoader.LoaderCallback<String, String, String, Void, Object>() {
            public Object doInBackground(String key, String url, String cookie) {
                return loadImage(key, url, cookie);
            }

            public void onLoaded(String key, String url, String cookie,
                          Void extra, Object result) {
                notifyLoaded(url, result);
            }
        };
        loader = new AsyncLoader<String, String, String, Void, Object>(
                capacity, threadCount, callback);
        // Starts enabled, so requests are accepted without a prior call to resume.
        enabled = true;
    }

    public void requestImage(String imageUrl, String cookie) {
        if (!enabled) {
            return;
        }
        // The hash is the key from which every file path for this image is derived. A null hash is
        // reported to the listener at once, on the caller's thread, with a null result.
        String key = FileHashUtils.getHash(imageUrl);
        if (key == null) {
            listener.onLoaded(imageUrl, null);
            return;
        }

        // The trailing null fills the loader's Void extra slot.
        loader.load(key, imageUrl, cookie, null);
    }

    /**
     * Decodes the file, compresses it to JPEG at quality 80 in memory, and decodes those bytes
     * again as RGB_565 with inPurgeable set. It returns null if the first decode fails or anything
     * throws.
     */
    Bitmap loadLocalBitmap(String localPath) {
        try {
            Bitmap bitmap = BitmapDecoder.decode(localPath, -1);
            if (bitmap == null) {
                return null;
            }
            //re-encode the bitmap as JPEG in memory
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            // The original pixels now live in the JPEG bytes, so the first bitmap is recycled
            // before the second decode and must not be touched after this.
            bitmap.recycle();
            byte[] bitmapBytes = outputStream.toByteArray();
            outputStream.close();
            bitmap = null;
            outputStream = null;

            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inPurgeable = true;
            // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, so a 1000x1000 image
            // takes about 2 MB instead of 4 MB. It has no alpha, which the JPEG bytes lack anyway.
            option.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, option);
        } catch (Exception e) {
            Logger.debug("LargeImageLoader", "loadLocal exception " +  e);
            return null;
        } catch (Throwable e) {
            Logger.error("LargeImageLoader", "loadLocal oom:" + e);
            return null;
        }
    }

    /**
     * Any failure while opening or decoding the GIF yields null instead of propagating.
     */
    GifDrawable loadLocalGif(String localPath) {
        try {
            return new GifDrawable(localPath);
        } catch (Throwable e) {
            Logger.error("LargeImageLoader", "loadLocalGif exception " + e);
            return null;
        }
    }

    /**
     * Runs inside the loader's doInBackground. It downloads only when neither the cache file nor
     * the internal file exists, and returns null if that download reports failure. Any throwable
     * also yields null.
     */
    Object loadImage(String key, String imageUrl, String cookie) {
        try {
            String cacheFile = pathResolver.getCacheFilePath(key);
            String internalFile = pathResolver.getInternalFilePath(key);

            File cacheFileObj = new File(cacheFile);
            File internalFileObj = new File(internalFile);
            if (cacheFileObj.isFile() || internalFileObj.isFile()) {
                //nothing to do
            } else {
                String cacheDir = pathResolver.getCacheDirFor(key);
                String cacheFilename = pathResolver.getDatFileName(key);
                String internalDir = pathResolver.getInternalDirFor(key);
                boolean result = AppUtil.downloadImages(appContext, -1, imageUrl,
                        cookie, cacheDir, internalDir, cacheFilename, keyGenerator, recycler);
                if (!result) {
                    return null;
                }
            }

            // The cache copy is preferred. For example, if only the internal file exists, realFile
            // becomes the internal path.
            File file = new File(cacheFile);
            String realFile = cacheFile;
            if (!file.isFile()) {
                realFile = internalFile;
                file = new File(realFile);
            }

            // GIF decoding needs the file to exist and to be typed as GIF. Everything else goes to
            // loadLocalBitmap, which returns null for a missing file.
            if (file.isFile() && FileUtils.getImageType(realFile) == FileUtils.ImageType.GIF) {
                return loadLocalGif(realFile);
            } else {
                return loadLocalBitmap(realFile);
            }
        } catch (Throwable e) {
            Logger.error("LargeImageLoader", "loadImage exception " + e);
            return null;
        }
    }

    /**
     * Results that finish after stop() are dropped. pause() leaves enabled set, so results are
     * still forwarded while paused.
     */
    void notifyLoaded(String imageUrl, Object image) {
        if (enabled && listener != null) {
            listener.onLoaded(imageUrl, image);
        }
    }

    /**
     * The only way to set enabled again after stop; the loader is resumed as well.
     */
    public void resume() {
        enabled = true;
        loader.resume();
    }

    /**
     * Leaves enabled untouched, so requestImage still queues work while paused.
     */
    public void pause() {
        loader.pause();
    }

    public void stop() {
        // Cleared before the loader stops, so callbacks that arrive during or after stopping are
        // dropped.
        enabled = false;
        loader.stop();
        if (recycler != null) {
            recycler.release();
        }
    }
}
